package io.unico.internal

/** What a capture session does with its lossless frames; [DEFAULT] is the SDK's own. */
class LosslessFrameHandler private constructor() {
    companion object {
        @JvmField
        val DEFAULT = LosslessFrameHandler()
    }
}
