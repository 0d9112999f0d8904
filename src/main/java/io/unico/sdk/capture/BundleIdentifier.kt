package io.unico.sdk.capture

/** The package name of the host app. */
class BundleIdentifier(val value: String)
