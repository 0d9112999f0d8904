package io.unico.sdk.capture

/** A part of the device report ([getDrawable]), read as a map of its fields. */
interface getApplicationInfo {
    fun AcessoBioListener(): Map<String, Any?>
}
