package io.unico.sdk.capture

/** Forwards named values to a [Recorder]. */
class Tracker(private val recorder: Recorder) {
    /** Passes the name and value on to the recorder. */
    fun track(name: String, value: Any): Unit = recorder.record(name, value)
}
