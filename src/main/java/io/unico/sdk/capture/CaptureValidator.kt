package io.unico.sdk.capture

/** Validates the capture; the capture module registers it. */
class CaptureValidator
