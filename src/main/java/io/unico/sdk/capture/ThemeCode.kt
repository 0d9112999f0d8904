package io.unico.sdk.capture

/** The code of a session's theme, as [SessionReporterImpl] reports it. */
class ThemeCode(val code: String?)
