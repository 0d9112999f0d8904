package io.unico.sdk.capture;

/** Where a {@link FileCheck} writes. */
public final class FileSink {
}
