package io.unico.sdk.capture

/** The listeners that [DispatchVideoConfigUseCaseImpl] hands a session's video configuration to. */
interface VideoListenerRegistry {
    fun listeners(): Collection<Listener>

    fun interface Listener {
        fun onVideoConfig(path: String, config: VideoConfig)
    }
}
