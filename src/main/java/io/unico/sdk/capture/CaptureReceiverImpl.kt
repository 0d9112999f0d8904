package io.unico.sdk.capture

/** A [CaptureReceiver] that answers through its [CaptureBroadcaster]. */
class CaptureReceiverImpl(private val broadcaster: CaptureBroadcaster) : CaptureReceiver {
    override fun apply(input: ReceiverParams): Boolean = broadcaster.apply(input)
}
