/*
 * Turns a throwable into a Sentry event; the default just wraps it.
 */
package io.unico.sdk.capture

import io.sentry.SentryEvent

fun interface ErrorEventFactory {

    fun create(cause: Throwable): SentryEvent

    class Default : ErrorEventFactory {

        override fun create(cause: Throwable): SentryEvent =
            SentryEvent(cause)
    }
}
