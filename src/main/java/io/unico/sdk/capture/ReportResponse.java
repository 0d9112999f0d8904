package io.unico.sdk.capture;

/** The answer to a {@link FailureReporter} report. */
public final class ReportResponse {
}
