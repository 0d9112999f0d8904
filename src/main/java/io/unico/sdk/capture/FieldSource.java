package io.unico.sdk.capture;

/** What a {@link FieldReader} reads from. */
public final class FieldSource {
}
