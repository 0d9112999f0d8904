package io.unico.sdk.capture

fun interface SnapshotSource {
    fun snapshot(): Snapshot
}
