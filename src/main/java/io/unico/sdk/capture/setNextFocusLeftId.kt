package io.unico.sdk.capture

/** What a capture reports to [setOnDragListener]: the capture's state and the event of its place. */
class setNextFocusLeftId(private val state: CaptureState?, private val event: setScrollContainer?) {
    fun onSystemClosedCameraTimeoutSession(): CaptureState? = state

    fun onSystemChangedTypeCameraTimeoutFaceInference(): setScrollContainer? = event
}
