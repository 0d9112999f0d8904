package io.unico.sdk.capture

/** Made by [onProvideKeyboardShortcuts10] from the registered [onPictureInPictureModeChanged]. */
class onPictureInPictureUiStateChanged(private val changed: onPictureInPictureModeChanged)
