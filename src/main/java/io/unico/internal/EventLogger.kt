package io.unico.internal

import android.content.Context
import android.util.Log
import java.io.File
import java.util.UUID

/**
 * Journals the liveness SDK's events and log lines for this session; [flush] appends what was
 * collected to the journal file in the app's files folder.
 */
object EventLogger {
    const val JOURNAL = "oz_events.log"
    private var sessionId: String = UUID.randomUUID().toString()
    private var traceId: String? = null
    private val pending = mutableListOf<String>()

    @JvmStatic
    fun currentSessionId(): String = sessionId

    @JvmStatic
    fun setSessionId(id: String) {
        sessionId = id
    }

    @JvmStatic
    fun setTraceId(id: String?) {
        traceId = id
    }

    @JvmStatic
    fun log(tag: String, message: String) {
        Log.d(tag, message)
        record(mapOf("tag" to tag, "message" to message))
    }

    /** Keyed entry point: selector 0 journals an event (event, details, time, ...). */
    @JvmStatic
    fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? {
        if (first + second != 0) throw IllegalArgumentException("No target ${first + second}")
        val event = args[0] as AnalyticsEvent
        val time = args[2] as? Long ?: System.currentTimeMillis()
        record(mapOf("event" to event.name, "details" to args[1], "time" to time))
        return null
    }

    /** Journals a failed call to the server with the error's text. */
    @JvmStatic
    fun reportFailure(message: String?, failure: AnalyticsEvent.Record.Failure) {
        record(mapOf("failure" to failure, "message" to message))
    }

    /** Journals an error's text. */
    @JvmStatic
    fun record(error: String) {
        record(mapOf("error" to error))
    }

    private fun record(entry: Map<String, Any?>) {
        val line = GsonProvider.gson().toJson(entry + mapOf("session" to sessionId, "trace" to traceId))
        synchronized(pending) { pending += line }
    }

    @JvmStatic
    fun flush(context: Context) {
        val lines = synchronized(pending) { pending.toList().also { pending.clear() } }
        if (lines.isNotEmpty()) {
            File(context.filesDir, JOURNAL).appendText(lines.joinToString("\n", postfix = "\n"))
        }
    }
}
