package io.unico.internal

import android.view.Surface

/** Relates the camera sensor's orientation to the display's rotation. */
internal object OrientationUtils {
    /** Whether the sensor, at [sensorOrientation] degrees, lies across a display at [rotation] (a Surface.ROTATION_ value). */
    @JvmStatic
    fun isSwapped(sensorOrientation: Int, rotation: Int): Boolean {
        val displayDegrees = when (rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        return (sensorOrientation - displayDegrees + 360) % 180 != 0
    }
}
