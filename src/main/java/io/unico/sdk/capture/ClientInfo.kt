package io.unico.sdk.capture

/** The client information that the service locator hands out; [ClientInfoUpdater] keeps it up to date. */
interface ClientInfo {
    fun update(value: Any?)

    fun printStackTrace()
}
