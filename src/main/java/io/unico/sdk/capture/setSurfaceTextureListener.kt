package io.unico.sdk.capture

/** Encodes the text of a header value, as [Base64Encoder] does, for [getSurfaceTextureListener]. */
object setSurfaceTextureListener {
    @JvmStatic
    fun onSystemChangedTypeCameraTimeoutFaceInference(text: String): String = encode(text)
}
