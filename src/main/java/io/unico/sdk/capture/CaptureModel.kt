package io.unico.sdk.capture

/** A capture model: [CaptureSettings] and [CaptureEntry] are ones. */
interface CaptureModel
