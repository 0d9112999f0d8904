package io.unico.sdk.capture

/** The key that [getKeyDispatcherState] gives for reading an answer; its callers use no member of it. */
interface getVisibility
