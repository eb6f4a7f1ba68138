/*
 * Keeps the single row of the BbSettings table in step with an in-memory AgreementInfo cache, held
 * by one shared instance from getInstance. getBbSettings returns the cache when it is set.
 * Otherwise, under the helper's lock and inside a transaction, it reads the first row, or inserts
 * a default AgreementInfo when the table is empty. updateBbSettings first makes sure the cache is
 * loaded, then writes only the given fields to the row whose _id matches the cached id, changing
 * the cache at the same time.
 */
package app.geo.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.database.DatabaseHelper
import app.geo.model.AgreementInfo
import app.geo.mapper.BbSettingsMapper
import app.util.DebugLogger

class BbSettingsDao {
    /**
     * Its lock is held around every database access in this class, and each access opens the
     * writable database and closes it before the lock is released.
     */
    private val databaseHelper: DatabaseHelper = DatabaseHelper.getInstance()

    /**
     * Null until the first load succeeds; updateBbSettings also resets it to null when its
     * transaction fails, which forces a reload.
     */
    private var settingsCache: AgreementInfo? = null


    fun getBbSettings(): AgreementInfo {
        // Checked without taking the lock; only a cache miss takes the lock and touches the
        // database.
        if(settingsCache != null)
            return settingsCache!!

        synchronized(databaseHelper.lock) {
            var db: SQLiteDatabase? = null

            try {
                db = databaseHelper.get().writableDatabase
                db?.beginTransaction()

                // Because of limit 1, the loop below runs at most once, for the first row.
                val cursor = db.rawQuery("SELECT * from BbSettings limit 1", null)
                DebugLogger.debug.logInfo("BbSettingsDao", "getBbSettings count=${cursor.count}")
                try {
                    // decide if settings already exist
                    if (cursor.count > 0) {
                        while (cursor.moveToNext()) {
                            settingsCache = cursorToSettings(cursor)
                        }

                    } else {
                        // if settings table empty add default settings
                        settingsCache = AgreementInfo()
                        // settingsCache is assigned before this insert, so if the insert throws,
                        // the inner catch logs it and the default object is still cached and
                        // returned even though no row was written.
                        db.insertOrThrow("BbSettings", null, BbSettingsMapper.toContentValues(settingsCache!!))
                    }

                } catch (ex: Exception) {
                    DebugLogger.debug.logInfo("BbSettingsDao", "exception: $ex")
                }
                cursor.close()

                // Reached even after the inner catch has handled an exception, so the transaction
                // commits whatever work succeeded.
                db.setTransactionSuccessful()
            } catch (ex: Exception) {
                DebugLogger.debug.logInfo("BbSettingsDao", "executeTransaction exception: $ex")
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }

        // If the query or opening the database threw and nothing set the cache, this !! throws
        // NullPointerException to the caller.
        return settingsCache!!
    }

    /**
     * Reads each column by name, and getColumnIndexOrThrow throws IllegalArgumentException if a
     * column is missing. realmDataMigrated is stored as an integer, where 1 maps to true and any
     * other value to false.
     */
    fun cursorToSettings(cursor: Cursor): AgreementInfo {
        return AgreementInfo(
            cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
            cursor.getString(cursor.getColumnIndexOrThrow("apiKey")),
            cursor.getLong(cursor.getColumnIndexOrThrow("agreementTimeStamp")),
            cursor.getLong(cursor.getColumnIndexOrThrow("userId")),
            cursor.getString(cursor.getColumnIndexOrThrow("extra1")),
            cursor.getString(cursor.getColumnIndexOrThrow("extra2")),
            cursor.getInt(cursor.getColumnIndexOrThrow("realmDataMigrated")) == 1
        )

    }

    /**
     * A null parameter means leave that column unchanged. For example, updateBbSettings(userId =
     * 5) writes only userId = 5 to the cached row and the cache.
     */
    fun updateBbSettings(
        userId: Long? = null,
        apiKey: String? = null,
        agreementTimeStamp: Long? = null,
        extra1: String? = null,
        extra2: String? = null,
        realmDataMigrated: Boolean? = null
    ) {
        // initialize setting for first time when no settings exist
        if(settingsCache == null) {
            // when settings are null auto initializes them
            getBbSettings()
        }

        synchronized(databaseHelper.lock) {
            var db: SQLiteDatabase? = null
            try {
                // update only the fields that are not null
                db = databaseHelper.get().writableDatabase
                db?.beginTransaction()

                // If no field is given, or only an empty apiKey, values stays empty and update
                // throws IllegalArgumentException, which is caught, so nothing is committed.
                val values = ContentValues()
                if (userId != null) {
                    values.put("userId", userId)
                    // The cache changes while values are collected, before the update runs; if the
                    // transaction rolls back, the cache is cleared so the next read reloads the table.
                    settingsCache?.userId = userId
                }

                if (apiKey != null && apiKey.isNotEmpty()) {
                    values.put("apiKey", apiKey)
                    settingsCache?.apiKey = apiKey
                }

                if (agreementTimeStamp != null) {
                    values.put("agreementTimeStamp", agreementTimeStamp)
                    settingsCache?.agreementTimeStamp = agreementTimeStamp
                }

                if (extra1 != null) {
                    values.put("extra1", extra1)
                    settingsCache?.extra1 = extra1
                }

                if (extra2 != null) {
                    values.put("extra2", extra2)
                    settingsCache?.extra2 = extra2
                }

                if (realmDataMigrated != null) {
                    // SQLite stores a Boolean from ContentValues as 1 or 0, which matches the == 1
                    // test in cursorToSettings.
                    values.put("realmDataMigrated", realmDataMigrated)
                    settingsCache?.realmDataMigrated = realmDataMigrated
                }

                // update only one row in settings table with row id
                var count = db.update("BbSettings", values, "_id = ?", arrayOf(settingsCache!!.id.toString()))

                DebugLogger.debug.logInfo("BbSettingsDao", "values:$values")
                DebugLogger.debug.logInfo("BbSettingsDao", "Update count:$count")

                db.setTransactionSuccessful()
            } catch (ex: Exception) {
                settingsCache = null
                "executeTransaction exception: $ex"
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }
    }
    companion object {
        /**
         * Makes the write below visible to threads that read instance outside the synchronized
         * block.
         */
        @Volatile
        private var instance: BbSettingsDao? = null
        fun getInstance(): BbSettingsDao {
            // The fast path returns an existing instance without locking, and the check inside the
            // lock ensures only one BbSettingsDao is created.
            return instance ?: synchronized(this) {
                var inst = instance
                if (inst == null) {
                    inst = BbSettingsDao()
                    instance = inst
                }
                inst
            }
        }

    }
}
