package io.unico.sdk.capture;

/** A file that a {@link FileRegistry} holds. */
public final class FileEntry {
}
