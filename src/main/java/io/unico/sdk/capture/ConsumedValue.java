package io.unico.sdk.capture;

/** The value that a {@link ValueConsumer} takes; its callers use no member of it. */
public interface ConsumedValue {
}
