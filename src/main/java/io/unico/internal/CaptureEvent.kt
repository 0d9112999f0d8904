package io.unico.internal

import android.graphics.Bitmap
import io.unico.liveness.sdk.customization.Icon

/** What happened on the capture screen, as its processor handles it. */
sealed class CaptureEvent {
    object Idle : CaptureEvent()

    /** A hint to show: a string resource and its icon. */
    class Hint(val title: Int, val subtitle: Icon? = null) : CaptureEvent()

    object NoFace : CaptureEvent()

    object FaceOk : CaptureEvent()

    class NotCentered(val issue: FaceIssue? = null) : CaptureEvent()

    object Started : CaptureEvent()

    class FrameCaptured(val frame: Bitmap) : CaptureEvent()

    object VideoRecorded : CaptureEvent()

    object Processing : CaptureEvent()

    object Timeout : CaptureEvent()

    object AttemptFailed : CaptureEvent()

    class Failure(val error: Throwable) : CaptureEvent()
}
