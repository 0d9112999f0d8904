package io.unico.sdk.capture

/**
 * Requests a capture result from the repository and reports it to the callback.
 */
internal class CaptureInteractor(
    private val repository: CaptureRepository,
    private val callback: CaptureContract.Callback? = null,
) : CaptureContract.Interactor {

    override suspend fun process(first: String, second: String, third: String) {
        val result = repository.request(first, second, third)
        if (result is CaptureResult.Success) {
            callback?.onSuccess(result.value)
        } else {
            callback?.onFailure((result as CaptureResult.Failure).error)
        }
    }

    companion object
}
