package io.unico.sdk.capture

/** Counts the capture screens that have closed, by screen. */
object ScreenTracker {
    private val closed = mutableMapOf<ScreenId, Int>()

    @JvmStatic
    fun release(screen: ScreenId) {
        closed[screen] = (closed[screen] ?: 0) + 1
    }
}
