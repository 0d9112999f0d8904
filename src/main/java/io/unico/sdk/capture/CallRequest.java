package io.unico.sdk.capture;

/** A call that a {@link RequestExecutor} runs. */
public final class CallRequest {
}
