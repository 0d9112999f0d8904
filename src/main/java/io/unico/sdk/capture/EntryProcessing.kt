package io.unico.sdk.capture

import io.unico.sdk.capture.EntryList.Entry

fun handleEntries(list: List<Entry>) {
    processEntries(list)
}

/** Keeps the client information that the service locator holds up to date with [list]. */
private fun processEntries(list: List<Entry>) = ClientInfoUpdater(ClientInfoProvider()).handleEntries(list)
