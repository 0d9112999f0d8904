package io.unico.internal

import kotlinx.coroutines.CoroutineScope

import io.unico.liveness.sdk.analysis.AnalysisRequest.AnalysisListener
import io.unico.liveness.sdk.analysis.AnalysisRequest.AnalysisStatus

// Coroutine body that hands a status change to the listener.
internal class AnalysisStatusCoroutine(
    private val listener: AnalysisListener,
    private val status: AnalysisStatus
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        listener.onStatusChange(status)
    }
}
