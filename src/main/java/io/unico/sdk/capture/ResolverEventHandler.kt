package io.unico.sdk.capture

fun interface ResolverEventHandler {
    fun invoke(value: Any?): Any?
}
