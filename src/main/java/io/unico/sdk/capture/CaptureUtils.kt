package io.unico.sdk.capture

/** The capture helpers that a selfie session is configured with. */
class CaptureUtils
