package io.unico.sdk.capture

/** The selfie that the screen captured, as base64 JPEG. */
class SelfieResult(val base64: String?)
