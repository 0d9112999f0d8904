package io.unico.sdk.capture

/** Where in a package's manifest a lookup searches. */
enum class LookupKind {
    PROVIDER, META_DATA, ACTIVITY
}
