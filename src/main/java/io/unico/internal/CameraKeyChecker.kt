/*
 * Reports which of eight fixed sensor-related camera characteristics a device leaves unset,
 * returning a flag together with the names of the absent keys.
 */
package io.unico.internal

import android.hardware.camera2.CameraCharacteristics

object CameraKeyChecker {
    @JvmStatic
    fun findMissingKeys(characteristics: CameraCharacteristics): Pair<Boolean, List<String>> {
        val missingKeys = listOf(
            CameraCharacteristics.SENSOR_BLACK_LEVEL_PATTERN,
            CameraCharacteristics.SENSOR_COLOR_TRANSFORM1,
            CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE,
            CameraCharacteristics.SENSOR_INFO_MAX_FRAME_DURATION,
            CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE,
            CameraCharacteristics.SENSOR_INFO_WHITE_LEVEL,
            CameraCharacteristics.SENSOR_MAX_ANALOG_SENSITIVITY,
            CameraCharacteristics.SENSOR_ORIENTATION
        ).filter {
            // A key counts as missing only when its lookup returns null; any non-null value
            // passes.
            characteristics[it] == null
        }

        // The flag is true exactly when the list is non-empty: one absent key gives (true, [its
        // name]), none gives (false, []).
        return missingKeys.isNotEmpty() to missingKeys.map {
            it.name
        }
    }
}
