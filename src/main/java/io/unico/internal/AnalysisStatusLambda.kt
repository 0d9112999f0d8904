/*
 * Relays each analysis status to the listener: invoking the lambda launches
 * AnalysisStatusCoroutine on the main dispatcher, which calls onStatusChange.
 */
package io.unico.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import io.unico.liveness.sdk.analysis.AnalysisRequest.AnalysisListener
import io.unico.liveness.sdk.analysis.AnalysisRequest.AnalysisStatus

internal class AnalysisStatusLambda(private val listener: AnalysisListener) : (AnalysisStatus) -> Unit {
    override operator fun invoke(status: AnalysisStatus) {
        // Returns without waiting, so the listener runs later on the main thread, whichever thread
        // reported the status.
        CoroutineScope(Dispatchers.Main).launch(block = AnalysisStatusCoroutine(listener = listener, status = status))
    }
}
