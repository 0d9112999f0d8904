package io.unico.sdk.capture

/** The kind of camera error that the capture screen keeps; it starts as [onErrorAcessoBio]. */
enum class openFileOutput {
    onErrorAcessoBio;

    /** The name of the kind, as an [enforcePermission] report gives it. */
    fun onUserClosedCameraManually(): String = name
}
