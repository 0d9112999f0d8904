package io.unico.sdk.capture;

/** Clears the preferences that a {@link FileCheck} leaves. */
public final class PrefsCleaner {
}
