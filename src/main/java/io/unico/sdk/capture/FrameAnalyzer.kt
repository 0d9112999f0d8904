package io.unico.sdk.capture

/** Analyses camera frames for a [CaptureSession]. */
interface FrameAnalyzer
