package io.unico.sdk.capture

/** Holds the screen's [UiState] and theme. */
class UiStateHolder(private val state: UiState, private val themeProvider: ThemeProvider)
