package io.unico.sdk.capture

/** The counts of a [RecordedCaptureEvent]: height, width, count and session. */
class CaptureCounters(val height: Int?, val width: Int?, val count: Int?, val sessionId: Int?)
