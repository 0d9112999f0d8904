package io.unico.sdk.capture

/** The [CaptureEntryComponent] made from the registered [CaptureEntryDependency]. */
class DefaultCaptureEntry(private val dependency: CaptureEntryDependency) : CaptureEntryComponent
