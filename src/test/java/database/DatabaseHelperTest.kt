package database

import android.content.ContentValues
import app.events.Event
import app.events.EventStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DatabaseHelperTest {
    private val helper = DatabaseHelper(RuntimeEnvironment.getApplication())

    private fun payloads(table: String): List<String> =
        helper.readableDatabase.rawQuery("SELECT payload FROM $table ORDER BY _id", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
        }

    @Test
    fun failedOperationGivesNullAndIsStoredInLogs() {
        assertNull(helper.runSafely<Int> { throw IllegalStateException("disk gone") })

        val logs = payloads("logs")
        assertEquals(1, logs.size)
        assertTrue(logs[0].contains("IllegalStateException: disk gone"))
    }

    @Test
    fun clearOldEventsKeepsOnlyEventsSinceYesterday() {
        val store = object : EventStore(helper, "executions") {}
        store.insertEvent(Event(payload = "today"))
        helper.writableDatabase.insert("executions", null, ContentValues().apply {
            put("payload", "last week")
            put("timestamp", "2000-01-01 10:00:00")
        })

        store.clearOldEvents()

        assertEquals(listOf("today"), payloads("executions"))
    }
}
