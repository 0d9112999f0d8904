package io.unico.internal

import android.content.Context
import android.content.pm.PackageManager

/** Tells whether the device can run the liveness screen: it needs a camera. */
internal object DeviceSupport {
    @JvmStatic
    fun isSupported(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
}
