package io.unico.liveness.sdk.customization

import io.unico.liveness.sdk.core.model.OzLocalizationCode
import java.util.Locale

/** Settings of the liveness SDK that the host may change before it starts the liveness screen. */
class OzConfig {
    var customization: UICustomization = UICustomization()
    var localizationCode: OzLocalizationCode? = null
    var useMainCamera: Boolean = false

    /** Whether the screen runs the camera through CameraX; else through the camera2 API. */
    var cameraXEnabled: Boolean = true
    var allowDebugVisualization: Boolean = false
    var attemptSettings: OzAttemptsSettings? = null
    var livenessErrorCallback: ErrorCallback? = null
    var sendBestShot: Boolean = false
    var sendLosslessFrame: Boolean = false
    var sendOnDeviceFrames: Boolean = false

    /** How camera frames are copied: straight as NV21 ([nativeNV]) and with U and V swapped ([swapUV]). */
    var nativeNV: Boolean = false
    var swapUV: Boolean = false

    /** How videos are encoded: from semi-planar frames ([optimizeSemiPlanar]) and by none of [encodersBanned]. */
    var optimizeSemiPlanar: Boolean = false
    var encodersBanned: Set<String> = emptySet()

    var abFlags: ABFlags = ABFlags()
        private set

    /** The language of the screen: the chosen code, else the device's. */
    val locale: Locale
        get() = localizationCode?.locale ?: Locale.getDefault()

    fun updateABFlags(flags: ABFlags?) {
        abFlags = flags ?: ABFlags()
    }

    fun getABConfigForKey(key: String): String? = abFlags.config[key]

    /** How often the user may retry an action ([singleCount]) and the whole screen ([commonCount]). */
    data class OzAttemptsSettings(val singleCount: Int?, val commonCount: Int?)

    /** Receives the errors of the liveness screen. */
    fun interface ErrorCallback {
        fun onError(e: Throwable)
    }
}
