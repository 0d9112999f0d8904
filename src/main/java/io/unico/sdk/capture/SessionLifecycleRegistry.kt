package io.unico.sdk.capture

/** The lifecycles of the capture sessions that have started. */
object SessionLifecycleRegistry {
    private val started = mutableListOf<SessionLifecycle>()

    @Synchronized
    fun start(lifecycle: SessionLifecycle) {
        started.add(lifecycle)
    }
}
