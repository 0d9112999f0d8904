package io.unico.sdk.capture;

/** What a {@link QueryHandler} queries. */
public final class ActionRequest {
}
