package io.unico.sdk.capture

/**
 * Checks the bundle identifier of the host's configuration against the package of the host app:
 * the configuration is the host's only when they are the same, in every environment.
 */
class BundleIdentifierValidator(private val hostPackageName: String) {
    fun validate(bundleIdentifier: String?, environment: EnvironmentKey?): Boolean =
        bundleIdentifier == hostPackageName
}
