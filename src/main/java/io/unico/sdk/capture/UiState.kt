package io.unico.sdk.capture

/** The state of the capture screen. */
class UiState
