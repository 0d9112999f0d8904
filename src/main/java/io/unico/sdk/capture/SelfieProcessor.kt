package io.unico.sdk.capture

import com.privora.acessobio_android.services.dto.ResultCamera

interface SelfieProcessor {
    /** The host's result for a selfie: the image, and the image sealed for the back end. */
    fun process(base64: String, session: AuthSession): ResultCamera
}
