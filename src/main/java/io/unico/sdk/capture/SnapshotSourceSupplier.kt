/*
 * Takes a fresh snapshot from the source on every call and returns it through the untyped supplier
 * interface.
 */
package io.unico.sdk.capture

class SnapshotSourceSupplier(private val source: SnapshotSource) :
    SnapshotSupplier {
    private fun currentSnapshot(): Snapshot =
        source.snapshot()

    override fun supply(): Any? =
        currentSnapshot()

}
