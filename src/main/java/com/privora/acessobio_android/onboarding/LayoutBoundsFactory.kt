/*
 * Hands out whatever LayoutBoundsProvider the companion's getInstance call returns, on every
 * invocation.
 */
package com.privora.acessobio_android.onboarding

import io.unico.sdk.capture.LayoutBoundsProvider

internal object LayoutBoundsFactory : () -> LayoutBoundsProvider {
    override fun invoke(): LayoutBoundsProvider {
        return LayoutBoundsProvider.Companion.getInstance()
    }
}
