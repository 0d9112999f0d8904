package io.unico.sdk.capture

/** Answers a request for a key with a [RequestResult]; [DefaultValueLoader] reads from it. */
fun interface RequestSource {
    suspend fun request(key: String): RequestResult<*>
}
