package io.unico.sdk.capture

/** An entry that an [EntryRepository] accepts. */
class DataEntry
