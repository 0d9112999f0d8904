/*
 * Implements LivenessProvider by passing each call through to the static OzLivenessSDK object,
 * keeping no state of its own. Localization and customization are written onto the shared
 * OzLivenessSDK.config, so they reach anything else that reads that config. Initialization
 * arguments are forwarded unchanged.
 */
package io.unico.sdk.capture

import android.content.Context
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.StatusListener
import io.unico.liveness.sdk.core.model.OzLocalizationCode
import io.unico.liveness.sdk.customization.OzConfig
import io.unico.liveness.sdk.security.LicenseSource
import io.unico.liveness.sdk.security.model.LicensePayload
import io.unico.sdk.capture.ThemeColors as CaptureCustomization

class OzLivenessListener : LivenessProvider {

    override fun setLocalizationCode(code: OzLocalizationCode) {
        OzLivenessSDK.config.localizationCode = code
    }

    override fun clearActionVideos() {
        OzLivenessSDK.clearActionVideos()
    }

    override fun setCustomization(customization: CaptureCustomization) {
        val config: OzConfig = OzLivenessSDK.config
        // createUICustomization converts the ThemeColors value, and the assignment replaces any
        // customization set before.
        config.customization = createUICustomization(customization)
    }

    override fun initialize(
        context: Context,
        licenseSources: List<LicenseSource>,
        initParameter: String,
        listener: StatusListener<LicensePayload>
    ) {
        OzLivenessSDK.init(context, licenseSources, initParameter, listener)
    }
}
