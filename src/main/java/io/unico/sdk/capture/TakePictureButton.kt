package io.unico.sdk.capture

fun interface TakePictureButton {
    suspend fun show(text: String)
}
