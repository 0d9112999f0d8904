/*
 * Each invoke returns the result of onLocalVoiceInteractionStopped as isInPictureInPictureMode.
 */
package io.unico.sdk.capture

internal object PictureInPictureStateFactory : () -> isInPictureInPictureMode {
    override fun invoke(): isInPictureInPictureMode = onLocalVoiceInteractionStopped()
}
