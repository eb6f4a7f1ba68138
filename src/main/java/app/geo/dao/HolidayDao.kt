/*
 * Keeps the Holiday table of date strings. It answers whether a given date is listed, and it
 * replaces the whole list in one transaction. Both methods run under the shared DatabaseHelper
 * lock, open a database from its openHelper and close it afterwards. A single instance comes from
 * getInstance.
 */
package app.geo.dao

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import app.database.DatabaseHelper
import app.geo.model.HolidayEntity
import app.geo.mapper.HolidayMapper

class HolidayDao private constructor() {
    private val helper: DatabaseHelper

    init {
        helper = DatabaseHelper.getInstance()
    }

    /**
     * The match is exact string equality on the date column, so the caller's date format must
     * match what replaceHolidays stored. Also returns false when the query throws.
     */
    fun isHoliday(date: String): Boolean {
        var result = false
        synchronized(helper.lock) {
            var db: SQLiteDatabase? = null
            var cursor: Cursor
            try {
                db = helper.openHelper.readableDatabase
                cursor = db.rawQuery(
                        "SELECT * FROM Holiday WHERE date = ?",
                        arrayOf(date))
                val count = cursor.getCount()
                if (count > 0) {
                    result = true
                }
                cursor.close()
            } catch (e: Exception) {
                Log.e("HolidayDao", "execute exception: $e", e)
            }
            db?.close()
        }
        return result
    }

    /**
     * The delete and the inserts share one transaction. If any insert throws, endTransaction rolls
     * back the delete too, and the previous dates remain. A null or empty list leaves the table
     * empty.
     */
    fun replaceHolidays(holidays: List<String>?) {
        synchronized(helper.lock) {
            var db: SQLiteDatabase? = null
            try {
                db = helper.openHelper.writableDatabase
                db?.beginTransaction()
                db.execSQL("DELETE FROM Holiday")
                if (holidays != null) {
                    for (holiday in holidays) {
                        db.insertOrThrow("Holiday",
                                         null,
                                         HolidayMapper.toContentValues(HolidayEntity(holiday))
                                )
                    }
                }
                db.setTransactionSuccessful()
            } catch (e: Exception) {
                Log.e("HolidayDao", "executeTransaction exception: $e", e)
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }
    }

    companion object {
        @Volatile
        private var uniqueInstance: HolidayDao? = null
        fun getInstance(): HolidayDao {
            if (uniqueInstance == null) {
                synchronized(this) {
                    if (uniqueInstance == null) {
                        uniqueInstance = HolidayDao()
                    }
                }
            }
            return uniqueInstance!!
        }
    }
}
