/*
 * Registers CoreFeature and AdditionalFeature with FeatureRegistry in a single list call.
 */
package io.unico.sdk.capture


object DefaultFeatures {

    @JvmStatic
    fun registerDefaults() {
        FeatureRegistry.register(listOf<CaptureFeature>(
            CoreFeature,
            AdditionalFeature
        ))
    }
}
