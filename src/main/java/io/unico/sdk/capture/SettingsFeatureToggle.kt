/*
 * Decides whether the feature is on by passing the current settings to
 * CaptureSettings.dispatchStatic and casting the answer to Boolean.
 */
package io.unico.sdk.capture

internal class SettingsFeatureToggle(
    private val settingsProvider: SettingsProvider
) : FeatureToggle {

    // Without settings the toggle counts as enabled.
    override fun isEnabled(): Boolean {
        // The cast throws if the dispatch returns null or a non-Boolean.
        return settingsProvider.current()?.let { settings ->
            CaptureSettings.dispatchStatic(
                arrayOf<Any?>(settings), -123527206, 123527206, System.identityHashCode(settings)
            ) as Boolean
        } ?: true
    }

}
