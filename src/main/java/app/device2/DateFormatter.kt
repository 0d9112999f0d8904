/*
 * Formats epoch-millisecond timestamps as US-locale date strings with milliseconds, using a new
 * formatter on each call.
 */
package app.device2

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateFormatter {
    val locale = Locale.US

    fun formatTimestamp(timestamp: Long): String {
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", locale).format(Date(timestamp))
    }
}
