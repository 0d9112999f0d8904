package io.unico.sdk.capture

import events.EventBuilder

fun interface ErrorEventFactory {

    fun create(cause: Throwable): EventBuilder

    class Default : ErrorEventFactory {

        override fun create(cause: Throwable): EventBuilder =
            EventBuilder(cause)
    }
}
