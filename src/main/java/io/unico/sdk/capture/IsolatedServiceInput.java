package io.unico.sdk.capture;

/** What an {@link IsolatedServiceCheck} checks. */
public final class IsolatedServiceInput {
}
