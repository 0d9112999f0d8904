package io.unico.sdk.capture

/** The outcome of a search: its value, or the [onPanelClosed] that it failed with. */
sealed class onContextMenuClosed<out T> {
    class onErrorAcessoBio<out T>(private val value: T) : onContextMenuClosed<T>() {
        fun onSystemChangedTypeCameraTimeoutFaceInference(): T = value
    }

    class onSystemClosedCameraTimeoutSession<out T>(private val panel: onPanelClosed) : onContextMenuClosed<T>() {
        fun onSystemClosedCameraTimeoutSession(): onPanelClosed = panel
    }
}
