package io.unico.internal

import android.os.Build

/** Describes the device for the journal and for the host's phone info. */
object DeviceInfoCollector {
    @JvmStatic
    fun deviceInfo(): Map<String, String> = mapOf(
        "manufacturer" to Build.MANUFACTURER.orEmpty(),
        "model" to Build.MODEL.orEmpty(),
        "os_version" to Build.VERSION.RELEASE.orEmpty(),
        "sdk_int" to Build.VERSION.SDK_INT.toString(),
    )

    @JvmStatic
    fun collect(frontCamera: Boolean): Map<String, String> =
        deviceInfo() + ("camera" to if (frontCamera) "front" else "back")
}
