package io.unico.sdk.capture

import android.content.Context
import io.unico.liveness.sdk.core.StatusListener
import io.unico.liveness.sdk.core.model.OzLocalizationCode
import io.unico.liveness.sdk.security.LicenseSource
import io.unico.liveness.sdk.security.model.LicensePayload

/** The liveness SDK as the capture core drives it: language, customisation, licence and clean-up. */
interface LivenessProvider {
    fun setLocalizationCode(code: OzLocalizationCode)

    fun clearActionVideos()

    fun setCustomization(customization: ThemeColors)

    fun initialize(
        context: Context,
        licenseSources: List<LicenseSource>,
        initParameter: String,
        listener: StatusListener<LicensePayload>
    )
}
