package io.unico.sdk.capture

/** The style of the capture overlay. */
class OverlayStyle
