package io.unico.liveness.sdk.core

import io.unico.liveness.sdk.exceptions.OzException

/**
 * Builds a [StatusListener] that forwards each callback to the given handler.
 * The status handler does nothing by default.
 */
@JvmOverloads
fun <T> statusListener(
    successHandler: (T) -> Unit,
    errorHandler: (OzException) -> Unit,
    statusHandler: (String?) -> Unit = {}
): StatusListener<T> = object : StatusListener<T> {
    override fun onSuccess(response: T) = successHandler(response)

    override fun onError(error: OzException) = errorHandler(error)

    override fun onStatusChanged(message: String?) = statusHandler(message)
}

/** Receives the outcome of an asynchronous call of the SDK. */
interface StatusListener<T> {
    fun onSuccess(response: T)

    fun onError(error: OzException)

    fun onStatusChanged(message: String?) {}
}
