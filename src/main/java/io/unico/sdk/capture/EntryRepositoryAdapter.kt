/*
 * Implements EntryRepository by handing process, accept and lookup straight to the wrapped
 * EntryDataSource and returning its results unchanged.
 */
package io.unico.sdk.capture

internal class EntryRepositoryAdapter(private val dataSource: EntryDataSource) : EntryRepository {
    override fun process(key: String) {
        dataSource.process(key)
    }

    override fun accept(entry: DataEntry): Boolean {
        return dataSource.accept(entry)
    }

    override fun lookup(key: String): List<Any>? {
        return dataSource.lookup(key)
    }
}
