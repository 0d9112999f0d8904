package io.unico.sdk.capture

fun interface StateHandler {
    fun handle(value: EventState?): Boolean?
}
