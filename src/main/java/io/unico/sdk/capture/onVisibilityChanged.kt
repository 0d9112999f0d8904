package io.unico.sdk.capture

/** Told by [getAttributeResolutionStack] whether a sent request succeeded. */
interface onVisibilityChanged {
    fun unlockCanvasAndPost(succeeded: Boolean)
}
