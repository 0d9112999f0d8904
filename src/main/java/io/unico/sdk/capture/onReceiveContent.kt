package io.unico.sdk.capture

/** A dependency that [getAccessibilityDelegate] holds; the service locator hands it out. */
interface onReceiveContent
