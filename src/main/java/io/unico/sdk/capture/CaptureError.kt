package io.unico.sdk.capture

/** An error of the capture core, with the code and the description that the host receives. */
open class CaptureError(val code: Int, override val message: String) : Exception(message) {
    companion object {
        @JvmField
        val ANALYZER_FAILURE = CaptureError(73100, "The camera frame could not be analysed")

        @JvmField
        val INVALID_BUNDLE_IDENTIFIER =
            CaptureError(73101, "The bundle identifier of the configuration is not the app's package")

        @JvmField
        val Closed = CaptureError(73102, "The capture was closed before it finished")

        @JvmField
        val RequestFailed = CaptureError(73103, "The capture could not be sent")
    }
}
