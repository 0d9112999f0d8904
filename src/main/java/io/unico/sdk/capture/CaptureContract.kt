package io.unico.sdk.capture

/** The parts of a capture: the client that starts it, the session it runs in, its environment. */
interface CaptureContract {
    interface Client {
        suspend fun start(featureId: String, requestId: String, callback: CaptureEventListener)

        fun onClientEvent(input: ClientEvent)

        fun onSessionEvent(session: SessionEvent)
    }

    interface Session {
        fun open(featureId: String, packageName: String, requestId: String)
    }

    interface Environment

    interface Callback {
        fun onSuccess(data: Any?)

        fun onFailure(error: CaptureError)
    }

    interface Interactor {
        suspend fun process(first: String, second: String, third: String)
    }
}
