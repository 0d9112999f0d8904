package io.unico.sdk.capture

fun handleEntries(list: List<Entry>) {
    processEntries(list)
}
