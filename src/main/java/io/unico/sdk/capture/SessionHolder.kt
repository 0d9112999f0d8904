package io.unico.sdk.capture

class SessionHolder : SessionStore {
    private var session: CaptureSession? = null

    override fun current(): CaptureSession? = session
    override fun store(session: CaptureSession) {
        this.session = session
    }

    override fun clear() {
        session = null
    }
}
