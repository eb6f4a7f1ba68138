/*
 * Owns the SQLite database file "baeconbank_sdk.db" and its schema at version 8, shared through
 * one process-wide instance from getInstance. SQLiteOpenHelper calls onCreate when the file is
 * new, which builds every table in its latest shape at once. It calls onUpgrade when the stored
 * version is older, which runs each step migration from that version upward in order. Each step
 * assumes the earlier ones have run, so onCreate's column lists must equal the result of applying
 * every migration in turn.
 */
package app.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.util.DebugLogger

/**
 * The version number 8 must match the last step in onUpgrade; raising it without adding a step
 * changes nothing in existing files, while new installs still get onCreate's schema.
 */
class BbDbHelper(context: Context) : SQLiteOpenHelper(context, "baeconbank_sdk.db", null, 8), AutoCloseable {
    override fun close() {
        super.close()
        super.close()
    }

    /**
     * Existing BeaconGroup and UserGroup rows receive the column default. migrateV3ToV4 later
     * copies conditional_content_id_list by name, so this step must run before it.
     */
    fun migrateV1ToV2(sqLiteDatabase: SQLiteDatabase) {
        DebugLogger.logInfo(TAG, "DB Migration v1 -> v2")
        sqLiteDatabase.execSQL("ALTER TABLE BeaconGroup ADD conditional_content_id_list TEXT DEFAULT ''")
        sqLiteDatabase.execSQL("ALTER TABLE UserGroup ADD conditional_content_id_list TEXT DEFAULT ''")
    }

    fun migrateV2ToV3(sqLiteDatabase: SQLiteDatabase) {
        DebugLogger.logInfo(TAG, "DB Migration v2 -> v3")
        // SQLite fills these INTEGER columns with 0 on every existing row, so readers see 0 until
        // a value is written.
        sqLiteDatabase.execSQL("ALTER TABLE Contents ADD conditional_content_expires INTEGER DEFAULT 0")
        sqLiteDatabase.execSQL("ALTER TABLE SdkConfig ADD conditional_content_request_interval INTEGER DEFAULT 0")
        sqLiteDatabase.execSQL("ALTER TABLE SdkConfig ADD conditional_content_location_valid_period INTEGER DEFAULT 0")
    }

    // Rebuilds UserGroup with a composite primary key, logging its rows before and after.
    fun migrateV3ToV4(sqLiteDatabase: SQLiteDatabase) {
        DebugLogger.logInfo(TAG, "DB Migration v3 -> v4")
        // getColumnIndexOrThrow makes the migration throw if any of these five columns is absent,
        // and this happens before any table is touched.
        val oldCursor = sqLiteDatabase.rawQuery("SELECT * FROM UserGroup", arrayOf<String>())
        DebugLogger.logInfo(TAG, "元レコード数: ${oldCursor.count}")
        while (oldCursor.moveToNext()) {
            val id = oldCursor.getLong(oldCursor.getColumnIndexOrThrow("_id"))
            val groupId = oldCursor.getLong(oldCursor.getColumnIndexOrThrow("group_id"))
            val name = oldCursor.getString(oldCursor.getColumnIndexOrThrow("name"))
            val extraInfo = oldCursor.getString(oldCursor.getColumnIndexOrThrow("extra_info"))
            val contentIdList = oldCursor.getString(oldCursor.getColumnIndexOrThrow("content_id_list"))
            DebugLogger.logInfo(TAG, "$id $groupId $name $extraInfo [$contentIdList]")
        }
        oldCursor.close()
        // The temp table has no key, so it accepts every old row, including any duplicates, while
        // the original is dropped and recreated.
        sqLiteDatabase.execSQL("CREATE TABLE UserGroup_temp (_id INTEGER,name TEXT,extra_info TEXT,group_id INTEGER,content_id_list TEXT,conditional_content_id_list TEXT)")
        // The SELECT names its columns because conditional_content_id_list was appended by ALTER
        // TABLE in v2. The old table's physical column order can therefore differ from the temp
        // table's, and a bare SELECT * would misalign values.
        sqLiteDatabase.execSQL("INSERT INTO UserGroup_temp SELECT _id, name, extra_info, group_id, content_id_list, conditional_content_id_list FROM UserGroup")
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS UserGroup")
        // Rows are now keyed on the pair (_id, group_id), so one _id may appear under several
        // groups. If two old rows share both values, the INSERT below fails with a constraint
        // error. SQLiteOpenHelper runs onUpgrade inside a transaction, so that failure also rolls
        // back the drop.
        sqLiteDatabase.execSQL("CREATE TABLE UserGroup (_id INTEGER,name TEXT,extra_info TEXT,group_id INTEGER,content_id_list TEXT,conditional_content_id_list TEXT,PRIMARY KEY(_id, group_id))")
        sqLiteDatabase.execSQL("INSERT INTO UserGroup SELECT _id, name, extra_info, group_id, content_id_list, conditional_content_id_list FROM UserGroup_temp")
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS UserGroup_temp")
        // Logs the rebuilt rows in the same format as before the rebuild, so the two listings and
        // counts can be compared row for row.
        val newCursor = sqLiteDatabase.rawQuery("SELECT * FROM UserGroup", arrayOf<String>())
        DebugLogger.logInfo(TAG, "新レコード数: ${newCursor.count}")
        while (newCursor.moveToNext()) {
            val id = newCursor.getLong(newCursor.getColumnIndexOrThrow("_id"))
            val groupId = newCursor.getLong(newCursor.getColumnIndexOrThrow("group_id"))
            val name = newCursor.getString(newCursor.getColumnIndexOrThrow("name"))
            val extraInfo = newCursor.getString(newCursor.getColumnIndexOrThrow("extra_info"))
            val contentIdList = newCursor.getString(newCursor.getColumnIndexOrThrow("content_id_list"))
            DebugLogger.logInfo(TAG, "$id $groupId $name $extraInfo [$contentIdList]")
        }
        newCursor.close()
    }

    /**
     * Existing rows get 0 in all three new columns. ExceededLimitContent is created with the same
     * definition onCreate uses, so upgraded and fresh files match.
     */
    fun migrateV4ToV5(sqLiteDatabase: SQLiteDatabase) {
        DebugLogger.logInfo(TAG, "DB Migration v4 -> v5")
        sqLiteDatabase.execSQL("ALTER TABLE UserStatus ADD downloadgroups_expires INTEGER DEFAULT 0")
        sqLiteDatabase.execSQL("ALTER TABLE TargetBeaconInfo ADD downloadgroup_beacon INTEGER DEFAULT 0")
        sqLiteDatabase.execSQL("ALTER TABLE UserStatus ADD content_send_limit_expires INTEGER DEFAULT 0")
        sqLiteDatabase.execSQL("CREATE TABLE ExceededLimitContent (exceededLimitContentId INTEGER)")
    }

    /**
     * Runs only when the file does not yet exist and writes the full version 8 schema directly, so
     * no migrate method runs for a fresh install.
     */
    override fun onCreate(sqLiteDatabase: SQLiteDatabase) {
        DebugLogger.logInfo(TAG, "onCreate")
        sqLiteDatabase.execSQL("CREATE TABLE BbSettings (_id INTEGER PRIMARY KEY,apiKey TEXT,agreementTimeStamp INTEGER,userId INTEGER,extra1 TEXT,extra2 TEXT,realmDataMigrated INTEGER)")
        sqLiteDatabase.execSQL("CREATE TABLE UserStatus (_id INTEGER PRIMARY KEY,last_lon REAL,last_lat REAL,last_alt REAL,last_accuracy REAL,location_time INTEGER,range_id INTEGER,beacon_update_lon REAL,beacon_update_lat REAL,last_location_request_time INTEGER,last_scan_start_time INTEGER,last_check_exit_time INTEGER,last_check_user_status_time INTEGER,last_beacon_list_update_time INTEGER,user_status INTEGER,apikey_authorized INTEGER,last_verticalAccuracy REAL,last_send_logs_time INTEGER,location_distance_threshold REAL,mask_beacon_id INTEGER,mask_rssi INTEGER,location_digits INTEGER,attribute_params TEXT,updating_beaconlist INTEGER,last_sdk_version TEXT,last_geofence_start_time INTEGER,sendlog_error_count INTEGER,appset_id TEXT,changed_extra INTEGER,downloadgroups_expires INTEGER,content_send_limit_expires INTEGER)")
        sqLiteDatabase.execSQL("CREATE TABLE SdkConfig (_id INTEGER PRIMARY KEY,is_security_mode INTEGER,is_detect_shared_beacon INTEGER,is_terms_agreed INTEGER,is_agreement_not_required INTEGER,disable_behavior_log INTEGER,scan_duration INTEGER,scan_interval INTEGER,geofence_duration INTEGER,geofence_interval INTEGER,locationlog_interval INTEGER,correct_imm REAL,correct_near REAL,scan_by_distance_interval INTEGER,get_status_interval INTEGER,disable_realtime_sendlogs INTEGER,max_number_of_logs INTEGER,disable_location_on_exitlog INTEGER,ble_scan_mode INTEGER,location_priority INTEGER,location_interval_millis INTEGER,location_fastest_interval_millis INTEGER,send_logs_interval INTEGER,update_beacons_interval INTEGER,disable_unlisted_beacon_inquiries INTEGER,conditional_content_request_interval INTEGER,conditional_content_location_valid_period INTEGER,enable_debug_mode INTEGER,beacon_list_json TEXT,location_min_update_distance_meters REAL,record_useragent_flg INTEGER)")
        sqLiteDatabase.execSQL("CREATE TABLE TargetBeaconInfo (_id INTEGER PRIMARY KEY,wildcard_id INTEGER,name TEXT,uuid TEXT,major INTEGER,minor INTEGER,latitude REAL,longitude REAL,altitude REAL,address TEXT,proximity TEXT,last_detected INTEGER,priority INTEGER,target_beacon INTEGER,content_popup_ng INTEGER,group_ids TEXT,attributes_json TEXT,wildcard_detected INTEGER,downloadgroup_beacon INTEGER)")
        sqLiteDatabase.execSQL("CREATE TABLE GeofenceInfo (_id INTEGER PRIMARY KEY,name TEXT,latitude REAL,longitude REAL,altitude REAL,address REAL,proximity INTEGER,last_detected INTEGER,priority INTEGER,target_beacon INTEGER,group_ids TEXT)")
        sqLiteDatabase.execSQL("CREATE TABLE BeaconGroup (_id INTEGER PRIMARY KEY,name TEXT,type TEXT,extra_info TEXT,content_id_list TEXT,usergroup_id_list TEXT,conditional_content_id_list TEXT)")
        // Same composite key that migrateV3ToV4 produces, so upgraded and fresh databases end with
        // identical UserGroup tables.
        sqLiteDatabase.execSQL("CREATE TABLE UserGroup (_id INTEGER,name TEXT,extra_info TEXT,group_id INTEGER,content_id_list TEXT,conditional_content_id_list TEXT,PRIMARY KEY(_id, group_id))")
        sqLiteDatabase.execSQL("CREATE TABLE Contents (_id INTEGER PRIMARY KEY,content_url TEXT,content_rich_url TEXT,content_image_url TEXT,content_title TEXT,content_message TEXT,content_thumbnail_rect TEXT,content_popup_interval INTEGER,content_popup_event INTEGER,battery_threshold REAL,content_pub_from TEXT,content_pub_to TEXT,conditional_content_expires INTEGER)")
        sqLiteDatabase.execSQL("CREATE TABLE ContentSendSetting (_id INTEGER PRIMARY KEY,contents_id INTEGER,popup_day TEXT,popup_start_time TEXT,popup_end_time TEXT,is_nopop_natlholiday INTEGER,nopop_date TEXT)")
        sqLiteDatabase.execSQL("CREATE TABLE CachedBeacon (_id INTEGER PRIMARY KEY,uuid TEXT,major INTEGER,minor INTEGER,address TEXT,last_detected INTEGER,rssi INTEGER,latitude REAL,longitude REAL,altitude REAL,accuracy REAL,vertical_accuracy REAL,timelag INTEGER,detected_distance REAL,beacon_id INTEGER)")
        sqLiteDatabase.execSQL("CREATE TABLE Holiday (date TEXT)")
        sqLiteDatabase.execSQL("CREATE TABLE BeaconLog (_id INTEGER PRIMARY KEY,log_kind INTEGER,event_kind INTEGER,date_time INTEGER,beacon_id INTEGER,noticed INTEGER,latitude REAL,longitude REAL,accuracy_horizontal REAL,accuracy_vertical REAL,timelag INTEGER,uuid TEXT,major INTEGER,minor INTEGER,address TEXT,altitude REAL,timezone TEXT,rssi INTEGER,group_ids TEXT,debug TEXT,wildcard_beacon_id INTEGER,detected_distance REAL)")
        sqLiteDatabase.execSQL("CREATE TABLE ContentsLog (_id INTEGER PRIMARY KEY,log_category INTEGER,contents_id INTEGER,beacon_id INTEGER,group_id INTEGER,usergroup_id INTEGER,detected_time INTEGER,timezone TEXT,latitude REAL,longitude REAL,altitude REAL,accuracy_horizontal REAL,accuracy_vertical REAL,timelag INTEGER,battery_level REAL)")
        sqLiteDatabase.execSQL("CREATE TABLE LocationLog (_id INTEGER PRIMARY KEY,event_kind INTEGER,latitude REAL,longitude REAL,altitude REAL,acch REAL,acca REAL,location_date INTEGER,local_time INTEGER,timezone TEXT,debug TEXT)")
        sqLiteDatabase.execSQL("CREATE TABLE ExceededLimitContent (exceededLimitContentId INTEGER)")
    }

    /**
     * Each check is a separate if rather than else-if, so every step from oldVersion onward runs
     * in order. For example, oldVersion 3 runs v3->v4, v4->v5, v5->v6, v6->v7 and v7->v8, five
     * steps, while oldVersion 7 runs only v7->v8. newVersion is logged but never used to choose
     * steps.
     */
    override fun onUpgrade(sqLiteDatabase: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        DebugLogger.logInfo(TAG, "onUpgrade oldVersion:$oldVersion newVersion:$newVersion")
        if (oldVersion < 2) {
            migrateV1ToV2(sqLiteDatabase)
        }
        if (oldVersion < 3) {
            migrateV2ToV3(sqLiteDatabase)
        }
        if (oldVersion < 4) {
            migrateV3ToV4(sqLiteDatabase)
        }
        if (oldVersion < 5) {
            migrateV4ToV5(sqLiteDatabase)
        }
        if (oldVersion < 6) {
            migrateV5ToV6(sqLiteDatabase)
        }
        if (oldVersion < 7) {
            migrateV6ToV7(sqLiteDatabase)
        }
        if (oldVersion < 8) {
            migrateV7ToV8(sqLiteDatabase)
        }
    }

    /**
     * All three columns also appear in onCreate's SdkConfig, and existing rows receive the stated
     * defaults.
     */
    fun migrateV5ToV6(sqLiteDatabase: SQLiteDatabase) {
        DebugLogger.logInfo(TAG, "DB Migration v5 -> v6")
        sqLiteDatabase.execSQL("ALTER TABLE SdkConfig ADD enable_debug_mode INTEGER DEFAULT 0")
        sqLiteDatabase.execSQL("ALTER TABLE SdkConfig ADD beacon_list_json TEXT DEFAULT ''")
        sqLiteDatabase.execSQL("ALTER TABLE SdkConfig ADD location_min_update_distance_meters REAL DEFAULT 0.0")
    }

    fun migrateV6ToV7(sqLiteDatabase: SQLiteDatabase) {
        DebugLogger.logInfo(TAG, "DB Migration v6 -> v7")
        // Existing Contents and ContentsLog rows start with 0.0 in the new columns.
        sqLiteDatabase.execSQL("ALTER TABLE Contents ADD battery_threshold REAL DEFAULT 0.0")
        sqLiteDatabase.execSQL("ALTER TABLE ContentsLog ADD battery_level REAL DEFAULT 0.0")
    }

    fun migrateV7ToV8(sqLiteDatabase: SQLiteDatabase) {
        DebugLogger.logInfo(TAG, "DB Migration v7 -> v8")
        sqLiteDatabase.execSQL("ALTER TABLE SdkConfig ADD record_useragent_flg INTEGER DEFAULT 0")
    }

    companion object {
        private const val TAG = "BbDbHelper"
        @Volatile
        private var mInstance: BbDbHelper? = null

        fun getInstance(context: Context): BbDbHelper {
            val current = mInstance
            if (current == null) {
                synchronized(this) {
                    var helper = mInstance
                    if (helper == null) {
                        helper = BbDbHelper(context)
                        mInstance = helper
                    }
                    return helper
                }
            }
            return current
        }
    }
}
