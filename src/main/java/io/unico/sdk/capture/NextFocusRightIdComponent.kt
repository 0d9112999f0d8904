package io.unico.sdk.capture

/** The component that [NextFocusRightIdFactory] makes. */
class NextFocusRightIdComponent
