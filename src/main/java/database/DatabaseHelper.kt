package database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import collectors.EventRegistry

class DatabaseHelper(val context: Context) : SQLiteOpenHelper(context, "SilentSDK.db", null, 1) {

    /**
     * Any Throwable, including Errors, is reported and becomes null, so a failure looks the same
     * as an operation that returns null.
     */
    fun <T> runSafely(operation: () -> T): T? = try {
        operation()
    } catch (t: Throwable) {
        EventRegistry.instance.reportCollector.recordError(context, t)
        null
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE executions (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                                       "payload TEXT," +
                                                       "timestamp DATETIME DEFAULT CURRENT_TIMESTAMP)")

        db.execSQL("CREATE TABLE logs (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "payload TEXT," +
                "timestamp DATETIME DEFAULT CURRENT_TIMESTAMP)")
    }

    /**
     * Upgrading drops every stored execution and log instead of migrating them, then rebuilds the
     * version 1 schema.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS executions")
        db.execSQL("DROP TABLE IF EXISTS logs")
        onCreate(db)
    }

    companion object {

    }
}
