/*
 * Orders camera pairs by the Camera2 supported hardware level of their second element, largest
 * value first. The second pair's level is compared against the first's, and compareValues treats
 * null as smallest, so pairs without a level sort last.
 */
package io.unico.sdk.capture

import android.hardware.camera2.CameraCharacteristics

import java.util.Comparator

import androidx.camera.camera2.interop.Camera2CameraInfo

class HardwareLevelComparator<T>() : Comparator<Pair<T, Camera2CameraInfo>> {
    override fun compare(first: Pair<T, Camera2CameraInfo>, second: Pair<T, Camera2CameraInfo>): Int {
        return compareValues(
            second.second.getCameraCharacteristic(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) as Int?,
            first.second.getCameraCharacteristic(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) as Int?
        )
    }
}
