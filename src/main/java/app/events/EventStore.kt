/*
 * Writes events into a SQLite table chosen by the subclass and prunes old rows, running each
 * operation through runSafely. Each operation closes the database it opened.
 */
package app.events

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import database.DatabaseHelper

abstract class EventStore (protected val dbHelper: DatabaseHelper, protected val tableName: String) {

    open fun insertEvent(event: Event): Long {
        return dbHelper.runSafely({
            val db: SQLiteDatabase = dbHelper.writableDatabase
            val values = ContentValues().apply {
                put("payload", event.payload)
            }
            val result = db.insert(tableName, null, values)
            db.close()

            result
        }) ?: -1L
    }

    open fun clearOldEvents() {
        dbHelper.runSafely({
            val db: SQLiteDatabase = dbHelper.writableDatabase
            // date() has no time part, so text timestamps from yesterday that carry a time still
            // compare greater and are kept.
            val cutoffTimestamp: String = "date('now','-1 day')"

            // The cutoff is an SQLite expression, so it must be part of the clause to be evaluated
            db.delete(tableName, "timestamp <= $cutoffTimestamp", null)
            db.close()
        })
    }
}
