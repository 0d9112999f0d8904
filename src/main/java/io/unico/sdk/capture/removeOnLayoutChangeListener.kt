package io.unico.sdk.capture

/** The layout listener that [getAccessibilityDelegate] holds; the service locator hands it out. */
interface removeOnLayoutChangeListener
