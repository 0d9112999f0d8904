package io.unico.sdk.capture

/** What a [SnapshotSource] gives at one moment. */
class Snapshot
