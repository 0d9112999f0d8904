package io.unico.sdk.capture

/** The one session manager; it keeps the configuration that the session runs with. */
class SessionManager private constructor() {
    var config: SessionConfig? = null
        private set

    fun configure(config: SessionConfig) {
        this.config = config
    }

    companion object {
        @JvmStatic
        val instance = SessionManager()
    }
}
