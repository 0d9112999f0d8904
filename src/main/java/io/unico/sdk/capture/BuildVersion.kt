package io.unico.sdk.capture

/** The version name of the host app. */
class BuildVersion(val name: String?)
