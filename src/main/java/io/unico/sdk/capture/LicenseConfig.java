package io.unico.sdk.capture;

/** The settings that a {@link LicenseInitializer} is given. */
public final class LicenseConfig {
}
