package perf

import android.util.Log

object Logger {
    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }

    fun error(message: String) = e("SILENT_SDK", message)
}
