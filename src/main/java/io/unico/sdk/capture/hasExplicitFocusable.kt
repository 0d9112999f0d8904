package io.unico.sdk.capture

/** A part that [hasFocusable] registers; its callers use no member of it. */
interface hasExplicitFocusable
