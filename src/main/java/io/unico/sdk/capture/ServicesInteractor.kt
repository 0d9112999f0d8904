package io.unico.sdk.capture

/** Requests a capture from the [CaptureServices]' repository and keeps the result in the [CaptureStateHolder]. */
internal class ServicesInteractor(
    private val services: CaptureServices,
    private val stateHolder: CaptureStateHolder,
    private val scheduler: CaptureScheduler,
) : CaptureContract.Interactor {
    override suspend fun process(first: String, second: String, third: String) {
        stateHolder.result = services.repository.request(first, second, third)
    }
}
