package io.unico.sdk.capture;

/** What an {@link ItemFetcher} fetches. */
public final class ItemsResult {
}
