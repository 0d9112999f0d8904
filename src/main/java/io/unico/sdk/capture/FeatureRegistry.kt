package io.unico.sdk.capture

/** The features of the capture core, in the order they were registered. */
object FeatureRegistry {
    private val features = mutableListOf<CaptureFeature>()

    @JvmStatic
    fun register(list: List<CaptureFeature>) {
        features.addAll(list)
    }
}
