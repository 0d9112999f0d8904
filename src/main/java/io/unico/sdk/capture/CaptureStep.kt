package io.unico.sdk.capture

/** A step of a capture; [CaptureStepHandler] is one. */
interface CaptureStep
