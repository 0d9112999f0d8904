package io.unico.sdk.capture

/** The outcome of a request: its decoded data, or the error that stopped it. */
sealed class RequestResult<out T> {
    class Success<out T>(private val data: T) : RequestResult<T>() {
        fun payload(): T = data
    }

    class Failure(val error: RequestError) : RequestResult<Nothing>()
}
