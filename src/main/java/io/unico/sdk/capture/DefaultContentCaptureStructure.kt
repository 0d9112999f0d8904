package io.unico.sdk.capture

/** The [ContentCaptureStructure] made from the registered [ContentCaptureDependency]. */
class DefaultContentCaptureStructure(private val dependency: ContentCaptureDependency) : ContentCaptureStructure
