package io.unico.internal

/**
 * The screen side that follows the rules engine: [OnStatusChange] sets its settings from the
 * current engine, then hands it every [LivenessState] that the engine gives.
 */
internal interface StatusViewModel {
    fun getSettings(): Settings

    fun getAnalysisHash(): LivenessAnalyzer?

    suspend fun handleStatusEvent(event: LivenessState)

    class Settings {
        @Volatile
        private var thresholdValue = LivenessAnalyzer.DEFAULT_THRESHOLD

        val threshold: Float get() = thresholdValue

        fun setThreshold(threshold: Float) {
            thresholdValue = threshold
        }
    }
}
