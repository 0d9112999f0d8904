package io.unico.sdk.capture

/** Whether the screen insets are applied. */
class InsetsConfig(val enabled: Boolean)
