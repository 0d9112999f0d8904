package io.unico.sdk.capture

/** The result of a request: the response body, or the [NetworkError] that it failed with. */
sealed class ApiResult<out T> {
    class Success<out T>(private val value: T) : ApiResult<T>() {
        fun value(): T = value
    }

    class Failure<out T>(private val error: NetworkError) : ApiResult<T>() {
        fun error(): NetworkError = error
    }

    /** The body of a successful request, else null. */
    fun dataOrNull(): T? = (this as? Success<T>)?.value()
}
