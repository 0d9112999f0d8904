package io.unico.sdk.capture

import listeners.ListFactory

object DefaultFeatures {

    @JvmStatic
    fun registerDefaults() {
        FeatureRegistry.register(ListFactory.of<CaptureFeature>(
            CoreFeature,
            AdditionalFeature
        ))
    }
}
