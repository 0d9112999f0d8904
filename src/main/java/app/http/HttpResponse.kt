package app.http

/**
 * isSuccess checks only the 2xx code; body may be null or an exception message.
 */
internal data class HttpResponse(val body: String?, val statusCode: Int) {
    val isSuccess: Boolean
        get() = statusCode in 200..299
}
