package io.unico.sdk.capture

/** The activity that [CaptureSettings] is made for. */
class CaptureActivityInfo
