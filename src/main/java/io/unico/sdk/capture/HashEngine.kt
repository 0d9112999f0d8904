package io.unico.sdk.capture

/** The hash engine that the loader registers for the [CaptureLoader]. */
class HashEngine
