/*
 * Starts a capture session and then finishes it. The session initializer and tracker run first,
 * and the capture data is reported only while the reporting flag is on. The timeout then starts in
 * the caller's scope, and the flow is finished with the request and session ids.
 */
package io.unico.sdk.capture

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import io.unico.sdk.capture.SessionCaptureFlow as CaptureFlow
import io.unico.sdk.capture.captureTimeoutLambda as CaptureTimeoutLambda

internal class CaptureInference(
    private val flow: CaptureFlow,
    private val sessionId: String,
    private val data: CaptureData,
    private val requestId: String
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val initializer = CaptureFlow.sessionInitializer(flow)
        initializer.initialize(sessionId)
        CaptureFlow.tracker(flow).begin()

        // Reporting only runs while the flag is on.
        if (FeatureFlag.REPORTING.isEnabled()) {
            CaptureFlow.reporter(flow).report(data.asMap())
        }

        // launch returns at once, so finish runs without waiting for the timeout coroutine, which
        // lives as long as the given scope.
        scope.launch {
            CaptureTimeoutLambda(flow).invoke(this)
        }

        CaptureFlow.finish(flow, requestId, sessionId)
    }
}
