package io.unico.sdk.capture

/** Tracks a named event with its values; [LayerTypeFilter] is one (it names this EventTracker, which is a class here). */
fun interface EventTracking {
    fun track(name: String, values: Map<Any, Any>): Boolean
}
