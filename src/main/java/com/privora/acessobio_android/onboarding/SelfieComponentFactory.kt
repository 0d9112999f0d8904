/*
 * Produces a new ComponentHolder wrapping a fresh ComponentDelegate whenever the factory is
 * invoked.
 */
package com.privora.acessobio_android.onboarding

import io.unico.sdk.capture.ComponentDelegate
import io.unico.sdk.capture.ComponentHolder

internal object SelfieComponentFactory : () -> ComponentHolder {
    override fun invoke(): ComponentHolder {
        return ComponentHolder(ComponentDelegate())
    }
}
