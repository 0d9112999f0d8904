package io.unico.sdk.capture

/** The kind of preference that a [getTransform] carries. */
enum class deleteSharedPreferences {
    onSystemClosedCameraTimeoutSession;

    /** The name of the kind, as an [enforcePermission] report gives it. */
    fun AcessoBioListener(): String = name
}
