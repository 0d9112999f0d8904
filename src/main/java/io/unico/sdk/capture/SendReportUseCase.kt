package io.unico.sdk.capture

/** Sends a [SessionReport]; null where it was not sent. */
interface SendReportUseCase {
    fun execute(report: SessionReport): Boolean?
}
