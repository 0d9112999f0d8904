/*
 * Sends a non-null video config to every registered listener, together with the current path.
 */
package io.unico.sdk.capture

internal class DispatchVideoConfigUseCaseImpl(
    private val listenerRegistry: VideoListenerRegistry
) : DispatchVideoConfigUseCase {

    override fun execute(videoConfig: VideoConfig?): Boolean? {

        // Null input reaches no listener and returns null, not false.
        return videoConfig?.let { video ->
            listenerRegistry.listeners().forEach {
                it.onVideoConfig(
                    PathSource.current.path(),
                    video
                )
            }
            true
        }

    }

}
