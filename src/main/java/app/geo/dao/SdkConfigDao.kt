/*
 * Keeps one SDK configuration row in the SdkConfig table and serves it as a shared in-memory
 * ScanConfig. getSdkConfig reads the first row, or inserts one built from ScanConfig defaults when
 * the table is empty. Each update method first makes sure the cache is loaded, then changes fields
 * on the cached object and rewrites the whole row by its _id. All reads and writes hold
 * databaseManager.lock and run in a transaction that is ended and closed in finally. When a write
 * fails, the cache is cleared and the exception is passed on to the caller.
 */
package app.geo.dao

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.database.DatabaseHelper
import jp.valnerio.worker.api.apikey.ResponseData
import app.geo.mapper.SdkConfigMapper
import app.geo.model.ScanConfig
import app.util.DebugLogger

class SdkConfigDao {

    companion object {
        @Volatile
        private var instance: SdkConfigDao? = null

        /**
         * Double-checked locking. The volatile field is read once into a local. Only when that
         * read is null does the call lock the companion and check again, so callers that arrive
         * together on first use all get the same instance.
         */
        fun getInstance(): SdkConfigDao {
            val current = instance
            if (current == null) {
                synchronized(this) {
                    var created = instance
                    if (created == null) {
                        created = SdkConfigDao()
                        instance = created
                    }
                    return created
                }
            }
            return current
        }
    }

    /**
     * Every database block in this class synchronizes on this helper's lock, so loads and updates
     * made through the DAO run one at a time.
     */
    private val databaseManager: DatabaseHelper = DatabaseHelper.getInstance()
    /**
     * Update methods change fields on this shared object before the database write. If that write
     * rolls back, the reference is cleared so getSdkConfig reloads the stored row, though objects
     * callers already hold keep the new values.
     */
    @Volatile
    private var cachedConfig: ScanConfig? = null

    /**
     * Cursorを ScanConfig に変換
     */
    fun toSdkConfig(cursor: Cursor): ScanConfig {
        // The cursor must already be on a row. Columns are looked up by name, so a missing column
        // throws IllegalArgumentException rather than reading some other column.
        val _id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"))
        // Flags are stored as integers and only the value 1 becomes true. For example, 0, 2 and -1
        // all read as false.
        val isSecurityMode = cursor.getInt(cursor.getColumnIndexOrThrow("is_security_mode")) == 1
        val isDetectSharedBeacon = cursor.getInt(cursor.getColumnIndexOrThrow("is_detect_shared_beacon")) == 1
        val isTermsAgreed = cursor.getInt(cursor.getColumnIndexOrThrow("is_terms_agreed")) == 1
        val isAgreementNotRequired = cursor.getInt(cursor.getColumnIndexOrThrow("is_agreement_not_required")) == 1
        val disableBehaviorLog = cursor.getInt(cursor.getColumnIndexOrThrow("disable_behavior_log")) == 1
        val scanDuration = cursor.getInt(cursor.getColumnIndexOrThrow("scan_duration"))
        val scanInterval = cursor.getInt(cursor.getColumnIndexOrThrow("scan_interval"))
        val geofenceDuration = cursor.getInt(cursor.getColumnIndexOrThrow("geofence_duration"))
        val geofenceInterval = cursor.getInt(cursor.getColumnIndexOrThrow("geofence_interval"))
        val locationLogInterval = cursor.getInt(cursor.getColumnIndexOrThrow("locationlog_interval"))
        val correctImm = cursor.getDouble(cursor.getColumnIndexOrThrow("correct_imm"))
        val correctNear = cursor.getDouble(cursor.getColumnIndexOrThrow("correct_near"))
        // These interval columns are read as Long, while the neighbouring ones are Int. Each
        // getter here must match the type of the ScanConfig property it fills.
        val scanByDistanceInterval = cursor.getLong(cursor.getColumnIndexOrThrow("scan_by_distance_interval"))
        val getStatusInterval = cursor.getInt(cursor.getColumnIndexOrThrow("get_status_interval"))
        val disableRealtimeSendLogs = cursor.getInt(cursor.getColumnIndexOrThrow("disable_realtime_sendlogs")) == 1
        val maxNumberOfLogs = cursor.getInt(cursor.getColumnIndexOrThrow("max_number_of_logs"))
        val disableLocationOnExitLog = cursor.getInt(cursor.getColumnIndexOrThrow("disable_location_on_exitlog")) == 1
        val bleScanMode = cursor.getInt(cursor.getColumnIndexOrThrow("ble_scan_mode"))
        val locationPriority = cursor.getInt(cursor.getColumnIndexOrThrow("location_priority"))
        val locationIntervalMillis = cursor.getLong(cursor.getColumnIndexOrThrow("location_interval_millis"))
        val locationFastestIntervalMillis = cursor.getLong(cursor.getColumnIndexOrThrow("location_fastest_interval_millis"))
        val sendLogsInterval = cursor.getLong(cursor.getColumnIndexOrThrow("send_logs_interval"))
        val updateBeaconsInterval = cursor.getLong(cursor.getColumnIndexOrThrow("update_beacons_interval"))
        val disableUnlistedBeaconInquiries = cursor.getInt(cursor.getColumnIndexOrThrow("disable_unlisted_beacon_inquiries")) == 1
        val conditionalContentRequestInterval = cursor.getLong(cursor.getColumnIndexOrThrow("conditional_content_request_interval"))
        val conditionalContentLocationValidPeriod = cursor.getInt(cursor.getColumnIndexOrThrow("conditional_content_location_valid_period"))
        val locationMinUpdateDistanceMeters = cursor.getDouble(cursor.getColumnIndexOrThrow("location_min_update_distance_meters"))
        // enableDebugMode and recordUseragentFlg are passed on as raw Int values rather than
        // turned into Booleans.
        val enableDebugMode = cursor.getInt(cursor.getColumnIndexOrThrow("enable_debug_mode"))
        val beaconListJson = cursor.getString(cursor.getColumnIndexOrThrow("beacon_list_json"))
        val recordUseragentFlg = cursor.getInt(cursor.getColumnIndexOrThrow("record_useragent_flg"))

        // Arguments are named, so their order does not matter. Note that the column correct_imm
        // fills the property correctImmediately.
        return ScanConfig(
            _id = _id,
            isSecurityMode = isSecurityMode,
            isDetectSharedBeacon = isDetectSharedBeacon,
            isTermsAgreed = isTermsAgreed,
            isAgreementNotRequired = isAgreementNotRequired,
            disableBehaviorLog = disableBehaviorLog,
            scanDuration = scanDuration,
            scanInterval = scanInterval,
            geofenceDuration = geofenceDuration,
            geofenceInterval = geofenceInterval,
            locationLogInterval = locationLogInterval,
            correctImmediately = correctImm,
            correctNear = correctNear,
            scanByDistanceInterval = scanByDistanceInterval,
            getStatusInterval = getStatusInterval,
            disableRealtimeSendLogs = disableRealtimeSendLogs,
            maxNumberOfLogs = maxNumberOfLogs,
            disableLocationOnExitLog = disableLocationOnExitLog,
            bleScanMode = bleScanMode,
            locationPriority = locationPriority,
            locationIntervalMillis = locationIntervalMillis,
            locationFastestIntervalMillis = locationFastestIntervalMillis,
            sendLogsInterval = sendLogsInterval,
            updateBeaconsInterval = updateBeaconsInterval,
            disableUnlistedBeaconInquiries = disableUnlistedBeaconInquiries,
            conditionalContentRequestInterval = conditionalContentRequestInterval,
            conditionalContentLocationValidPeriod = conditionalContentLocationValidPeriod,
            locationMinUpdateDistanceMeters = locationMinUpdateDistanceMeters,
            enableDebugMode = enableDebugMode,
            beaconListJson = beaconListJson,
            recordUseragentFlg = recordUseragentFlg
        )
    }

    /**
     * 設定を取得（初期データがなければ作成）
     */
    fun getSdkConfig(): ScanConfig {
        // After the first load this returns the cached object without the database.
        // Callers share that one instance, so later updates show through references they already
        // hold.
        synchronized(databaseManager.lock) {
            // Returning here leaves the synchronized block and releases the lock. Checking the
            // cache under the lock means two threads loading at the same time cannot both find the
            // table empty and each insert a default row.
            cachedConfig?.let { return it }
            var db: SQLiteDatabase? = null
            try {
                // A writable database is needed because the empty-table path inserts a row.
                db = databaseManager.openHelper.writableDatabase
                db?.beginTransaction()
                // Only one row is read. Every update later matches on the _id of whichever row was
                // loaded.
                val cursor = db.rawQuery("SELECT * from SdkConfig limit 1", null)
                DebugLogger.debug("SdkConfigDao", "getSdkConfig count=${cursor.count}")
                try {
                    if (cursor.count > 0) {
                        cursor.moveToFirst()
                        cachedConfig = toSdkConfig(cursor)
                    } else {
                        // 初期設定を作成
                        cachedConfig = ScanConfig()
                        // The default row is written within the same transaction, so it is stored
                        // only if setTransactionSuccessful is reached below.
                        db.insertOrThrow("SdkConfig", null, SdkConfigMapper.toValues(cachedConfig!!))
                    }
                } catch (ex: Exception) {
                    // The cursor is closed here because an exception skips the close call after
                    // this try. Clearing the cache keeps a default or partly read object from
                    // staying cached after the insert is rolled back.
                    DebugLogger.debug("SdkConfigDao", "exception: $ex")
                    cursor.close()
                    cachedConfig = null
                    throw ex
                }
                cursor.close()
                // The transaction is marked successful only after the row has been read or
                // inserted and the cursor closed. endTransaction then commits the transaction
                // instead of rolling it back.
                db?.setTransactionSuccessful()
            } catch (ex: Exception) {
                // not marked successful, so the transaction is rolled back
                throw ex
            } finally {
                // This runs on both success and failure. It commits if the transaction was marked
                // successful, otherwise it rolls back, and then it closes the handle opened above.
                db?.endTransaction()
                db?.close()
            }
        }
        // Any failure above is rethrown, so cachedConfig has been loaded here.
        return cachedConfig!!
    }

    /**
     * BeaconListのJSONを更新
     */
    fun updateBeaconListJson(beaconListJson: String) {
        // This check runs outside the lock. getSdkConfig takes the lock itself, so the cache is
        // loaded before this method takes it below.
        if (cachedConfig == null) {
            getSdkConfig()
        }

        synchronized(databaseManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                db = databaseManager.openHelper.writableDatabase
                db?.beginTransaction()
                // The shared object is changed before the write. Every column is then written from
                // it, not just beacon_list_json.
                cachedConfig?.beaconListJson = beaconListJson
                // ret is the number of rows changed. A value of 0, meaning no row with that _id,
                // is only logged and is not treated as an error.
                val ret = db.update(
                    "SdkConfig",
                    SdkConfigMapper.toValues(cachedConfig!!),
                    "_id = ?",
                    arrayOf(cachedConfig!!._id.toString())
                )
                DebugLogger.debug("SdkConfigDao", "Update count:$ret")
                db?.setTransactionSuccessful()
            } catch (ex: Exception) {
                // not marked successful, so the transaction is rolled back
                cachedConfig = null
                // The cache was cleared above, so the next getSdkConfig reloads the committed row.
                // The caller still receives the original exception.
                throw ex
            } finally {
                db?.endTransaction()
                db?.close()
            }
        }
    }

    /**
     * サーバレスポンスから設定を更新
     */
    fun updateFromResponse(data: ResponseData) {
        // Loads the cache first, the same way as updateBeaconListJson, so cachedConfig is set
        // before the lock is taken.
        if (cachedConfig == null) {
            getSdkConfig()
        }

        synchronized(databaseManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                db = databaseManager.openHelper.writableDatabase
                db?.beginTransaction()

                // In the response, a flag counts as enabled only when it is 1. Any other value
                // stores false.
                cachedConfig?.isDetectSharedBeacon = data.enableDetectSharedBeacon == 1
                cachedConfig?.isSecurityMode = data.enableSecurityMode == 1
                cachedConfig?.isAgreementNotRequired = data.agreementNotRequired == 1
                cachedConfig?.disableBehaviorLog = data.disableBehaviorLog == 1
                // Scan timing and correction values are copied unchecked, so zero or negative
                // values from the server are stored as they are.
                cachedConfig?.scanInterval = data.scanInterval
                cachedConfig?.scanDuration = data.scanDuration
                cachedConfig?.correctImmediately = data.correctImm
                cachedConfig?.correctNear = data.correctNear
                cachedConfig?.scanByDistanceInterval = data.scanByDistanceInterval
                cachedConfig?.disableRealtimeSendLogs = data.disableRealtimeSendLogs == 1
                // A value that is not positive falls back to a fixed default. For example, 0 or -5
                // stores 300, while 120 stores 120.
                cachedConfig?.locationLogInterval = if (data.locationLogInterval > 0) data.locationLogInterval else 300
                cachedConfig?.getStatusInterval = if (data.getStatusInterval > 0) data.getStatusInterval else 600
                // The geofence interval falls back to 5 when the value is not positive, unlike the
                // duration below, which falls back to 300.
                cachedConfig?.geofenceInterval = if (data.geoFenceInterval > 0) data.geoFenceInterval else 5
                cachedConfig?.geofenceDuration = if (data.geoFenceDuration > 0) data.geoFenceDuration else 300
                // maxNumberOfLogs has no fallback, so a 0 from the server is stored as 0.
                cachedConfig?.maxNumberOfLogs = data.maxNumberOfLogs
                cachedConfig?.disableLocationOnExitLog = data.disableLocationOnExitLog == 1
                // BLEスキャンモード
                cachedConfig?.bleScanMode = data.bleScanMode

                // Update location/send/update/conditional-content fields
                cachedConfig?.locationPriority = data.locationPriority
                // These location and timing values are copied without the fallback used for the
                // intervals above.
                cachedConfig?.locationIntervalMillis = data.locationIntervalMillis
                cachedConfig?.locationFastestIntervalMillis = data.locationFastestIntervalMillis
                cachedConfig?.sendLogsInterval = data.sendLogsInterval
                cachedConfig?.updateBeaconsInterval = data.updateBeaconsInterval
                cachedConfig?.disableUnlistedBeaconInquiries = data.disableUnlistedBeaconInquiries == 1
                // The fallback is written as 300L because this property is a Long.
                cachedConfig?.conditionalContentRequestInterval =
                    if (data.conditionalContentRequestInterval > 0) data.conditionalContentRequestInterval else 300L
                cachedConfig?.conditionalContentLocationValidPeriod = data.conditionalContentLocationValidPeriod

                // Set other available fields
                cachedConfig?.enableDebugMode = data.enableDebugMode
                // Like the flag below, these values are copied from the response without
                // conversion.
                cachedConfig?.locationMinUpdateDistanceMeters = data.locationMinUpdateDistanceMeters

                cachedConfig?.recordUseragentFlg = data.recordUseragentFlg

                // The whole row is rewritten from the changed object, so every field set above is
                // saved in the same statement.
                val ret = db.update(
                    "SdkConfig",
                    SdkConfigMapper.toValues(cachedConfig!!),
                    "_id = ?",
                    arrayOf(cachedConfig!!._id.toString())
                )
                DebugLogger.debug("SdkConfigDao", "Update count:$ret")
                // Reached only when update did not throw. A result of 0 changed rows still counts
                // as success and commits.
                db?.setTransactionSuccessful()
            } catch (ex: Exception) {
                // not marked successful, so the transaction is rolled back
                cachedConfig = null
                // The cleared cache forces a reload from the database on the next read. Callers
                // already holding the object still see the values applied above.
                throw ex
            } finally {
                db?.endTransaction()
                db?.close()
            }
        }
    }

    /**
     * ユーザーステータスAPI の ResponseData から更新
     */
    fun updateFromUserStatus(data: jp.valnerio.worker.api.userstatus.ResponseData) {
        // Applies the same field mapping and fallbacks as updateFromResponse, but from the user
        // status response type. A change to one mapping needs the same change in the other, or the
        // two responses will store different values.
        if (cachedConfig == null) {
            getSdkConfig()
        }

        synchronized(databaseManager.lock) {
            var db: SQLiteDatabase? = null
            try {
                db = databaseManager.openHelper.writableDatabase
                db?.beginTransaction()

                cachedConfig?.isDetectSharedBeacon = data.enableDetectSharedBeacon == 1
                cachedConfig?.isSecurityMode = data.enableSecurityMode == 1
                cachedConfig?.isAgreementNotRequired = data.agreementNotRequired == 1
                cachedConfig?.disableBehaviorLog = data.disableBehaviorLog == 1
                cachedConfig?.scanInterval = data.scanInterval
                cachedConfig?.scanDuration = data.scanDuration
                cachedConfig?.correctImmediately = data.correctImm
                cachedConfig?.correctNear = data.correctNear
                cachedConfig?.scanByDistanceInterval = data.scanByDistanceInterval
                cachedConfig?.disableRealtimeSendLogs = data.disableRealtimeSendLogs == 1
                // The same fallbacks apply here. For example, a getStatusInterval of 0 stores 600,
                // and a geoFenceDuration of -1 stores 300.
                cachedConfig?.locationLogInterval = if (data.locationLogInterval > 0) data.locationLogInterval else 300
                cachedConfig?.getStatusInterval = if (data.getStatusInterval > 0) data.getStatusInterval else 600
                cachedConfig?.geofenceInterval = if (data.geoFenceInterval > 0) data.geoFenceInterval else 5
                cachedConfig?.geofenceDuration = if (data.geoFenceDuration > 0) data.geoFenceDuration else 300
                cachedConfig?.maxNumberOfLogs = data.maxNumberOfLogs
                cachedConfig?.disableLocationOnExitLog = data.disableLocationOnExitLog == 1
                // The scan mode and the location fields below are copied unchecked, as in
                // updateFromResponse.
                cachedConfig?.bleScanMode = data.bleScanMode

                cachedConfig?.locationPriority = data.locationPriority
                cachedConfig?.locationIntervalMillis = data.locationIntervalMillis
                cachedConfig?.locationFastestIntervalMillis = data.locationFastestIntervalMillis
                cachedConfig?.sendLogsInterval = data.sendLogsInterval
                cachedConfig?.updateBeaconsInterval = data.updateBeaconsInterval
                cachedConfig?.disableUnlistedBeaconInquiries = data.disableUnlistedBeaconInquiries == 1
                cachedConfig?.conditionalContentRequestInterval =
                    if (data.conditionalContentRequestInterval > 0) data.conditionalContentRequestInterval else 300L
                cachedConfig?.conditionalContentLocationValidPeriod = data.conditionalContentLocationValidPeriod

                cachedConfig?.enableDebugMode = data.enableDebugMode
                cachedConfig?.locationMinUpdateDistanceMeters = data.locationMinUpdateDistanceMeters
                cachedConfig?.recordUseragentFlg = data.recordUseragentFlg

                // The row is chosen by the cached _id, so this write depends on the cache having
                // been loaded at the top of the method.
                val ret = db.update(
                    "SdkConfig",
                    SdkConfigMapper.toValues(cachedConfig!!),
                    "_id = ?",
                    arrayOf(cachedConfig!!._id.toString())
                )
                DebugLogger.debug("SdkConfigDao", "Update count:$ret")
                db?.setTransactionSuccessful()
            } catch (ex: Exception) {
                // not marked successful, so the transaction is rolled back
                cachedConfig = null
                // The cache is already cleared, so a later getSdkConfig reloads the stored values.
                // The exception then reaches the caller.
                throw ex
            } finally {
                // On the success path this commits. After an exception it rolls back the row
                // write, but it does not undo the field changes made to objects callers already
                // hold.
                db?.endTransaction()
                db?.close()
            }
        }
    }
}
