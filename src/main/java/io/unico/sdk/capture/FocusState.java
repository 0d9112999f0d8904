package io.unico.sdk.capture;

/** What a {@link FocusSupplier} gives. */
public final class FocusState {
}
