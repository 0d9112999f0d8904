package io.unico.sdk.capture;

/** What a {@link RemoteRequester} receives. */
public final class RemoteResponse {
}
