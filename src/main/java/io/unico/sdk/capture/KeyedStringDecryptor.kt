package io.unico.sdk.capture

/** Makes the [sendAccessibilityEvent] that [hasFocusable] registers. */
internal object KeyedStringDecryptor : () -> sendAccessibilityEvent {
    override fun invoke(): sendAccessibilityEvent = object : sendAccessibilityEvent {}
}
