package io.unico.sdk.capture

/** The [isInPictureInPictureMode] that [PictureInPictureStateFactory] makes. */
class onLocalVoiceInteractionStopped : isInPictureInPictureMode
