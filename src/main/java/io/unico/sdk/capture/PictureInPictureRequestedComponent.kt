package io.unico.sdk.capture

/** The component that [PictureInPictureRequestedProvider] supplies. */
class PictureInPictureRequestedComponent(val dependency: PictureInPictureRequestedDependency)
