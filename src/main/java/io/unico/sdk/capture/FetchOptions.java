package io.unico.sdk.capture;

/** How an {@link ItemFetcher} fetches. */
public final class FetchOptions {
}
