package io.unico.sdk.capture

/** What a [NetworkClient] gives for a request: the response body or the [NetworkError]. */
sealed class NetworkResult<out T> {
    class Success<out T>(val value: T) : NetworkResult<T>()

    class Failure<out T>(val error: NetworkError) : NetworkResult<T>()

    /** The same result as the callers of [HttpRequest.execute] take it. */
    fun toApiResult(): ApiResult<T> = when (this) {
        is Success -> ApiResult.Success(value)
        is Failure -> ApiResult.Failure(error)
    }
}
