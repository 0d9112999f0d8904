/*
 * Checks a bundle identifier against the configured environment and reports a failure to the error
 * handler. The validator is fetched lazily from the service locator on first use. Each known
 * environment maps to its own key, and a null environment passes a null key.
 */
package io.unico.sdk.capture

import com.privora.acessobio_android.onboarding.models.Environment

class EnvironmentResolver(private val environment: Environment?, private val projectInfo: CaptureErrorHandler) {
    /**
     * Fetched on first access, so building this class needs no registered validator; the cast
     * throws if the locator returns another type.
     */
    private val serviceLazy: Lazy<BundleIdentifierValidator> =
        lazy { ServiceLocator.resolve(BundleIdentifierValidator::class) as BundleIdentifierValidator }

    private val service: BundleIdentifierValidator
        get() = serviceLazy.value

    fun validateBundleIdentifier(bundleIdentifier: String?): Boolean {
        val result = validateForEnvironment(bundleIdentifier, environment)

        // A failed check reports the error and then still returns false to the caller.
        if (!result) {
            projectInfo.onError(CaptureError.INVALID_BUNDLE_IDENTIFIER)
        }

        return result
    }

    private fun validateForEnvironment(bundleIdentifier: String?, environment: Environment?): Boolean {
        return when (environment) {
            Environment.PROD -> service.validate(
                bundleIdentifier,
                EnvironmentKey.PROD
            )

            Environment.UAT -> service.validate(
                bundleIdentifier,
                EnvironmentKey.UAT
            )

            Environment.DEV -> service.validate(
                bundleIdentifier,
                EnvironmentKey.DEV
            )

            else -> service.validate(bundleIdentifier, null)
        }
    }
}
