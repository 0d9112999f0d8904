package io.unico.sdk.capture

/** Runs a search for a request; [startSearch] is the one that gives the event's string value. */
interface triggerSearch {
    suspend fun onUserClosedCameraManually(error: dismissDialog): onContextMenuClosed<String>
}
