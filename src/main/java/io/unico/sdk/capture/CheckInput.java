package io.unico.sdk.capture;

/** What an {@link InputCheck} checks. */
public final class CheckInput {
}
