package io.unico.internal

import android.os.Bundle
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.io.File

/** Shows the liveness SDK's event journal, opened from the liveness screen's debug panel. */
class DebugActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventLogger.flush(this)
        val journal = File(filesDir, EventLogger.JOURNAL)
        val text = TextView(this).apply {
            setTextIsSelectable(true)
            text = if (journal.exists()) journal.readText() else ""
        }
        setContentView(ScrollView(this).apply { addView(text) })
    }
}
