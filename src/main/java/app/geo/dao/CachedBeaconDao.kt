/*
 * Reads and writes rows of the CachedBeacon table, where each row records a detected beacon's
 * identity, its last position, its signal strength and when it was last seen. Every method takes
 * helper.lock, opens a database from helper.openHelper, works on it and then closes it, so calls
 * from different threads run one at a time. The write methods first find the target row with
 * getBeaconById or getBeacon, change the entity, then rewrite the whole row by _id from
 * BeaconMapper.toContentValues. Exceptions raised while querying or writing are caught inside each
 * method, so callers see an empty list, null or an unchanged table instead.
 */
package app.geo.dao

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.config.AppConfig
import app.database.DatabaseHelper
import app.geo.model.BeaconEntity
import app.geo.mapper.BeaconMapper
import app.util.DebugLogger
import app.util.LibraryUtil

/**
 * The constructor is private, so instances come only from getInstance.
 */
class CachedBeaconDao private constructor() {
    /**
     * This helper is shared with the other DAOs; its lock object serializes database access, and
     * its openHelper supplies the database handles.
     */
    private val helper: DatabaseHelper = DatabaseHelper.getInstance()

    companion object {
        private const val TAG = "CachedBeaconDao"
        // @Volatile makes a write to uniqueInstance by one thread visible to threads that read it
        // outside the synchronized block.
        @Volatile
        private var uniqueInstance: CachedBeaconDao? = null
        // This is double-checked locking. The outer null test skips locking once the instance
        // exists, and the inner test stops two threads that both saw null from each creating one.
        fun getInstance(): CachedBeaconDao {
            if (uniqueInstance == null) {
                synchronized(this) {
                    if (uniqueInstance == null) {
                        uniqueInstance = CachedBeaconDao()
                    }
                }
            }
            return uniqueInstance!!
        }
    }

    /**
     * Removes the row whose row key _id matches, not beacon_id, which unknown beacons all share
     * as 0. With no match, the count logged is 0 and nothing changes.
     */
    fun deleteByRowId(id: Long) {
        synchronized(helper.lock) {
            var db: SQLiteDatabase? = null
            try {
                db = helper.openHelper.writableDatabase
                // endTransaction commits only if setTransactionSuccessful was reached first. If an
                // exception is thrown before that point, endTransaction rolls the delete back.
                db?.beginTransaction()
                val count = db.delete("CachedBeacon",
                                      "_id = ?",
                                      arrayOf(id.toString())
                            )
                DebugLogger.debug.log(TAG, "Delete count:$count")
                db.setTransactionSuccessful()
            } catch (e: Exception) {
                DebugLogger.debug.log(TAG, "executeTransaction exception: $e")
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }
    }

    /**
     * The table is scanned on every read, and rows are mapped one by one. If an exception stops
     * the loop partway, the rows already read are still returned.
     */
    val allBeacons: List<BeaconEntity>
        get() {
            val entities = ArrayList<BeaconEntity>()
            synchronized(helper.lock) {
                var db: SQLiteDatabase? = null

                var cursor: Cursor
                try {
                    db = helper.openHelper.readableDatabase
                    cursor = db.rawQuery("SELECT * from CachedBeacon", null)
                    DebugLogger.debug
                               .log(TAG, "getAllCachedBeacon count=" + cursor.count)
                    while (cursor.moveToNext()) {
                        entities.add(cursorToEntity(cursor))
                    }
                    cursor.close()
                } catch (e: Exception) {
                    "execute exception: $e"
                }
                db?.close()
            }
            return entities
        }

    /**
     * Returns every row matching uuid, major and minor, whatever its address. The list is empty
     * when nothing matches or the query throws. The ints are passed as strings because
     * selectionArgs takes only strings.
     */
    fun getBeacons(uuid: String, major: Int, minor: Int): List<BeaconEntity> {
        val entities = ArrayList<BeaconEntity>()
        synchronized(helper.lock) {
            var db: SQLiteDatabase? = null
            var cursor: Cursor
            try {
                db = helper.openHelper.readableDatabase
                cursor = db.query(
                        "CachedBeacon",
                        null,
                        "uuid=? AND major=? AND minor=?",
                        arrayOf(uuid, major.toString(), minor.toString()),
                        null,
                        null,
                        null,
                        null
                )
                while (cursor.moveToNext()) {
                    entities.add(cursorToEntity(cursor))
                }
                cursor.close()
            } catch (e: Exception) {
                "execute exception: $e"
            }
            db?.close()
        }
        return entities
    }

    /**
     * Looks up by beacon_id, not by the _id row key. If several rows share that beacon_id, only
     * the first row the cursor yields is used. Returns null when no row matches or the query
     * throws.
     */
    fun getBeaconById(beaconId: Long): BeaconEntity? {
        var entity: BeaconEntity? = null
        synchronized(helper.lock) {
            var db: SQLiteDatabase? = null
            var cursor: Cursor
            try {
                db = helper.openHelper.readableDatabase
                cursor = db.rawQuery(
                        "SELECT * from CachedBeacon WHERE beacon_id = ?",
                        arrayOf(beaconId.toString()))
                val count: Int = cursor.getCount()
                // moveToFirst is called only when the count is above zero, so an empty result
                // never reaches cursorToEntity.
                if (count > 0) {
                    cursor.moveToFirst()
                    entity = cursorToEntity(cursor)
                }
                cursor.close()
            } catch (e: Exception) {
                DebugLogger.debug.log(TAG, "execute exception: $e")
            }
            db?.close()
        }
        return entity
    }

    /**
     * All four identity fields must match. When duplicates exist, the first row the cursor yields
     * is returned. Returns null when nothing matches or the query fails.
     */
    fun getBeacon(uuid: String, major: Int, minor: Int, address: String): BeaconEntity? {
        var entity: BeaconEntity? = null
        synchronized(helper.lock) {
            var db: SQLiteDatabase? = null
            var count: Int
            var cursor: Cursor
            try {
                db = helper.openHelper.readableDatabase
                cursor = db.query(
                        "CachedBeacon",
                        null,
                        "uuid=? AND major=? AND minor=? AND address=?",
                        arrayOf(uuid, major.toString(), minor.toString(), address),
                        null,
                        null,
                        null,
                        null
                )
                count = cursor.getCount()
                if (count > 0) {
                    cursor.moveToFirst()
                    entity = cursorToEntity(cursor)
                }
                cursor.close()
            } catch (e: Exception) {
                DebugLogger.debug.log(TAG, "execute exception: $e")
            }
            db?.close()
        }
        return entity
    }

    /**
     * Builds an entity from the cursor's current row. Columns are resolved by name, so a missing
     * column throws IllegalArgumentException, which the try block of every caller catches. The
     * argument order must follow the BeaconEntity constructor.
     */
    private fun cursorToEntity(cursor: Cursor): BeaconEntity {
        return BeaconEntity(
                cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
                cursor.getString(cursor.getColumnIndexOrThrow("uuid")),
                cursor.getInt(cursor.getColumnIndexOrThrow("major")),
                cursor.getInt(cursor.getColumnIndexOrThrow("minor")),
                cursor.getString(cursor.getColumnIndexOrThrow("address")),
                cursor.getLong(cursor.getColumnIndexOrThrow("last_detected")),
                cursor.getInt(cursor.getColumnIndexOrThrow("rssi")),
                cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")),
                cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")),
                cursor.getDouble(cursor.getColumnIndexOrThrow("altitude")),
                cursor.getFloat(cursor.getColumnIndexOrThrow("accuracy")),
                cursor.getFloat(cursor.getColumnIndexOrThrow("vertical_accuracy")),
                cursor.getLong(cursor.getColumnIndexOrThrow("timelag")),
                cursor.getFloat(cursor.getColumnIndexOrThrow("detected_distance")),
                cursor.getLong(cursor.getColumnIndexOrThrow("beacon_id"))
        )
    }

    /**
     * Insert-or-update. A positive beaconId is looked up by beacon_id. Zero or negative falls back
     * to uuid, major, minor and address. The lookup runs under the same lock as the write
     * below.
     */
    fun saveBeacon(beaconId: Long,
                   uuid: String, major: Int, minor: Int, address: String, rssi: Int,
                   lat: Double, lng: Double, altitude: Double,
                   accuracy: Float, verticalAccuracy: Float, timelag: Long, detectedDistance: Float) {
        var beaconEntity: BeaconEntity?
        synchronized(helper.lock) {
            // getBeaconById and getBeacon take helper.lock again. This works because a JVM monitor
            // can be re-entered by the thread that already holds it.
            if (beaconId > 0) {
                beaconEntity = getBeaconById(beaconId)
            } else {
                beaconEntity = getBeacon(uuid, major, minor, address)
            }
            var db: SQLiteDatabase? = null
            try {
                db = helper.openHelper.writableDatabase
                db?.beginTransaction()
                // On the update path, address and beaconId keep their stored values. For example,
                // if beaconId 7 matches a row whose address is A and the call passes address B,
                // the row keeps A.
                if (beaconEntity != null) {
                    beaconEntity.uuid = uuid
                    beaconEntity.major = major
                    beaconEntity.minor = minor
                    beaconEntity.rssi = rssi
                    beaconEntity.lastDetected = System.currentTimeMillis()
                    beaconEntity.latitude = lat
                    beaconEntity.longitude = lng
                    beaconEntity.altitude = altitude
                    beaconEntity.accuracy = accuracy
                    beaconEntity.verticalAccuracy = verticalAccuracy
                    beaconEntity.timelag = timelag
                    beaconEntity.detectedDistance = detectedDistance
                    // The whole row is rewritten by its _id, so only the row the lookup returned
                    // changes, even when other rows share the same beacon_id.
                    val count = db.update(
                                        "CachedBeacon",
                                        BeaconMapper.toContentValues(beaconEntity),
                                        "_id = ?",
                                        arrayOf(beaconEntity.id.toString())
                                )
                    DebugLogger.debug.log(TAG, "Update count:$count")
                } else {
                    // On the insert path, the new row stores beaconId exactly as passed. When the
                    // lookup went by identity fields, that value is 0 or negative. The entity's id
                    // is not set here.
                    beaconEntity = BeaconEntity()
                    beaconEntity.beaconId = beaconId
                    beaconEntity.uuid = uuid
                    beaconEntity.major = major
                    beaconEntity.minor = minor
                    beaconEntity.address = address
                    beaconEntity.rssi = rssi
                    beaconEntity.lastDetected = System.currentTimeMillis()
                    beaconEntity.latitude = lat
                    beaconEntity.longitude = lng
                    beaconEntity.altitude = altitude
                    beaconEntity.accuracy = accuracy
                    beaconEntity.verticalAccuracy = verticalAccuracy
                    beaconEntity.timelag = timelag
                    beaconEntity.detectedDistance = detectedDistance
                    // insertOrThrow throws on a constraint failure instead of returning -1. The
                    // catch below then logs it, and endTransaction rolls the insert back.
                    db.insertOrThrow(
                                "CachedBeacon",
                                null,
                                BeaconMapper.toContentValues(beaconEntity)
                        )
                }
                db?.setTransactionSuccessful()
            } catch (e: Exception) {
                DebugLogger.debug.log(TAG, "executeTransaction exception: $e")
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }
    }

    /**
     * Sets beaconId on one cached row. With a known address, the row is the one matching all four
     * identity fields. With an unknown address, it is the nearest of the rows that share uuid,
     * major and minor. If no row is found, nothing is written.
     */
    fun updateNearestBeacon(beaconId: Long,
                            findUuid: String, major: Int, minor: Int, findAddress: String, lat: Double,
                            lng: Double) {
        var beaconEntity: BeaconEntity? = null
        if (findAddress != AppConfig.unknownValue) {
            beaconEntity = getBeacon(findUuid, major, minor, findAddress)
        } else {
            // Unknown address: pick the cached candidate closest to the given position
            val candidates = getBeacons(findUuid, major, minor)
            // Starting from Double.MAX_VALUE, the first candidate with both coordinates always
            // becomes the pick. If candidates lie 120 and 40 metres away, the second replaces the
            // first. Because the test is strict, a tie keeps the earlier candidate.
            var nearestDistance: Double = Double.MAX_VALUE
            for (entity in candidates) {
                // Candidates missing latitude or longitude are skipped. If none has both,
                // beaconEntity stays null and the write below does nothing.
                val entityLat = entity.latitude ?: continue
                val entityLng = entity.longitude ?: continue
                val distance = LibraryUtil.getHaversineDistance(lat, lng, entityLat, entityLng)
                if (distance < nearestDistance) {
                    nearestDistance = distance
                    beaconEntity = entity
                }
            }
        }
        synchronized(helper.lock) {
            var db: SQLiteDatabase? = null
            try {
                db = helper.openHelper.writableDatabase
                db?.beginTransaction()
                if (beaconEntity != null) {
                    // Only beaconId changes on the entity. Every other column is written back
                    // exactly as it was read.
                    beaconEntity.beaconId = beaconId

                    val count = db.update(
                                        "CachedBeacon",
                                        BeaconMapper.toContentValues(beaconEntity),
                                        "_id = ?",
                                        arrayOf(beaconEntity.id.toString())
                                )
                    DebugLogger.debug.log(TAG, "Update count:$count")
                }
                // This line is reached even when no row was updated, so the transaction then
                // commits with no changes.
                db?.setTransactionSuccessful()
            } catch (e: Exception) {
                "executeTransaction exception: $e"
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }
    }

    /**
     * Refreshes lastDetected on the row found by beacon_id. An unmatched id leaves the table
     * unchanged. The lookup completes before this method takes helper.lock.
     */
    fun touchBeaconById(beaconId: Long) {
        val beaconEntity = getBeaconById(beaconId)
        synchronized(helper.lock) {
            var db: SQLiteDatabase? = null
            try {
                db = helper.openHelper.writableDatabase
                db?.beginTransaction()
                if (beaconEntity != null) {
                    beaconEntity.lastDetected = System.currentTimeMillis()
                    val count = db.update(
                                        "CachedBeacon",
                                        BeaconMapper.toContentValues(beaconEntity),
                                        "_id = ?",
                                        arrayOf(beaconEntity.id.toString())
                                )
                    DebugLogger.debug.log(TAG, "Update count:$count")
                }
                db?.setTransactionSuccessful()
            } catch (e: Exception) {
                "executeTransaction exception: $e"
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }
    }

    /**
     * Works like touchBeaconById, except the row is found by uuid, major, minor and address.
     */
    fun touchBeacon(uuid: String, major: Int, minor: Int, address: String) {
        val beaconEntity = getBeacon(uuid, major, minor, address)
        synchronized(helper.lock) {
            var db: SQLiteDatabase? = null
            try {
                db = helper.openHelper.writableDatabase
                db?.beginTransaction()
                if (beaconEntity != null) {
                    beaconEntity.lastDetected = System.currentTimeMillis()
                    val count = db.update(
                                        "CachedBeacon",
                                        BeaconMapper.toContentValues(beaconEntity),
                                        "_id = ?",
                                        arrayOf(beaconEntity.id.toString())
                                )
                    DebugLogger.debug.log(TAG, "Update count:$count")
                }
                db?.setTransactionSuccessful()
            } catch (e: Exception) {
                "executeTransaction exception: $e"
            } finally {
                db?.endTransaction()
            }
            db?.close()
        }
    }
}
