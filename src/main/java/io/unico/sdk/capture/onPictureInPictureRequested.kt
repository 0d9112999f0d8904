package io.unico.sdk.capture

/** A registered part that [KeyboardShortcutsFactory] hands to its [requestShowKeyboardShortcuts]; its callers use no member of it. */
interface onPictureInPictureRequested
