package io.unico.sdk.capture

/** A meta tag of a [LicenseResponse], as the server sends it. */
class MetaTag
