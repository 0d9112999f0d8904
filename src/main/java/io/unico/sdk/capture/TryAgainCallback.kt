package io.unico.sdk.capture

/** What the try-again button runs: the flow starts the capture once more. */
internal class TryAgainCallback(private val flow: OzLivenessCaptureFlow) : () -> Unit {
    override fun invoke() = flow.start()
}
