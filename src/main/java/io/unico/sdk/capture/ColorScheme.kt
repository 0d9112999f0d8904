package io.unico.sdk.capture

/** The colour scheme of a session, as [SessionReporterImpl] reports it. */
class ColorScheme(val name: String?)
