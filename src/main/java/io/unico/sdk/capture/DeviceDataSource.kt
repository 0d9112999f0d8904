package io.unico.sdk.capture

import android.content.Context
import android.os.Build

/** Reads what describes the device and the host app. */
class DeviceDataSource(private val context: Context) {
    fun read(): List<String?> =
        listOf(Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT.toString(), context.packageName)
}
