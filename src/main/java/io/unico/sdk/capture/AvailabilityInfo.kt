package io.unico.sdk.capture

/** The availability that [CaptureRecorder.describe] describes. */
class AvailabilityInfo
