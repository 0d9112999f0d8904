package io.unico.sdk.capture

/**
 * Passes a boolean flag on to its [FlagTarget].
 */
class FlagSetter (private val host: FlagTarget) {
    /**
     * Nothing is kept here; each call goes straight to the host.
     */
    fun setFlag(visible: Boolean) {
        host.setFlag(visible)
    }
}
