package io.unico.sdk.capture

/** The observers that [MessageBroadcaster] tells of each message; [ObserverRegistrar] adds them. */
class ObserverRegistry {
    private val observers = mutableListOf<EventObserver>()

    fun add(observer: EventObserver) {
        observers.add(observer)
    }

    fun observers(): List<EventObserver> = observers.toList()
}
