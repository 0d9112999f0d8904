/*
 * Wraps any Throwable in an OzException that carries its message and keeps it as the cause.
 * INSTANCE lets it be passed as a function.
 */
package io.unico.internal

import io.unico.liveness.sdk.exceptions.OzException

internal class ErrorMapper : (Throwable) -> OzException {
    override fun invoke(p1: Throwable): OzException {
        return toOzException(p1)
    }

    companion object {
        private fun toOzException(throwable: Throwable): OzException = OzException(throwable.message, throwable)

        @JvmField
        val INSTANCE: ErrorMapper = ErrorMapper()
    }
}
