/*
 * Passes original, comparison and salt unchanged to ComparisonRepository.compare and returns its
 * Outcome without adding any logic.
 */
package io.unico.sdk.capture

class CompareUseCase(
    private val repository: ComparisonRepository,
) {

    suspend fun execute(
        original: String,
        comparison: String,
        salt: String,
    ): Outcome<ComparisonResult> = repository.compare(
        original,
        comparison,
        salt,
    )
}
