package io.unico.sdk.capture

/** The names to look for, and where to look. */
class LookupRequest(private val kind: LookupKind, private val names: List<String>) {
    fun kind(): LookupKind = kind

    fun names(): List<String> = names
}
