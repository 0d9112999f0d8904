/*
 * Capture action that passes the stored string to the callback's onSuccess.
 */
package io.unico.sdk.capture

import kotlin.Unit

internal class CloseWithMessage(private val menu: CaptureCallback, private val s: String) : Function0<Unit> {
    override fun invoke() {
        menu.onSuccess(s)
    }
}
