package io.unico.sdk.capture

/** What [KeyboardShortcutsFactory] builds from the registered picture-in-picture parts. */
class requestShowKeyboardShortcuts(
    private val pictureInPictureParams: setPictureInPictureParams,
    private val dockBigOverlays: setShouldDockBigOverlays,
    private val pictureInPictureRequested: onPictureInPictureRequested,
    private val pictureInPictureUiStateChanged: onPictureInPictureUiStateChanged,
    private val pictureInPictureMode: enterPictureInPictureMode,
    private val maxPictureInPictureActions: getMaxNumPictureInPictureActions,
)
