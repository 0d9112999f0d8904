package io.unico.sdk.capture

import android.content.Context

/** What a capture session is opened with: the host's context, its helpers and the capture's settings. */
class CaptureSessionConfig(
    val context: Context,
    val utils: CaptureUtils,
    val options: Any?,
    val info: CaptureInfo,
)
