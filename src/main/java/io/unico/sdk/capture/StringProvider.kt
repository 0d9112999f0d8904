package io.unico.sdk.capture

/** The screens' texts; the service locator hands it out. */
interface StringProvider {
    fun getString(): String
}
