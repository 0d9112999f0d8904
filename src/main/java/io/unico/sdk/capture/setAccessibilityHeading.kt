package io.unico.sdk.capture

/** The injection modules' name for a [Module]: a set of registrations that the service locator runs. */
typealias setAccessibilityHeading = Module
