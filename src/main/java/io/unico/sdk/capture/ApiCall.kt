package io.unico.sdk.capture

/** A call that [ApiService] makes: the endpoint that it reaches. */
class ApiCall(private val endpoint: Endpoint) {
    fun endpoint(): Endpoint = endpoint

    /** The path of an endpoint, below the client's base URL. */
    class Endpoint(private val path: String) {
        fun path(): String = path
    }
}
