package io.unico.sdk.capture

fun interface SnapshotSupplier {
    fun supply(): Any?
}
