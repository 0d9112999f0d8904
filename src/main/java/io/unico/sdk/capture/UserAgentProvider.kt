package io.unico.sdk.capture

import android.content.Context
import android.os.Build

/** The user agent that the capture core's requests carry: the host app and the Android version. */
class UserAgentProvider(private val context: Context) {
    fun userAgent(): String = "${context.packageName} (Android ${Build.VERSION.RELEASE})"
}
