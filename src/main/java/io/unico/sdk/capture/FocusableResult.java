package io.unico.sdk.capture;

/** What a {@link FocusableProvider} obtains. */
public final class FocusableResult {
}
