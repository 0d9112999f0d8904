package io.unico.sdk.capture;

/** What a {@link NullableBooleanSource} tests. */
public final class CheckTarget {
}
