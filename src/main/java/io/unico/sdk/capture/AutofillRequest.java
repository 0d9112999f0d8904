package io.unico.sdk.capture;

/** A request to an {@link AutofillSource}. */
public final class AutofillRequest {
}
