/*
 * Callbacks a capture session uses to report a finished capture, a user cancellation,
 * enabled-state changes and closing, where closing can take an optional completion callback.
 */
package io.unico.sdk.capture

internal interface CaptureSessionListener {
  fun onCaptureFinished(
    status: CaptureStatus,
    result: CaptureResult<*>
  )

  fun onCaptureCancelledByUser()

  fun onCaptureStateChanged(enabled: Boolean)

  /**
   * @param onClosed Chamada de retorno opcional.
   */
  fun onCaptureClosed(
    step: SessionStep,
    data: CaptureData?,
    onClosed: (() -> Unit)? = null
  )
}
