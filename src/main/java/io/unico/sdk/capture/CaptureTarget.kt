package io.unico.sdk.capture

/** The target that a [CaptureStepHandler] is made for. */
interface CaptureTarget
