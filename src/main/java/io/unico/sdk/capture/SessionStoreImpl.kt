package io.unico.sdk.capture

class SessionStoreImpl : SessionStore {
    private var session: AuthSession? = null

    override fun save(paramSession: AuthSession) {
        session = paramSession
    }

    override fun getSession(): AuthSession? = session

    override fun clear() {
        session = null
    }
}
