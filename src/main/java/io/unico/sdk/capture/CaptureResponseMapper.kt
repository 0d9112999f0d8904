package io.unico.sdk.capture

/** Maps the server's response; the capture module registers it. */
class CaptureResponseMapper
