package io.unico.sdk.capture

/** The component that [PictureInPictureModeProvider] supplies. */
class PictureInPictureModeComponent(val dependency: PictureInPictureModeDependency)
