package io.unico.sdk.capture

/** The method of an [HttpRequest]. */
enum class HttpMethod {
    GET,
    POST,
    PUT,
    PATCH,
    DELETE;

    /** The name that `HttpURLConnection.setRequestMethod` takes. */
    fun toRequestMethod(): String = name
}
