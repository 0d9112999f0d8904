package com.privora.acessobio_android.onboarding

import io.unico.sdk.capture.ListWrapper

import factory.ListFactory

internal object SurfaceTextureListenerFactory : () -> ListWrapper {
    override fun invoke(): ListWrapper {
        return ListWrapper(ListFactory.create())
    }
}
