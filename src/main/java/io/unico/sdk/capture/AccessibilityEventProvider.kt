package io.unico.sdk.capture

/** Makes the [onInitializeAccessibilityEvent] that [hasFocusable] registers. */
internal object AccessibilityEventProvider : () -> onInitializeAccessibilityEvent {
    override fun invoke(): onInitializeAccessibilityEvent = object : onInitializeAccessibilityEvent {}
}
