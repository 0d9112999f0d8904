package io.unico.sdk.capture;

/** The value that a {@link ValueProvider} gives; its callers use no member of it. */
public interface ProvidedValue {
}
