package io.unico.sdk.capture

fun interface ListDispatcher<T> {
    fun dispatch(value: List<T>?): Boolean?
}
