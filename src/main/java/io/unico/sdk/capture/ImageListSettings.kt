package io.unico.sdk.capture

/**
 * Whether a capture is sent with its image list ([RemoteCaptureSender] reads it as CaptureSettings.current).
 * No file turns it on, so it answers off and the payload is sent alone.
 */
class ImageListSettings private constructor() {
    fun isImageListEnabled(): Boolean = false

    companion object {
        @JvmStatic
        val current = ImageListSettings()
    }
}
