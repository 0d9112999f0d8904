package collectors

import android.content.Context
import android.util.Log
import app.events.Event
import app.events.EventStore
import database.DatabaseHelper
import perf.Logger

/**
 * Holds the collectors that the SDK's parts report to.
 */
class EventRegistry private constructor() {

    val reportCollector = ReportCollector()

    /**
     * Logs each failure and stores its stack trace in the "logs" table. A failure while storing
     * is reported again through DatabaseHelper.runSafely, so that report is only logged.
     */
    class ReportCollector {
        private val storing = ThreadLocal<Boolean>()

        fun recordError(context: Context, error: Throwable) {
            val trace = Log.getStackTraceString(error)
            Logger.e("SILENT_SDK", trace)
            if (storing.get() == true) return
            storing.set(true)
            try {
                LogStore(DatabaseHelper(context)).insertEvent(Event(payload = trace))
            } finally {
                storing.set(false)
            }
        }

        fun report(context: Context, error: Throwable) = recordError(context, error)
    }

    private class LogStore(dbHelper: DatabaseHelper) : EventStore(dbHelper, "logs")

    companion object {
        val instance = EventRegistry()
    }
}
