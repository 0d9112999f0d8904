package io.unico.sdk.capture

/** The listener that [LayoutChangeListenerFactory] makes. */
class LayoutChangeListener
