package io.unico.internal

import io.unico.liveness.sdk.core.OzLivenessSDK

/** The device's camera features, by the names the package manager gives them. */
internal object CameraFeatures {
    @JvmStatic
    fun names(): List<String> =
        OzLivenessSDK.requireContext.packageManager.systemAvailableFeatures
            .mapNotNull { it.name }
            .filter { it.startsWith("android.hardware.camera") }
}
