package io.unico.internal

/**
 * The screen side that follows the rules engine: [OnStatusChange] sets its settings from the
 * current [ActionSession], then hands it every [LivenessState] that the engine gives.
 */
internal interface StatusViewModel {
    fun getSettings(): Settings

    fun getAnalysisHash(): ActionSession?

    suspend fun handleStatusEvent(event: LivenessState)

    /** What the screen shows: the face frame's scale, that of the current session. */
    class Settings {
        @Volatile
        private var frameScale = LivenessAnalyzer.DEFAULT_FRAME_SCALE

        val threshold: Float get() = frameScale

        fun setThreshold(threshold: Float) {
            frameScale = threshold
        }
    }
}
