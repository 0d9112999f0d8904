package io.unico.sdk.capture

/** The registered dependency that [onProvideKeyboardShortcuts10] hands to an [onPictureInPictureUiStateChanged]. */
interface onPictureInPictureModeChanged
