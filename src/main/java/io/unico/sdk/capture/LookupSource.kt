package io.unico.sdk.capture

fun interface LookupSource {
    fun find(request: LookupRequest): String?
}
