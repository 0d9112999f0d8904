package io.unico.sdk.capture

import com.google.gson.JsonObject
import com.privora.acessobio_android.services.dto.ResultCamera

class SelfieProcessorImpl(private val imageEncoder: ImageEncoder) : SelfieProcessor {
    override fun process(base64: String, session: AuthSession): ResultCamera {
        val payload = JsonObject().apply {
            addProperty("type", "selfie")
            addProperty("image", base64)
        }
        return ResultCamera(base64, imageEncoder.encrypt(payload, session))
    }
}
