package io.unico.sdk.capture

/** The capture entry component that the service locator hands out (not the [CaptureEntry] model). */
interface CaptureEntryComponent
