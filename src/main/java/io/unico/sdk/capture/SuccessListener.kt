/*
 * On a capture result, sets the shared flag to true, then passes CaptureController.resultOf(stack)
 * to the optional callback.
 */
package io.unico.sdk.capture

import shared.FlagHolder

internal class SuccessListener(
    private val flagHolder: FlagHolder,
    private val transform: CaptureCallback?,
    private val stack: CaptureController
) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        flagHolder.value = true
        transform?.onSuccess(CaptureController.resultOf(stack))
    }
}
