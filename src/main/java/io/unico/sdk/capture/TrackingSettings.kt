package io.unico.sdk.capture

/** Whether a capture event keeps the records of its metadata. No file turns it on, so it answers off. */
class TrackingSettings private constructor() {
    fun isEnabled(): Boolean = false

    companion object {
        @JvmField
        val INSTANCE = TrackingSettings()
    }
}
