package io.unico.sdk.capture

/** A search event, read by [startSearch] as its string value. */
interface onSearchRequested {
    fun AcessoBioListener(): String
}
