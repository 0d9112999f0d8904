package io.unico.sdk.capture

/** The listeners that [ListNotifier] hands each list of items to. */
interface ListenerHub {
    fun listeners(): Collection<Listener>

    fun interface Listener {
        fun onItems(code: String, items: List<ListItem>)
    }
}
