package io.unico.sdk.capture

/** The listeners that the notifiers and broadcasters reach, each event under its key. */
interface ListenerRegistry {
    fun listeners(): Collection<Listener>

    interface Listener {
        fun onEvent(key: String, value: Any?)

        /** The value last published under [key], if any. */
        fun get(key: String): Any?

        fun publish(key: String, value: Any?)
    }
}
