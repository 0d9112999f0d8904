package io.unico.sdk.capture

/** Makes the [dispatchHoverEvent] that [CaptureDependencies] registers and the capture module resolves. */
internal object HoverEventProvider : () -> dispatchHoverEvent {
    override fun invoke(): dispatchHoverEvent = object : dispatchHoverEvent {}
}
