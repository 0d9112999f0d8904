package io.unico.sdk.capture;

/**
 * Adds nothing to getAutofillHints and only makes the same contract available under this name.
 */
public interface getReceiveContentMimeTypes extends getAutofillHints {
}
