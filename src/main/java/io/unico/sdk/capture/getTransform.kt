package io.unico.sdk.capture

/** A camera error that a capture screen hands on: its message, its kind and its preference kind. */
class getTransform(
    private val message: String?,
    private val error: openFileOutput,
    private val preference: deleteSharedPreferences
) {
    fun onSystemClosedCameraTimeoutSession(): String? = message

    fun onSystemChangedTypeCameraTimeoutFaceInference(): openFileOutput = error

    fun AcessoBioListener(): deleteSharedPreferences = preference
}
