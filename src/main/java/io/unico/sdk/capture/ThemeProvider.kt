package io.unico.sdk.capture

/** The screens' theme; the service locator hands it out. */
interface ThemeProvider
