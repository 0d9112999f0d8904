package io.unico.sdk.capture

/** Keeps a session's metric and configuration and sends the session's report. */
interface SessionReporter {
    fun saveMetric(metric: Double?): Boolean

    fun saveConfig(config: ReportSessionConfig): Boolean

    fun sendReport(): Boolean
}
