package io.unico.sdk.capture

/** A [CaptureReceiver] that answers through its [CaptureReceiverDependency]. */
class DefaultCaptureReceiver(private val dependency: CaptureReceiverDependency) : CaptureReceiver {
    override fun apply(input: ReceiverParams): Boolean = dependency.apply(input)
}
