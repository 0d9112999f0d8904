package io.unico.sdk.capture

/** Why a request failed: the server's message and its status code (0 where there was no answer). */
class NetworkError @JvmOverloads constructor(private val message: String, private val code: Int = 0) {
    fun message(): String = message

    fun code(): Int = code
}

/** The callers' other name for [NetworkError]. */
typealias ApiError = NetworkError
