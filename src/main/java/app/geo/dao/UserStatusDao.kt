/*
 * Keeps the single row of the UserStatus SQLite table together with an in-memory copy of it,
 * behind one shared instance. getUserStatus reads the first row, or inserts a default row when the
 * table is empty, and caches the result. Later calls return that cached object without touching
 * the database. updateUserStatus writes each non-null argument both into the cached object and
 * into an UPDATE keyed by the cached row's id. All database work runs under dbManager.lock inside
 * a transaction, and exceptions are logged rather than rethrown.
 */
package app.geo.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.location.Location
import app.database.DatabaseHelper
import app.geo.model.UserStatus
import app.geo.model.ApiKeyStatus
import app.geo.mapper.UserStatusTable
import app.util.DebugLogger

/**
 * The constructor is private, so the only instance comes from getInstance and every caller shares
 * the same cache.
 */
class UserStatusDao private constructor() {

    /** DB Manager */
    private val dbManager: DatabaseHelper

    /** キャッシュしたステータス */
    private var cachedStatus: UserStatus? = null

    /**
     * The helper is looked up once, and its lock serializes the reads and writes in this class.
     */
    init {
        dbManager = DatabaseHelper.getInstance()
    }

    /**
     * ユーザー状態のレコードを取得する
     * @return ユーザー状態
     */
    fun getUserStatus(): UserStatus {
        // Once a status is cached it is returned without the lock. Every caller therefore receives
        // the same object that updateUserStatus later mutates in place.
        cachedStatus?.let { return it }
        synchronized(dbManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                // A writable database is opened even for reading, because the empty-table branch
                // inserts a row.
                db = dbManager.openHelper.writableDatabase
                db.beginTransaction()
                // Only the first row is used; if the table held several rows, the others would be
                // ignored.
                val cursor = db.rawQuery("SELECT * from UserStatus limit 1", null)
                DebugLogger.debug.logInfo(TAG, "getUserStatus count=" + cursor.getCount())
                try {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst()
                        this.cachedStatus = readUserStatus(cursor)
                    } else {
                        // レコードが無ければ初期値で作成する
                        val defaultStatus = UserStatus()
                        // The cache is assigned before insertOrThrow, so the default object is
                        // still cached and returned even if the insert fails.
                        cachedStatus = defaultStatus
                        db.insertOrThrow("UserStatus", null, UserStatusTable.toContentValues(defaultStatus))
                    }
                } catch (e: Exception) {
                    DebugLogger.debug.logInfo(TAG, "exception: $e")
                }
                cursor.close()
                // endTransaction in the finally block commits only when this call has been
                // reached; otherwise it rolls back.
                db.setTransactionSuccessful()
            } catch (e: Exception) {
                val msg = "executeTransaction exception: $e"
                DebugLogger.debug.logInfo(TAG, msg)
            } finally {
                db?.endTransaction()
            }
            // Closing happens after endTransaction, because the transaction must be finished
            // before the connection is released.
            db?.close()
        }
        // If nothing was cached, for example because opening the database or rawQuery threw, this
        // throws NullPointerException.
        return this.cachedStatus!!
    }

    /**
     * Calling this early does the first read or insert, so later getUserStatus calls hit the
     * cache.
     */
    fun preload() {
        getUserStatus()
    }

    /**
     * ユーザー状態のレコードを更新する
     * nullの項目は更新しない
     */
	fun updateUserStatus(
		locationDistanceThreshold  : Double? = null,
		maskBeaconId   : Int? = null,
		maskRssi   : Int? = null,
		locationDigits : Int? = null,
		attributeParams    : String? = null,
		userStatus    : Int? = null,
		lastCheckUserStatusTime  : Long? = null,
		lastGeofenceStartTime  : Long? = null,
		location: Location? = null,
		lastLocationRequestTime  : Long? = null,
		apiKeyStatus: ApiKeyStatus? = null,
        lastSdkVersion: String? = null,
		beaconUpdateLon   : Double? = null,
		beaconUpdateLat	  : Double? = null,
		lastBeaconListUpdateTime   : Long? = null,
		sendlogErrorCount : Int? = null,
		lastSendLogsTime	: Long? = null,
		lastScanStartTime : Long? = null,
		appsetId : String? = null,
		changedExtra : Boolean? = null,
		downloadgroupsExpires : Long? = null,
        contentSendLimitExpires : Int? = null
	){
		// Ensures a cached row exists, because its id is the UPDATE key below.
		if (cachedStatus == null) {
			getUserStatus()
		}
		synchronized(dbManager.lock) {
			var db: SQLiteDatabase? = null
			try {
				db = dbManager.openHelper.writableDatabase
				db.beginTransaction()
				val cv = ContentValues()
				// Only positive thresholds are stored. For example, 0.0 or -5.0 is ignored like
				// null, while 50.0 is written and cached.
				if ((locationDistanceThreshold != null) && (locationDistanceThreshold > 0)) {
					cv.put("location_distance_threshold", locationDistanceThreshold)
					cachedStatus?.locationDistanceThreshold = locationDistanceThreshold
				}
				if (maskBeaconId != null) {
					cv.put("mask_beacon_id", maskBeaconId)
					cachedStatus?.maskBeaconId = maskBeaconId
				}
				if (maskRssi != null) {
					cv.put("mask_rssi", maskRssi)
					cachedStatus?.maskRssi = maskRssi
				}
				if (locationDigits != null) {
					cv.put("location_digits", locationDigits)
					cachedStatus?.locationDigits = locationDigits
				}
				if (attributeParams != null) {
					cv.put("attribute_params", attributeParams)
					cachedStatus?.attributeParams = attributeParams
				}
				if (userStatus != null) {
					cv.put("user_status", userStatus)
					cachedStatus?.userStatus = userStatus
				}
				if (lastCheckUserStatusTime != null) {
					cv.put("last_check_user_status_time", lastCheckUserStatusTime)
					cachedStatus?.lastCheckUserStatusTime = lastCheckUserStatusTime
				}
				if (lastGeofenceStartTime != null) {
					cv.put("last_geofence_start_time", lastGeofenceStartTime)
					cachedStatus?.lastGeofenceStartTime = lastGeofenceStartTime
				}
				// One Location fills six columns at once: longitude, latitude, altitude, accuracy,
				// fix time and vertical accuracy.
				if (location != null) {
					val lon = location.longitude
					val lat = location.latitude
					val alt = location.altitude
					val accuracy = location.accuracy
					val locationTime = location.time
					cv.put("last_lon", lon)
					cv.put("last_lat", lat)
					cv.put("last_alt", alt)
					cv.put("last_accuracy", accuracy)
					cv.put("location_time", locationTime)
                    cachedStatus?.lastLon = lon
                    cachedStatus?.lastLat = lat
                    cachedStatus?.lastAlt = alt
                    cachedStatus?.lastAccuracy = accuracy
                    cachedStatus?.locationTime = locationTime
					val verticalAccuracyMeters = location.verticalAccuracyMeters
					cv.put("last_verticalAccuracy", verticalAccuracyMeters)
					cachedStatus?.lastVerticalAccuracy = verticalAccuracyMeters
				}
				if (lastLocationRequestTime != null) {
					cv.put("last_location_request_time", lastLocationRequestTime)
					cachedStatus?.lastLocationRequestTime = lastLocationRequestTime
				}
				// The enum's code is stored, not the enum itself; readUserStatus reads it back as
				// a plain Int.
				if (apiKeyStatus != null) {
					cv.put("apikey_authorized", apiKeyStatus.code)
					cachedStatus?.apikeyAuthorized = apiKeyStatus.code
				}
				if (lastSdkVersion != null) {
					cv.put("last_sdk_version", lastSdkVersion)
					cachedStatus?.lastSdkVersion = lastSdkVersion.toString()
				}
				if (beaconUpdateLon != null) {
					cv.put("beacon_update_lon", beaconUpdateLon)
					cachedStatus?.beaconUpdateLon = beaconUpdateLon
				}
				if (beaconUpdateLat != null) {
					cv.put("beacon_update_lat", beaconUpdateLat)
					cachedStatus?.beaconUpdateLat = beaconUpdateLat
				}
				if (lastBeaconListUpdateTime != null) {
					cv.put("last_beacon_list_update_time", lastBeaconListUpdateTime)
					cachedStatus?.lastBeaconListUpdateTime = lastBeaconListUpdateTime
				}
				if (sendlogErrorCount != null) {
					cv.put("sendlog_error_count", sendlogErrorCount)
					cachedStatus?.sendlogErrorCount = sendlogErrorCount
				}
				if (lastSendLogsTime != null) {
					cv.put("last_send_logs_time", lastSendLogsTime)
					cachedStatus?.lastSendLogsTime = lastSendLogsTime
				}
				if (lastScanStartTime != null) {
					cv.put("last_scan_start_time", lastScanStartTime)
					cachedStatus?.lastScanStartTime = lastScanStartTime
				}
				if (appsetId != null) {
					cv.put("appset_id", appsetId)
					cachedStatus?.appsetId = appsetId
				}
				// A Boolean in ContentValues is bound as 1 or 0, which matches the == 1 test in
				// readUserStatus.
				if (changedExtra != null) {
					cv.put("changed_extra", changedExtra)
					cachedStatus?.changedExtra = changedExtra
				}
				if (downloadgroupsExpires != null) {
					cv.put("downloadgroups_expires", downloadgroupsExpires)
					cachedStatus?.downloadgroupsExpires = downloadgroupsExpires
				}
                if (contentSendLimitExpires != null) {
                    cv.put("content_send_limit_expires", contentSendLimitExpires)
                    cachedStatus?.contentSendLimitExpires = contentSendLimitExpires
                }
				// The cache fields above are changed before the UPDATE runs, so if the write
				// fails, the cached object holds values the table does not. When every argument is
				// null, cv is empty, SQLiteDatabase.update throws IllegalArgumentException, and
				// the catch below only logs it.
				val whereArgs = arrayOf(cachedStatus!!.id.toString())
                // The return value is the number of rows changed: 1 when the cached id matches the
                // stored row, and 0 if that row is absent.
                val count = db.update("UserStatus", cv, "_id = ?", whereArgs)
				DebugLogger.debug.logInfo(TAG,"values:$cv")
				DebugLogger.debug.logInfo(TAG,"Update count:$count")
				db.setTransactionSuccessful()
			} catch (e: Exception) {
                val msg = "executeTransaction exception: $e"
                DebugLogger.debug.logInfo(TAG, msg)
			} finally {
				db?.endTransaction()
			}
			db?.close()
		}
	}

	/**
	 * Maps the cursor's current row to a UserStatus by column name. A missing column makes
	 * getColumnIndexOrThrow throw IllegalArgumentException, which the catch in getUserStatus logs.
	 * For NULL columns, getInt, getLong and getDouble return 0, while getString returns null.
	 */
	fun readUserStatus(cursor: Cursor) : UserStatus {
		val _id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"))
		val last_lon = cursor.getDouble(cursor.getColumnIndexOrThrow("last_lon"))
		val last_lat = cursor.getDouble(cursor.getColumnIndexOrThrow("last_lat"))
		val last_alt = cursor.getDouble(cursor.getColumnIndexOrThrow("last_alt"))
		val last_accuracy = cursor.getFloat(cursor.getColumnIndexOrThrow("last_accuracy"))
		val location_time	   = cursor.getLong(cursor.getColumnIndexOrThrow("location_time"))
		// range_id, last_check_exit_time and updating_beaconlist are read here, but
		// updateUserStatus has no argument that writes them.
		val range_id 		= cursor.getInt(cursor.getColumnIndexOrThrow("range_id"))
		val beacon_update_lon = cursor.getDouble(cursor.getColumnIndexOrThrow("beacon_update_lon"))
		val beacon_update_lat = cursor.getDouble(cursor.getColumnIndexOrThrow("beacon_update_lat"))
		val last_location_request_time	= cursor.getLong(cursor.getColumnIndexOrThrow("last_location_request_time"))
		val last_scan_start_time	= cursor.getLong(cursor.getColumnIndexOrThrow("last_scan_start_time"))
		val last_check_exit_time	= cursor.getLong(cursor.getColumnIndexOrThrow("last_check_exit_time"))
		val last_check_user_status_time	= cursor.getLong(cursor.getColumnIndexOrThrow("last_check_user_status_time"))
		val last_beacon_list_update_time	= cursor.getLong(cursor.getColumnIndexOrThrow("last_beacon_list_update_time"))
		val user_status			= cursor.getInt(cursor.getColumnIndexOrThrow("user_status"))
		val apikey_authorized	= cursor.getInt(cursor.getColumnIndexOrThrow("apikey_authorized"))
		val last_verticalAccuracy	= cursor.getFloat(cursor.getColumnIndexOrThrow("last_verticalAccuracy"))
		val last_send_logs_time	   = cursor.getLong(cursor.getColumnIndexOrThrow("last_send_logs_time"))
		val location_distance_threshold	   = cursor.getDouble(cursor.getColumnIndexOrThrow("location_distance_threshold"))
		val mask_beacon_id	   = cursor.getInt(cursor.getColumnIndexOrThrow("mask_beacon_id"))
		val mask_rssi	   = cursor.getInt(cursor.getColumnIndexOrThrow("mask_rssi"))
		val location_digits	   = cursor.getInt(cursor.getColumnIndexOrThrow("location_digits"))
		val attribute_params	   = cursor.getString(cursor.getColumnIndexOrThrow("attribute_params"))
		// Only a stored value of exactly 1 becomes true; 0, NULL or any other number reads as
		// false.
		val updating_beaconlist = (cursor.getInt(cursor.getColumnIndexOrThrow("updating_beaconlist")) == 1)
		val lastSdkVersion = cursor.getString(cursor.getColumnIndexOrThrow("last_sdk_version"))
		val last_geofence_start_time = cursor.getLong(cursor.getColumnIndexOrThrow("last_geofence_start_time"))
		val sendlog_error_count	   = cursor.getInt(cursor.getColumnIndexOrThrow("sendlog_error_count"))
        val appset_id = cursor.getString(cursor.getColumnIndexOrThrow("appset_id"))
		val changed_extra = (cursor.getInt(cursor.getColumnIndexOrThrow("changed_extra")) == 1)
		val downloadgroups_expires =  cursor.getLong(cursor.getColumnIndexOrThrow("downloadgroups_expires"))
        val content_send_limit_expires = cursor.getInt(cursor.getColumnIndexOrThrow("content_send_limit_expires"))

		// The arguments are positional, so their order must match the UserStatus constructor
		// parameter for parameter, or values land in the wrong fields.
		val status = UserStatus(
			_id,
			last_lon,
			last_lat,
			last_alt,
			last_accuracy,
			location_time,
			range_id,
			beacon_update_lon,
			beacon_update_lat,
			last_location_request_time,
			last_scan_start_time,
			last_check_exit_time,
			last_check_user_status_time,
			last_beacon_list_update_time,
			user_status,
			apikey_authorized,
			last_verticalAccuracy,
			last_send_logs_time,
			location_distance_threshold,
			mask_beacon_id,
			mask_rssi,
			location_digits,
			attribute_params,
			updating_beaconlist,
			lastSdkVersion,
			last_geofence_start_time,
			sendlog_error_count,
			appset_id,
			changed_extra,
			downloadgroups_expires,
            content_send_limit_expires
		)
		return status
	}

    companion object {
        private const val TAG = "UserStatusDao"

        /**
         * Volatile makes an instance published by one thread visible to the unlocked read in
         * getInstance on other threads.
         */
        @Volatile
        private var instance: UserStatusDao? = null

        fun getInstance(): UserStatusDao {
            instance?.let { return it }
            synchronized(this) {
                // Re-checking inside the lock stops two threads that both saw null from each
                // building their own instance and cache.
                return instance ?: UserStatusDao().also { instance = it }
            }
        }
    }
}
