package io.unico.sdk.capture

/** Watches a pair of values; its [Listener] is told of each report. */
interface ValueWatcher {
    fun interface Listener {
        fun onValues(first: Int, second: Int)
    }
}
