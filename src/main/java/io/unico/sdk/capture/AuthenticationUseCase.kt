package io.unico.sdk.capture

import com.privora.acessobio_android.onboarding.models.AcessoBioConfig

interface AuthenticationUseCase {
    /** Has the server authorise the host's configuration; gives the authorisation id. */
    fun authenticate(config: AcessoBioConfig): String
}
