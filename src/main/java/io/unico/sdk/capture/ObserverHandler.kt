package io.unico.sdk.capture

fun interface ObserverHandler {
    fun handle(value: EventObserver?): Boolean?
}
