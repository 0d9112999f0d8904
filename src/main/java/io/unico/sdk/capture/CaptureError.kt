package io.unico.sdk.capture

/** An error of the capture core, with the code and the description that the host receives. */
open class CaptureError(val code: Int, override val message: String) : Exception(message) {
    companion object {
        @JvmField
        val ANALYZER_FAILURE = CaptureError(73100, "The camera frame could not be analysed")

        @JvmField
        val INVALID_BUNDLE_IDENTIFIER =
            CaptureError(73101, "The bundle identifier of the configuration is not the app's package")
    }
}
