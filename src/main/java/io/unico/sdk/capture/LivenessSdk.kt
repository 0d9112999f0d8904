package io.unico.sdk.capture

import android.content.Context
import io.unico.liveness.sdk.core.StatusListener
import io.unico.liveness.sdk.core.model.OzLocalizationCode
import io.unico.liveness.sdk.security.LicenseSource
import io.unico.liveness.sdk.security.model.LicensePayload

/** The embedded liveness SDK as [LivenessSdkInitializer] drives it. */
interface LivenessSdk {
    fun release()

    fun applySettings(settings: LivenessSettings)

    fun initialize(
        context: Context,
        licenseSources: List<LicenseSource>,
        settingsPackageName: String,
        listener: StatusListener<LicensePayload>,
    )

    fun setLocalization(code: OzLocalizationCode)
}
