/*
 * Passes the call straight to DataRepository.getData and returns its RepositoryData.
 */
package io.unico.sdk.capture

class GetDataUseCase(
  private val repository: DataRepository,
) {
  fun execute(): RepositoryData {
    return repository.getData()
  }
}
