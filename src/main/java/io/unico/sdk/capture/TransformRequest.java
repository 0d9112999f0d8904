package io.unico.sdk.capture;

/** A value that the interfaces beside it take or give; it carries no members of its own. */
public final class TransformRequest {
}
