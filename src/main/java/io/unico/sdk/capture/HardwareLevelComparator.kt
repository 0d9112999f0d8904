package io.unico.sdk.capture

import android.hardware.camera2.CameraCharacteristics

import java.util.Comparator

import w.h_2

class HardwareLevelComparator<T>() : Comparator<Pair<T, h_2>> {
    override fun compare(first: Pair<T, h_2>, second: Pair<T, h_2>): Int {
        return compareValues(
            second.second.b(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) as Int?,
            first.second.b(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) as Int?
        )
    }
}
