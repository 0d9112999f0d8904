/*
 * Handles a capture failure by clearing the shared flag, then passing the failure's error code and
 * message to the optional callback.
 */
package io.unico.sdk.capture

import shared.FlagHolder

internal class ErrorHintListener(
    private val flagHolder: FlagHolder,
    private val transform: CaptureCallback?
) : (CaptureFailure) -> Unit {
    override fun invoke(callback: CaptureFailure) {
        flagHolder.value = false
        transform?.onError(callback.errorCode(), callback.getMessage())
    }
}
