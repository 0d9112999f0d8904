/*
 * Prepares the liveness SDK for a session and reports the outcome through an
 * InitializationCallback. initialize resolves a license path, applies settings and localization to
 * the SDK, and then starts SDK initialization with that license file. Success is forwarded to
 * onInitialized, and any OzException is reported as InitializationError.SdkError. release only
 * delegates to the SDK.
 */
package io.unico.sdk.capture

import android.content.Context
import io.unico.liveness.sdk.core.StatusListener
import io.unico.liveness.sdk.core.model.OzLocalizationCode
import io.unico.liveness.sdk.exceptions.OzException
import io.unico.liveness.sdk.security.LicenseSource
import io.unico.liveness.sdk.security.model.LicensePayload

class LivenessSdkInitializer(private val context: Context, private val livenessSdk: LivenessSdk,
                             private val licensePathProvider: LicensePathProvider,
                             private val localizationMapper: LocalizationMapper) {

    fun release() {

        livenessSdk.release()
    }

    fun initialize(directoryConfiguration: InitializationCallback,
                   processSessionParameter: LivenessSettings,
                   securityConfigurations: SecurityConfiguration,
                   aCtxValue: String) {

        val retrieveURLResponse = licensePathProvider.getLicensePath(securityConfigurations.licenseReference())
        // Settings and localization are both applied before the SDK's initialize call is made.
        livenessSdk.applySettings(processSessionParameter)

        applyLocalization(aCtxValue)

        // The license is handed over as a single file-path source built from the resolved path.
        // The listener receives the result asynchronously through onSuccess or onError.
        livenessSdk.initialize(
            context,
            listOf(LicenseSource.LicenseFilePath(retrieveURLResponse)),
            securityConfigurations.initOptions(),
            object : StatusListener<LicensePayload> {
                override fun onSuccess(result: LicensePayload) {
                    directoryConfiguration.onInitialized()
                }

                override fun onError(error: OzException) {
                    // The specific OzException is dropped here, so callers see only the generic
                    // SdkError.
                    directoryConfiguration.onInitializationFailed(InitializationError.SdkError)
                }
            }
        )

    }



    private fun applyLocalization(aCtxValue: String) {

        // When the feature is off, PT is set regardless of aCtxValue. Otherwise aCtxValue is
        // mapped through LocalizationMapper's static toLocalizationCode.
        if (LocalizationFeature.Default.isEnabled()) {

            val languageCode: OzLocalizationCode = LocalizationMapper.toLocalizationCode(aCtxValue)

            livenessSdk.setLocalization(languageCode)

        } else {

            livenessSdk.setLocalization(OzLocalizationCode.PT)

        }

    }

}
