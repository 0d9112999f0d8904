package io.unico.sdk.capture

/** What a [CaptureProvider] is made with; registered in the service locator. */
interface CaptureBackend
