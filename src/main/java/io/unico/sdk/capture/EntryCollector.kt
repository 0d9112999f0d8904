package io.unico.sdk.capture

class EntryCollector(
    private val registry: ListenerRegistry,
) : ValueDispatcher<PendingEntry?> {
    private fun dispatchEntry(
        source: PendingEntry?,
    ): Boolean? {
        // A null source returns null and publishes nothing.
        return source?.let {
            registry.listeners().forEach { listener ->
                when (
                    val entries =
                        listener.get(Key.PENDING.value) as MutableList<PendingEntry?>?
                ) {
                    // A listener with no stored list gets a new pending list that holds only
                    // this entry.
                    null -> {
                        pending = mutableListOf()
                        pending.add(source)
                        listener.publish(Key.PENDING.value, pending)
                    }
                    else -> {
                        // The listener's own list replaces pending and receives the entry.
                        pending = entries
                        pending.add(source)
                        listener.publish(Key.PENDING.value, pending)
                    }
                }
            }
            return@let true
        }
    }

    override fun dispatch(value: PendingEntry?): Boolean? {
        return dispatchEntry(value)
    }

    private var pending: MutableList<PendingEntry?> = mutableListOf()
}
