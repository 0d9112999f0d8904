/*
 * Supplies a new DefaultReentryHandler, typed as a ReentryHandler, each time the factory is
 * invoked.
 */
package com.privora.acessobio_android.onboarding

import io.unico.sdk.capture.DefaultReentryHandler
import io.unico.sdk.capture.ReentryHandler

internal object ActivityReenterFactory : () -> ReentryHandler {
    override fun invoke(): ReentryHandler {
        return DefaultReentryHandler()
    }
}
