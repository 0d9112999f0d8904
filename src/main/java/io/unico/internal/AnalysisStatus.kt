package io.unico.internal

/** What an on-device analysis reports for a frame; the status maps key it by the analysis's id. */
sealed class AnalysisStatus {
    /** The analysis scored the frame. */
    data class Scored(val score: Float) : AnalysisStatus()
}
