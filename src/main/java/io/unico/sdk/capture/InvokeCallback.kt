/*
 * Wraps a no-argument action and runs it unchanged when invoked.
 */
package io.unico.sdk.capture

import kotlin.Unit

internal class InvokeCallback(private val function: Function0<Unit>) : Function0<Unit> {
    override fun invoke() {
        function.invoke()
    }
}
