package io.unico.sdk.capture

fun interface ConfigResolver {
    fun resolve(source: LookupRequest): LookupResult
}
