package io.unico.sdk.capture

/** The panel that a failed search ends with; [startSearch] passes it through unchanged. */
interface onPanelClosed
