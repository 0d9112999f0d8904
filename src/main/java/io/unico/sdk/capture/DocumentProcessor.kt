package io.unico.sdk.capture

import com.google.gson.JsonObject
import com.privora.acessobio_android.services.dto.ResultCamera

class DocumentProcessor(private val imageEncoder: ImageEncoder) {
    /** The host's result for a document: the image, and the image with its type sealed for the back end. */
    fun process(base64: String, documentType: Int, session: AuthSession): ResultCamera {
        val payload = JsonObject().apply {
            addProperty("type", "document")
            addProperty("documentType", documentType)
            addProperty("image", base64)
        }
        return ResultCamera(base64, imageEncoder.encrypt(payload, session))
    }
}
