package io.unico.sdk.capture

/** The [CaptureComponent] made from the registered [CaptureDependency]. */
class CaptureComponentImpl(private val dependency: CaptureDependency) : CaptureComponent
