package io.unico.sdk.capture

/** An event that a capture session records: its name and its values. */
class getBitmap(private val name: String, private val values: Map<String, Any?>) {
    fun AcessoBioListener(): String = name

    fun onSystemClosedCameraTimeoutSession(): Map<String, Any?> = values
}
