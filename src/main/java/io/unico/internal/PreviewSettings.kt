package io.unico.internal

/** When in a recorded video its preview image is taken. */
fun interface PreviewSettings {
    fun previewTimeMs(): Long
}
