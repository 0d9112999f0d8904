package io.unico.sdk.capture

/** Serializes the capture; the capture module registers it. */
class CaptureSerializer
