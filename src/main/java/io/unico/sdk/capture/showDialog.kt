package io.unico.sdk.capture

/** The source that [startSearch] asks for the search event of a request. */
interface showDialog {
    suspend fun onErrorAcessoBio(error: dismissDialog): onContextMenuClosed<onSearchRequested>
}
