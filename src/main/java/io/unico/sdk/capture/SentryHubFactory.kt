package io.unico.sdk.capture

import io.sentry.IHub
import io.sentry.SentryOptions

/** Makes the Sentry hub that [SentryErrorReporter] sends its events through, from the options it prepared. */
fun interface SentryHubFactory {
    fun create(options: SentryOptions): IHub
}
