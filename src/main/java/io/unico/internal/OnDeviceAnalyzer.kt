package io.unico.internal

import io.unico.liveness.sdk.analysis.entity.Analysis
import io.unico.liveness.sdk.analysis.entity.AnalysisResult
import io.unico.liveness.sdk.exceptions.OzException

/**
 * The analyses that [AnalysisRunner] runs on the device. Their models are not part of this build,
 * so each analysis fails and the runner reports it failed.
 */
internal class OnDeviceAnalyzer {
    fun analyzeQuality(analysis: Analysis): AnalysisResult = throw OzException(NO_MODEL)

    fun analyzeBiometry(analysis: Analysis): AnalysisResult = throw OzException(NO_MODEL)

    companion object {
        private const val NO_MODEL = "The on-device analysis models are not part of this build"
        val DEFAULT = OnDeviceAnalyzer()
    }
}
