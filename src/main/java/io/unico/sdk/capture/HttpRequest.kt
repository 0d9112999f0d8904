package io.unico.sdk.capture

import java.lang.reflect.Type

/**
 * A request to a server, built step by step ([RequestBuilder] is its callers' other name).
 * [method] starts a new request; [execute] sends it through the [NetworkClient] it was made with
 * and reads the response body as the given type.
 */
class HttpRequest(private val client: NetworkClient) {
    private var method = HttpMethod.GET
    private var baseUrl = ""
    private var path = ""
    private val headers = mutableMapOf<String, String>()
    private var body: Any? = null
    private var pathParameter: PathParameter? = null
    private var responseType: Type = Any::class.java

    fun method(method: HttpMethod): HttpRequest = HttpRequest(client).also { it.method = method }

    fun baseUrl(baseUrl: String): HttpRequest = apply { this.baseUrl = baseUrl }

    fun url(url: String): HttpRequest = baseUrl(url)

    fun path(path: String): HttpRequest = apply { this.path = path }

    fun headers(headers: Map<String, String>): HttpRequest = apply { this.headers.putAll(headers) }

    fun withDefaultHeaders(): HttpRequest = apply {
        headers.putIfAbsent(CONTENT_TYPE, JSON)
        headers.putIfAbsent(ACCEPT, JSON)
    }

    fun body(body: Any?): HttpRequest = apply { this.body = body }

    fun body(body: Any?, type: ContentType): HttpRequest = apply {
        this.body = body
        headers[CONTENT_TYPE] = type.value()
    }

    fun prepare(): HttpRequest = this

    /** Fills the URL's transaction id part with [transactionId]. */
    fun build(transactionId: String): HttpRequest = apply {
        pathParameter = PathParameter(TRANSACTION_ID, transactionId)
    }

    suspend fun <T> execute(type: Class<T>): ApiResult<T> {
        responseType = type
        return client.execute<T>(this).toApiResult()
    }

    fun url(): String = if (path.isEmpty()) baseUrl else baseUrl.trimEnd('/') + "/" + path.trimStart('/')

    fun headers(): Map<String, String> = headers

    fun body(): Any? = body

    fun pathParameter(): PathParameter? = pathParameter

    fun responseType(): Type = responseType

    companion object {
        private const val CONTENT_TYPE = "Content-Type"
        private const val ACCEPT = "Accept"
        private const val JSON = "application/json"
        private const val TRANSACTION_ID = "{transactionId}"

        /** The request's method (the one target that callers select). */
        @JvmStatic
        fun dispatch(arguments: Array<Any?>, first: Int, second: Int, third: Int): Any? =
            (arguments[0] as HttpRequest).method
    }
}
