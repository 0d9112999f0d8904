package io.unico.sdk.capture

/** Maps the capture to its request; the capture module registers it. */
class CaptureRequestMapper
