package io.unico.internal

/** How a capture session optimises semi-planar frames; [DEFAULT] is the SDK's own. */
class SemiPlanarFrameHandler private constructor() {
    companion object {
        @JvmField
        val DEFAULT = SemiPlanarFrameHandler()
    }
}
