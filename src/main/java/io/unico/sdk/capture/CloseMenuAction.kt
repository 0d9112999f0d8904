/*
 * Close action that reports CaptureError.Closed to the wrapped callback's onError.
 */
package io.unico.sdk.capture

import kotlin.Unit

internal class CloseMenuAction(private val menu: CaptureCallback) : Function0<Unit> {
    override fun invoke() {
        menu.onError(CaptureError.Closed)
    }
}
