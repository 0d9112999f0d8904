package io.unico.sdk.capture

fun interface StartTrigger {
    fun trigger(): Boolean
}
