package io.unico.sdk.capture

/** Keeps the configuration of the capture session that the selfie camera opens. */
class CaptureSessionHolder {
    private var config: CaptureSessionConfig? = null

    fun setConfig(config: CaptureSessionConfig) {
        this.config = config
    }

    companion object {
        @JvmField
        val SHARED = CaptureSessionHolder()
    }
}
