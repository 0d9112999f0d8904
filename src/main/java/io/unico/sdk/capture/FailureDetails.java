package io.unico.sdk.capture;

/** What a {@link FailureReporter} reports. */
public final class FailureDetails {
}
