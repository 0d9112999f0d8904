package io.unico.sdk.capture;

/** What a {@link DatabaseCheck} checks. */
public final class DatabaseInput {
}
