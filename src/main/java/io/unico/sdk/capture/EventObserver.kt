package io.unico.sdk.capture

interface EventObserver {
    fun onMessage(key: String, message: String)

    fun onState(key: String, state: EventState)
}
