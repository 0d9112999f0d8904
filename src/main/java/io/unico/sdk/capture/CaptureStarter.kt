package io.unico.sdk.capture

/** Starts a capture. */
class CaptureStarter
