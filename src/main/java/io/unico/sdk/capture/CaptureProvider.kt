package io.unico.sdk.capture

/** The capture provider that the service locator hands out; [hasFocusable] registers it as the [announceForAccessibility]. */
interface CaptureProvider : announceForAccessibility
