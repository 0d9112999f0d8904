package io.unico.sdk.capture

/** The capture's texts; the capture module registers them. */
class CaptureTexts
