package io.unico.sdk.capture

import android.content.Context

/** A module of [CaptureSessionClient]'s list; no file tells what it registers, so it registers nothing. */
object LicenseModule {
    @JvmStatic
    fun create(context: Context, licenseId: String): Module = Module {}
}
