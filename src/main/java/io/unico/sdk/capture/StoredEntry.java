package io.unico.sdk.capture;

/** An entry that an {@link EntryStore} keeps. */
public class StoredEntry {
}
