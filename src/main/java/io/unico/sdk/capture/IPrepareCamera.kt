package io.unico.sdk.capture

import com.privora.acessobio_android.services.dto.ErrorBio

/**
 * How the core answers a prepare call of UnicoCheckCameraImpl.
 */
interface IPrepareCamera {
    fun onSuccess()

    fun onError(error: ErrorBio)
}
