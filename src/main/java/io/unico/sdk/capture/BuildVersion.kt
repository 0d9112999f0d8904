package io.unico.sdk.capture

import android.os.Build

/** The version name of the host app, and the API level of the device it runs on. */
class BuildVersion(val name: String?) {
    fun sdkInt(): Int = Build.VERSION.SDK_INT
}
