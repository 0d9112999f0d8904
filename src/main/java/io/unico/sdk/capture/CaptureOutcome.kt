package io.unico.sdk.capture

/** How a face scan session ended: its scan data, or the code of the failure. */
sealed class CaptureOutcome {
    class Success(val payload: FaceScanData) : CaptureOutcome()

    class Failure(val code: Int) : CaptureOutcome()
}
