package io.unico.sdk.capture

class SessionHolder {
    private var session: CaptureSession? = null

    fun current(): CaptureSession? = session
    fun store(session: CaptureSession) {
        this.session = session
    }

    fun clear() {
        session = null
    }

    companion object {
        /** The token of the session that the core's server granted, as the registered [SessionStore] keeps it. */
        @JvmStatic
        fun token(): String? = (ServiceLocator.resolve(SessionStore::class) as SessionStore?)?.getSession()?.token
    }
}
