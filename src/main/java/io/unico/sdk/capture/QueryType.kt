package io.unico.sdk.capture

/** What kind of name a [NameQuery] asks about. */
enum class QueryType {
    PACKAGE
}
