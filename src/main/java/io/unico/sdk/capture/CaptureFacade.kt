package io.unico.sdk.capture

/** The capture as a session opens it: runs the [CaptureContract.Interactor]. */
internal class CaptureFacade(private val interactor: CaptureContract.Interactor) {
    suspend fun process(featureId: String, packageName: String, requestId: String) =
        interactor.process(featureId, packageName, requestId)
}
