package io.unico.sdk.capture;

/** An item that an {@link ItemRepository} keeps. */
public final class StoredItem {
}
