/*
 * Creates a new RestrictionService on each invocation, as a no-argument factory.
 */
package com.privora.acessobio_android.onboarding

import io.unico.sdk.capture.RestrictionService

internal object RestrictedFactory : () -> RestrictionService {
    override fun invoke(): RestrictionService {
        return RestrictionService()
    }
}
