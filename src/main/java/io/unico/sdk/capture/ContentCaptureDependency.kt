package io.unico.sdk.capture

/** What a [ContentCaptureStructure] is made with; registered in the service locator. */
interface ContentCaptureDependency
