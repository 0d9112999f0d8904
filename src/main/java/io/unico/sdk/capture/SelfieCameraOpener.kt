/*
 * Sets a new CaptureSessionConfig, built from context, utils and info with null third argument, on
 * the shared CaptureSessionHolder and returns that holder.
 */
package io.unico.sdk.capture

import android.content.Context

object SelfieCameraOpener {
    @JvmStatic
    fun configure(
        context: Context,
        utils: CaptureUtils,
        info: CaptureInfo,
    ): CaptureSessionHolder =
        CaptureSessionHolder.SHARED.also { it.setConfig(CaptureSessionConfig(context, utils, null, info)) }
}
