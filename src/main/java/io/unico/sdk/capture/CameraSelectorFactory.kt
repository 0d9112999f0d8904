/*
 * Builds a CameraX CameraSelector that requires the given lens facing. A camera filter reorders
 * the candidate cameras with HardwareLevelComparator, so cameras reporting a higher
 * supported-hardware-level value come first.
 */
package io.unico.sdk.capture

import android.annotation.SuppressLint

import androidx.camera.camera2.interop.Camera2CameraInfo

import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector

object CameraSelectorFactory {
    @SuppressLint("UnsafeOptInUsageError")
    @JvmStatic
    fun cameraProvider(lensFacing: Int): CameraSelector {
        return CameraSelector.Builder().requireLensFacing(lensFacing).addCameraFilter { list -> availableCameras(list) }.build()
    }

    // Sorts the cameras by descending INFO_SUPPORTED_HARDWARE_LEVEL value
    @JvmStatic
    private fun availableCameras(cameras: List<CameraInfo>): List<CameraInfo> {
        // Each CameraInfo is paired with its Camera2CameraInfo so the comparator can read Camera2
        // characteristics, and the pairing is stripped after sorting.
        return cameras
            .map { it to Camera2CameraInfo.from(it) }
            .sortedWith(HardwareLevelComparator<CameraInfo>())
            .map { it.first }
    }
}
