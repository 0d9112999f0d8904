package io.unico.sdk.capture

/** The time of a [SessionReport]. */
class ReportTime(val timestamp: Long?)
