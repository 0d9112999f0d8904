package io.unico.sdk.capture

class SessionStoreImpl : SessionStore {
    private var session: AuthSession? = null
    private var token: String? = null
    private var key: String? = null

    override fun save(paramSession: AuthSession) {
        session = paramSession
    }

    override fun getSession(): AuthSession? = session

    override fun clear() {
        session = null
        token = null
        key = null
    }

    override fun saveToken(token: String) {
        this.token = token
    }

    override fun saveKey(key: String) {
        this.key = key
    }
}
