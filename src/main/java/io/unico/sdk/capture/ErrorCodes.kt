package io.unico.sdk.capture

/** The errors that the liveness screen ends with, by the code of the camera error that they stand for. */
sealed class ErrorCodes(private val error: CameraErrors) {
    fun code(): Int = error.onSystemChangedTypeCameraTimeoutFaceInference()

    class MissingActions private constructor() : ErrorCodes(CameraErrors.configurationInvalid) {
        companion object {
            @JvmField
            val INSTANCE = MissingActions()
        }
    }

    class UnexpectedError private constructor() : ErrorCodes(CameraErrors.captureFailed) {
        companion object {
            @JvmField
            val INSTANCE = UnexpectedError()
        }
    }
}
