package io.unico.sdk.capture

fun interface NameResolver {
    /** The name that [query] stands for, or null when it stands for none. */
    fun resolve(query: NameQuery): String?
}
