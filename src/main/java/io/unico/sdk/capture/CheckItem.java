package io.unico.sdk.capture;

/** An item of what an {@link ItemListCheck} checks. */
public final class CheckItem {
}
