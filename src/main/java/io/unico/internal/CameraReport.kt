package io.unico.internal

import android.util.Size

/** Journals which camera a session opened and the sizes it runs at. */
internal object CameraReport {
    private const val TAG = "CameraReport"

    @JvmStatic
    fun record(cameraId: String?, hardwareLevel: Int?, previewSize: Size?, captureSize: Size) {
        EventLogger.log(TAG, "camera=$cameraId level=$hardwareLevel preview=$previewSize capture=$captureSize")
    }
}
