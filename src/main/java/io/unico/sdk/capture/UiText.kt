package io.unico.sdk.capture

/** The `uiText` part of the capture configuration; no field of it is read. */
class UiText
