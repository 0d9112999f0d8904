package io.unico.sdk.capture

/** The component that [NextFocusUpIdFactory] makes. */
class NextFocusUpIdComponent
