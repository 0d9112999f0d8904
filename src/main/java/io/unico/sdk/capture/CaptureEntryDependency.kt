package io.unico.sdk.capture

/** What a [CaptureEntryComponent] is made with; registered in the service locator. */
interface CaptureEntryDependency
