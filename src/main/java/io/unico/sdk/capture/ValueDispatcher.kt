package io.unico.sdk.capture

fun interface ValueDispatcher<T> {
    fun dispatch(value: T): Boolean?
}
