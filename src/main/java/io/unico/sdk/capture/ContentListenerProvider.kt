package io.unico.sdk.capture

/**
 * Provider responsible for delivering the content listener created by CaptureModule.
 */
internal object ContentListenerProvider : () -> setOnReceiveContentListener {
    override fun invoke(): setOnReceiveContentListener {
        return createListener()
    }
    fun createListener(): getAccessibilityDelegate {
        return CaptureModule.getDelegate(CaptureModule())
    }
}
