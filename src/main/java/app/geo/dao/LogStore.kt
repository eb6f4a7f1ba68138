/*
 * Stores beacon, contents and location log rows in an SQLite database through one shared instance,
 * and also holds a single pending user-agent string. Every database call runs through execute or
 * executeTransaction. These take the helper's lock, open the database, run a block and close it
 * again, so calls from different threads run one at a time. Insert methods build a model entry and
 * turn it into content values with the mapper objects. Load methods return the newest rows at or
 * before a threshold, up to a limit, and delete the surplus older matches in the same transaction;
 * delete methods remove rows by _id.
 */
package app.geo.dao

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.database.DatabaseHelper
import app.geo.model.BeaconLogEntry
import app.geo.model.ContentsLogEntry
import app.geo.model.LocationLogEntry
import app.geo.model.UserAgentLog
import app.geo.mapper.BeaconLogValues
import app.geo.mapper.ContentsLogValues
import app.geo.mapper.LocationLogValues
import app.beacon.model.BeaconEventType
import app.beacon.model.BeaconTargetType
import app.beacon.model.LogCategory
import java.util.Calendar

/**
 * The constructor is private, so the shared instance from getInstance is the only one, and
 * dbHelper and userAgent are shared by every caller.
 */
class LogStore private constructor() {
    private val dbHelper = DatabaseHelper.getInstance()
    /**
     * An empty string means nothing is pending; setUserAgent fills it and popUserAgentLogs hands
     * it out once and clears it.
     */
    private var userAgent = ""

    companion object InstanceHolder {
        @Volatile
        private var instance: LogStore? = null

        fun getInstance(): LogStore {
            // Double-checked locking: @Volatile makes a finished instance visible to other
            // threads, and the second null check inside synchronized stops two threads that both
            // saw null from each building an instance.
            return instance ?: synchronized(this) {
                instance ?: LogStore().also { instance = it }
            }
        }
    }

    /**
     * Runs block on a readable database while holding dbHelper.lock, so it cannot overlap any
     * other call in this class.
     */
    private inline fun execute(block: (SQLiteDatabase) -> Unit) {
        synchronized(dbHelper.lock) {
            var db: SQLiteDatabase? = null
            try {
                db = dbHelper.openHelper.readableDatabase
                block(db)
            } catch (e: Exception) {
                // Errors are swallowed; the message is never used.
                "execute exception: $e"
            }
            // The close comes after the catch, so it runs whether block succeeded or threw; if
            // opening the database threw, db is still null and nothing is closed.
            db?.close()
        }
    }

    /**
     * Runs block inside one transaction on a writable database, so all of its writes are committed
     * together or none are.
     */
    private inline fun executeTransaction(block: (SQLiteDatabase) -> Unit) {
        synchronized(dbHelper.lock) {
            var db: SQLiteDatabase? = null
            try {
                db = dbHelper.openHelper.writableDatabase
                db?.beginTransaction()
                block(db)
                // Success is marked only after block returns, so an exception thrown part way
                // through skips this line and endTransaction rolls back every write block made.
                db?.setTransactionSuccessful()
            } catch (e: Exception) {
                // Errors are swallowed; the transaction is left unsuccessful and rolled back.
                "executeTransaction exception: $e"
            } finally {
                // Ends the transaction on every path before the database is closed below;
                // endTransaction commits only if setTransactionSuccessful was reached.
                db?.endTransaction()
            }
            db?.close()
        }
    }

    /**
     * Returns at most one entry whatever the limit, as long as limit is positive; for example,
     * limit 10 with a pending value gives a one-element list and the next call gives an empty list
     * until setUserAgent is called again.
     */
    fun popUserAgentLogs(limit: Long): List<UserAgentLog> {
        val logs = mutableListOf<UserAgentLog>()

        if (limit <= 0) {
            return logs
        }

        if (userAgent != "") {
            logs.add(UserAgentLog(userAgent))
            userAgent = ""
        }
        return logs
    }

    /**
     * Inserts a contents log unless a row with the same contents, beacon, group, usergroup and
     * category has a detected_time in the last minute.
     */
    fun insertContentsLog(logCategory: LogCategory, contentsId: Long, beaconId: Long, groupId: Long, usergroupId: Long, detectedTime: Long, latitude: Double?, longitude: Double?, altitude: Double?, acch: Float?, acca: Float?, timelag: Long, batteryLevel: Float) {
        val dt = Calendar.getInstance()
        dt.add(Calendar.MINUTE, -1)
        // The cutoff is one minute before now, in seconds: if now is 1,700,000,060,000 ms, the
        // calendar gives 1,700,000,000,000 ms and threshold is 1,700,000,000.
        val threshold = dt.timeInMillis / 1000

        // Holding the lock across both the check and the insert stops another thread from
        // inserting the same row in between; JVM monitors are reentrant, so execute and
        // executeTransaction can take the same lock again inside.
        synchronized(dbHelper.lock) {
        var count = 0

        execute {
            val cursor = it.query(
                "ContentsLog",
                null,
                "contents_id = ? AND beacon_id = ? AND group_id = ? AND usergroup_id = ? AND log_category = ? AND detected_time >= ?",
                arrayOf(
                    contentsId.toString(),
                    beaconId.toString(),
                    groupId.toString(),
                    usergroupId.toString(),
                    logCategory.value.toString(),
                    threshold.toString()
                ),
                null,
                null,
                null
            )

            // If the query throws, execute swallows the error and count stays 0, so the insert
            // below still runs.
            count = cursor.count
            cursor.close()
        }

        // One matching row is enough to drop the new entry, so repeated detections within the
        // minute leave only the first row.
        if (count > 0) {
            return
        }

        executeTransaction { db ->
            val record = ContentsLogEntry(
                logCategory = logCategory.value,
                contentsId = contentsId,
                beaconId = beaconId,
                usergroupId = usergroupId,
                groupId = groupId,
                detectedTime = detectedTime,
                latitude = latitude,
                longitude = longitude,
                altitude = altitude,
                acch = acch,
                acca = acca,
                timelag = timelag,
                batteryLevel = batteryLevel
            )

            // insertOrThrow throws on a failed insert, and executeTransaction catches that and
            // rolls the transaction back, so callers get no error either way.
            db.insertOrThrow("ContentsLog", null, ContentsLogValues.toContentValues(record))
        }
        }
    }

    fun insertLocationLog(latitude: Double, longitude: Double, altitude: Double, acch: Float, acca: Float, date: Long, time: Long, debug: String) {
        // The event kind is always stored as 0 for rows written here.
        executeTransaction { db ->
            val record = LocationLogEntry(
                latitude = latitude,
                longitude = longitude,
                altitude = altitude,
                acch = acch,
                acca = acca,
                locationDate = date,
                localTime = time,
                eventKind = 0,
                debug = debug
            )

            db.insertOrThrow("LocationLog", null, LocationLogValues.toContentValues(record))
        }
    }

    /**
     * Beacon row keyed by beacon id, with address, group ids, wildcard id and distance; fields not
     * named here keep BeaconLogEntry's default values.
     */
    fun insertBeaconLog(
        targetBeaconFlg: BeaconTargetType,
        beaconEvent: BeaconEventType,
        detectedTime: Long,
        beaconId: Long,
        address: String,
        noticed: Int,
        latitude: Double?,
        longitude: Double?,
        altitude: Double?,
        acch: Float?,
        acca: Float?,
        timelag: Long,
        rssi: Int?,
        groupIds: String,
        wildcardBeaconId: Long,
        detectedDistance: Float,
    ) {
        executeTransaction { db ->
            val record = BeaconLogEntry(
                logKind = targetBeaconFlg.value,
                eventKind = beaconEvent.value,
                detectedTime = detectedTime,
                beaconId = beaconId,
                bdaddr = address,
                noticed = noticed,
                latitude = latitude,
                longitude = longitude,
                altitude = altitude,
                acch = acch,
                acca = acca,
                timelag = timelag,
                rssi = rssi,
                groupIds = groupIds,
                wildcardBeaconId = wildcardBeaconId,
                detectedDistance = detectedDistance)
            db.insertOrThrow("BeaconLog", null, BeaconLogValues.toContentValues(record))
        }
    }

    /**
     * Beacon row identified by uuid, major and minor instead of a beacon id; beaconId, noticed,
     * groupIds and wildcardBeaconId keep their defaults.
     */
    fun insertBeaconLog(
        targetBeaconFlg: BeaconTargetType,
        beaconEvent: BeaconEventType,
        detectedTime: Long,
        uuid: String,
        major: Int,
        minor: Int,
        address: String,
        latitude: Double?,
        longitude: Double?,
        altitude: Double?,
        acch: Float?,
        acca: Float?,
        timelag: Long,
        rssi: Int?,
        detectedDistance: Float,
    ) {
        executeTransaction { db ->
            val record = BeaconLogEntry(
                logKind = targetBeaconFlg.value,
                eventKind = beaconEvent.value,
                detectedTime = detectedTime,
                bdaddr = address,
                latitude = latitude,
                longitude = longitude,
                altitude = altitude,
                acch = acch,
                acca = acca,
                timelag = timelag,
                uuid = uuid,
                major = major,
                minor = minor,
                rssi = rssi,
                detectedDistance = detectedDistance)
            db.insertOrThrow("BeaconLog", null, BeaconLogValues.toContentValues(record))
        }
    }

    /**
     * Beacon row with a non-null location but no address, rssi or distance.
     */
    fun insertBeaconLog(
        targetBeaconFlag: BeaconTargetType,
        beaconEvent: BeaconEventType,
        detectedTime: Long,
        beaconId: Long,
        noticed: Int,
        latitude: Double,
        longitude: Double,
        altitude: Double,
        acch: Float,
        acca: Float,
        timelag: Long,
        groupIds: String
    ) {
        executeTransaction { db ->
            val record = BeaconLogEntry(
                logKind = targetBeaconFlag.value,
                eventKind = beaconEvent.value,
                detectedTime = detectedTime,
                beaconId = beaconId,
                noticed = noticed,
                latitude = latitude,
                longitude = longitude,
                altitude = altitude,
                acch = acch,
                acca = acca,
                timelag = timelag,
                groupIds = groupIds,
            )
            db.insertOrThrow("BeaconLog", null, BeaconLogValues.toContentValues(record))
        }
    }

    /**
     * Writes an error row that carries only the kind, the event, the time and the message in
     * debug; every location and beacon field keeps its default.
     */
    fun insertBeaconError(targetBeaconFlg: BeaconTargetType,
                          beaconEvent: BeaconEventType,
                          detectedTime: Long,
                          errorMessage: String) {
        executeTransaction { db ->
            val record = BeaconLogEntry(
                logKind = targetBeaconFlg.value,
                eventKind = beaconEvent.value,
                detectedTime = detectedTime,
                debug = errorMessage,
            )
            db.insertOrThrow("BeaconLog", null, BeaconLogValues.toContentValues(record))
        }
    }

    fun setUserAgent(useragent: String) {
        // Replaces any pending value that has not yet been popped.
        this.userAgent = useragent
    }

    /**
     * Reads BeaconLog rows with date_time at or before threshold, newest first, and returns the
     * first limit of them. The older matching rows are deleted within the same transaction.
     */
    fun loadBeaconLogs(threshold: Long, limit: Long): MutableList<BeaconLogEntry> {
        val logs = mutableListOf<BeaconLogEntry>()

        executeTransaction { db ->
            val cursor = db.rawQuery("SELECT * FROM BeaconLog WHERE date_time <= ? ORDER BY date_time DESC", arrayOf(threshold.toString()))

            var count = 0
            while (cursor.moveToNext()) {
                val log = readBeaconLog(cursor)

                // For example, limit 2 with five matching rows returns the two newest and deletes
                // the other three. A limit of 0 or less returns nothing and deletes every match.
                if (count < limit) {
                    logs.add(log)
                } else {
                    // Rows are deleted while the cursor is still being read. Because this happens
                    // inside the transaction, the deletes are committed together with the whole
                    // load or rolled back together if anything throws.
                    db.delete("BeaconLog", "_id = ?", arrayOf(log.id.toString()))
                }

                count++
            }

            cursor.close()
        }

        return logs
    }

    /**
     * Maps the cursor's current row to an entry; getColumnIndexOrThrow throws if a column is
     * missing. Only the location, accuracy and rssi columns are checked with isNull so they can
     * come back as null.
     */
    fun readBeaconLog(cursor: Cursor): BeaconLogEntry {
        return BeaconLogEntry(
            id = cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
            logKind = cursor.getInt(cursor.getColumnIndexOrThrow("log_kind")),
            eventKind = cursor.getInt(cursor.getColumnIndexOrThrow("event_kind")),
            detectedTime = cursor.getLong(cursor.getColumnIndexOrThrow("date_time")),
            beaconId = cursor.getLong(cursor.getColumnIndexOrThrow("beacon_id")),
            noticed = cursor.getInt(cursor.getColumnIndexOrThrow("noticed")),
            latitude = cursor.getColumnIndexOrThrow("latitude").let { if (cursor.isNull(it)) null else cursor.getDouble(it) },
            longitude = cursor.getColumnIndexOrThrow("longitude").let { if (cursor.isNull(it)) null else cursor.getDouble(it) },
            acch = cursor.getColumnIndexOrThrow("accuracy_horizontal").let { if (cursor.isNull(it)) null else cursor.getFloat(it) },
            acca = cursor.getColumnIndexOrThrow("accuracy_vertical").let { if (cursor.isNull(it)) null else cursor.getFloat(it) },
            timelag = cursor.getLong(cursor.getColumnIndexOrThrow("timelag")),
            uuid = cursor.getString(cursor.getColumnIndexOrThrow("uuid")),
            major = cursor.getInt(cursor.getColumnIndexOrThrow("major")),
            minor = cursor.getInt(cursor.getColumnIndexOrThrow("minor")),
            bdaddr = cursor.getString(cursor.getColumnIndexOrThrow("address")),
            altitude = cursor.getColumnIndexOrThrow("altitude").let { if (cursor.isNull(it)) null else cursor.getDouble(it) },
            timezone = cursor.getString(cursor.getColumnIndexOrThrow("timezone")),
            rssi = cursor.getColumnIndexOrThrow("rssi").let { if (cursor.isNull(it)) null else cursor.getInt(it) },
            groupIds = cursor.getString(cursor.getColumnIndexOrThrow("group_ids")),
            debug = cursor.getString(cursor.getColumnIndexOrThrow("debug")),
            wildcardBeaconId = cursor.getLong(cursor.getColumnIndexOrThrow("wildcard_beacon_id")),
            detectedDistance = cursor.getFloat(cursor.getColumnIndexOrThrow("detected_distance")),
        )
    }

    /**
     * All deletes share one transaction, so if one of them throws, none of the rows are removed.
     */
    fun deleteBeaconLogs(logs: List<BeaconLogEntry>) {
        executeTransaction { db ->
            logs.forEach {
                db.delete("BeaconLog", "_id = ?", arrayOf(it.id.toString()))
            }
        }
    }

    /**
     * Same load-and-trim as loadBeaconLogs for ContentsLog, ordered by detected_time: up to limit
     * newest rows at or before threshold are returned, and the older matches are deleted.
     */
    fun loadContentsLogs(threshold: Long, limit: Long): List<ContentsLogEntry> {
        val logs = mutableListOf<ContentsLogEntry>()

        executeTransaction { db ->
            val cursor = db.rawQuery("SELECT * FROM ContentsLog WHERE detected_time <= ? ORDER BY detected_time DESC", arrayOf(threshold.toString()))

            var count = 0
            while (cursor.moveToNext()) {
                val log = readContentsLog(cursor)

                if (count < limit) {
                    logs.add(log)
                } else {
                    db.delete("ContentsLog", "_id = ?", arrayOf(log.id.toString()))
                }

                count++
            }

            cursor.close()
        }

        return logs
    }

    /**
     * Only latitude, longitude, altitude and the two accuracy columns may come back null. The
     * other columns are read directly.
     */
    fun readContentsLog(cursor: Cursor): ContentsLogEntry {
        return ContentsLogEntry(
            id = cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
            logCategory = cursor.getInt(cursor.getColumnIndexOrThrow("log_category")),
            contentsId = cursor.getLong(cursor.getColumnIndexOrThrow("contents_id")),
            beaconId = cursor.getLong(cursor.getColumnIndexOrThrow("beacon_id")),
            usergroupId = cursor.getLong(cursor.getColumnIndexOrThrow("usergroup_id")),
            groupId = cursor.getLong(cursor.getColumnIndexOrThrow("group_id")),
            detectedTime = cursor.getLong(cursor.getColumnIndexOrThrow("detected_time")),
            timezone = cursor.getString(cursor.getColumnIndexOrThrow("timezone")),
            latitude = cursor.getColumnIndexOrThrow("latitude").let { if (cursor.isNull(it)) null else cursor.getDouble(it) },
            longitude = cursor.getColumnIndexOrThrow("longitude").let { if (cursor.isNull(it)) null else cursor.getDouble(it) },
            altitude = cursor.getColumnIndexOrThrow("altitude").let { if (cursor.isNull(it)) null else cursor.getDouble(it) },
            acch = cursor.getColumnIndexOrThrow("accuracy_horizontal").let { if (cursor.isNull(it)) null else cursor.getFloat(it) },
            acca = cursor.getColumnIndexOrThrow("accuracy_vertical").let { if (cursor.isNull(it)) null else cursor.getFloat(it) },
            timelag = cursor.getLong(cursor.getColumnIndexOrThrow("timelag")),
            batteryLevel = cursor.getFloat(cursor.getColumnIndexOrThrow("battery_level")),
        )
    }

    /**
     * Deletes the given entries by _id in one transaction, so either all of them are removed or
     * none are.
     */
    fun deleteContentsLogs(logs: List<ContentsLogEntry>) {
        executeTransaction { db ->
            logs.forEach {
                db.delete("ContentsLog", "_id = ?", arrayOf(it.id.toString()))
            }
        }
    }

    /**
     * Same load-and-trim for LocationLog, ordered by location_date; with limit 3 and four matches,
     * the three newest are returned and one row is deleted.
     */
    fun loadLocationLogs(threshold: Long, limit: Long): List<LocationLogEntry> {
        val logs = mutableListOf<LocationLogEntry>()

        executeTransaction { db ->
            val cursor = db.rawQuery("SELECT * FROM LocationLog WHERE location_date <= ? ORDER BY location_date DESC", arrayOf(threshold.toString()))

            var count = 0
            while (cursor.moveToNext()) {
                val log = readLocationLog(cursor)

                if (count < limit) {
                    logs.add(log)
                } else {
                    db.delete("LocationLog", "_id = ?", arrayOf(log.id.toString()))
                }

                count++
            }

            cursor.close()
        }

        return logs
    }

    /**
     * This table's accuracy columns are named acch and acca. Every value is read without a null
     * check, unlike the readers for the other two tables.
     */
    fun readLocationLog(cursor: Cursor): LocationLogEntry {
        return LocationLogEntry(
            id = cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
            eventKind = cursor.getInt(cursor.getColumnIndexOrThrow("event_kind")),
            latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")),
            longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")),
            altitude = cursor.getDouble(cursor.getColumnIndexOrThrow("altitude")),
            acch = cursor.getFloat(cursor.getColumnIndexOrThrow("acch")),
            acca = cursor.getFloat(cursor.getColumnIndexOrThrow("acca")),
            locationDate = cursor.getLong(cursor.getColumnIndexOrThrow("location_date")),
            localTime = cursor.getLong(cursor.getColumnIndexOrThrow("local_time")),
            timezone = cursor.getString(cursor.getColumnIndexOrThrow("timezone")),
            debug = cursor.getString(cursor.getColumnIndexOrThrow("debug")),
        )
    }

    /**
     * Deletes the given location entries by _id in one transaction, so a failure part way through
     * leaves every row in place.
     */
    fun deleteLocationLogs(logs: List<LocationLogEntry>) {
        executeTransaction { db ->
            logs.forEach {
                db.delete("LocationLog", "_id = ?", arrayOf(it.id.toString()))
            }
        }
    }
}
