package io.unico.sdk.capture

import android.annotation.SuppressLint

import w.h_2

import x.o_2
import x.p

object CameraSelectorFactory {
    @SuppressLint("UnsafeOptInUsageError")
    @JvmStatic
    fun cameraProvider(lensFacing: Int): p {
        return p.a_2().d(lensFacing).a { list -> availableCameras(list) }.b()
    }

    // Sorts the cameras by descending INFO_SUPPORTED_HARDWARE_LEVEL value
    @JvmStatic
    private fun availableCameras(cameras: List<o_2>): List<o_2> {
        return cameras
            .map { it to h_2.a(it) }
            .sortedWith(HardwareLevelComparator<o_2>())
            .map { it.first }
    }
}
