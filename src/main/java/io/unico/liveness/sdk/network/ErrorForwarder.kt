/*
 * Wraps a status listener as a one-argument function that passes each OzException to its onError,
 * and drops the error when there is no listener.
 */
package io.unico.liveness.sdk.network

import io.unico.liveness.sdk.core.StatusListener
import io.unico.liveness.sdk.exceptions.OzException

internal class ErrorForwarder(private val listener: StatusListener<String>?) : Function1<OzException, Unit> {

    override fun invoke(OzException: OzException) {
        onError(OzException)
    }

    fun onError(e: OzException) {
        listener?.onError(e)
    }
}
