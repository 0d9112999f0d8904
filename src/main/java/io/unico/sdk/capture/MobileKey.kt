package io.unico.sdk.capture

/** The production mobile key of a [MobileKeyConfig], as the server sends it. */
class MobileKey
