package io.unico.sdk.capture

/** Hands a video configuration to the listeners; null where there is none to send. */
interface DispatchVideoConfigUseCase {
    fun execute(videoConfig: VideoConfig?): Boolean?
}
