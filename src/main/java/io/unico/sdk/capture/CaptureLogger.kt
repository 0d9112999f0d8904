package io.unico.sdk.capture

/** Logs the capture; the capture module registers it. */
class CaptureLogger
