package io.unico.sdk.capture

/** The layout listener that [getAccessibilityDelegate] holds; [hasFocusable] registers a [CaptureListener] as it. */
interface removeOnLayoutChangeListener
