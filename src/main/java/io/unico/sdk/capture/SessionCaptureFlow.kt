package io.unico.sdk.capture

/**
 * The flow that [CaptureInference] runs through: it starts the session, tracks and reports the
 * capture, and finishes it; its capture timeout reaches it as a [CameraxSelfie].
 */
internal abstract class SessionCaptureFlow : CameraxSelfie {
    protected abstract val sessionInitializer: Initializer
    protected abstract val tracker: Tracker
    protected abstract val reporter: Reporter

    protected abstract fun finish(requestId: String, sessionId: String)

    interface Initializer {
        suspend fun initialize(sessionId: String)
    }

    interface Tracker {
        fun begin()
    }

    interface Reporter {
        fun report(payload: Map<String, Any?>)
    }

    companion object {
        @JvmStatic fun sessionInitializer(flow: SessionCaptureFlow): Initializer = flow.sessionInitializer
        @JvmStatic fun tracker(flow: SessionCaptureFlow): Tracker = flow.tracker
        @JvmStatic fun reporter(flow: SessionCaptureFlow): Reporter = flow.reporter
        @JvmStatic fun finish(flow: SessionCaptureFlow, requestId: String, sessionId: String) = flow.finish(requestId, sessionId)
    }
}
