package io.unico.sdk.capture

/** The licence part of a [LicenseResponse], as the server sends it. */
class LicenseInfo
