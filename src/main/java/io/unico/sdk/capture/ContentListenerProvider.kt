package io.unico.sdk.capture

/**
 * Provider responsible for delivering the ContentListener created by CaptureModule.
 */
internal object ContentListenerProvider : () -> Any {
    override fun invoke(): Any {
        return createListener()
    }
    fun createListener(): ContentListener {
        return CaptureModule.createContentListener(CaptureModule)
    }
}
