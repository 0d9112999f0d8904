package io.unico.sdk.capture

/** What a fetch gave. */
data class FetchResult(val value: Boolean?)
