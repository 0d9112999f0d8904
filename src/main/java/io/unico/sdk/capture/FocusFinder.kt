package io.unico.sdk.capture

/**
 * Loads the focus result from its [FocusSource].
 */
class FocusFinder (private val host: FocusSource) {
    /**
     * May suspend while the source loads; a null result is returned as is.
     */
    suspend fun find(): FocusResult? {
        return host.load()
    }
}
