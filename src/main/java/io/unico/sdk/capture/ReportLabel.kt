package io.unico.sdk.capture

/** The label of a [SessionReport]. */
class ReportLabel(val text: String?)
