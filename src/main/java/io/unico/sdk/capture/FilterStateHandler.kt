package io.unico.sdk.capture

/** A handler that acts through the [CaptureService]. */
class FilterStateHandler(val dependency: CaptureService)
