package io.unico.sdk.capture;

/** What a {@link NameProvider} names. */
public final class NameInfo {
}
