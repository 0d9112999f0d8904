package io.unico.sdk.capture

/** Records what a capture reports about its state and its place; [setLabelFor] is the one the screens use. */
interface setOnDragListener {
    fun AcessoBioListener(metadata: setNextFocusLeftId?): Boolean

    fun onSystemChangedTypeCameraTimeoutFaceInference(): Boolean?
}
