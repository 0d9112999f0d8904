/*
 * Creates a ListWrapper over a new, empty mutable list on each call.
 */
package com.privora.acessobio_android.onboarding

import io.unico.sdk.capture.ListWrapper

internal object SurfaceTextureListenerFactory : () -> ListWrapper {
    override fun invoke(): ListWrapper {
        return ListWrapper(mutableListOf())
    }
}
