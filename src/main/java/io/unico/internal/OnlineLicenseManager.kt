package io.unico.internal

/** The online licence of the analyses that [AnalysisRunner] runs; the runner reads nothing of it yet. */
internal class OnlineLicenseManager {
    companion object {
        val DEFAULT = OnlineLicenseManager()
    }
}
