/*
 * Holds one user's persisted SDK state as a Realm object: last known location and accuracy,
 * timestamps of recent scans, requests and log sends, masking and rounding settings, and a few
 * flags. The class only stores fields, and convert copies them into a LocalUserStatus so callers
 * can work with the values apart from the Realm object. Every field has a default, so a fresh
 * instance starts with -1.0 coordinates, zero times and counters, and empty strings.
 */
package jp.valnerio.entities

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import io.realm.annotations.Required
import jp.valnerio.entities.local.LocalUserStatus

/**
 * Realm subclasses model classes, so the class and every property are open. Because all
 * constructor parameters have defaults, Kotlin also generates the no-argument constructor Realm
 * needs. _id is the primary key and defaults to 1, so every instance built without an explicit id
 * shares key 1.
 */
@RealmClass
open class UserStatus(@PrimaryKey open var _id:Int = 1,
                      open var last_lon: Double = -1.0,
                                 open var last_lat: Double = -1.0,
                                 open var last_alt: Double = -1.0,
                                 open var last_accuracy: Float = 0f,
                                 open var location_time: Long = 0,
                                 open var lange_id: Int = 0, // 言語ID
                                 open var beacon_update_lon: Double = -1.0,
                                 open var beacon_update_lat: Double = -1.0,
                                 open var last_location_request_time: Long = 0, // 最後にした位置情報の要求時間
                                 open var last_scan_start_time: Long = 0,
                                 open var last_check_exit_time: Long = 0,
                                 open var last_check_user_status_time: Long = 0,
                                 open var last_beacon_list_update_time: Long = 0,
                                 open var user_status: Int = 0,
                                 open var apikey_authorized: Int = 0,
                                 open var last_verticalAccuracy:Float = 0f,
                                 open var last_send_logs_time: Long = 0, // ログの最終送信時刻
                                 open var location_distance_threshold: Double = 185.4, // 位置情報を次に要求する距離
                                 open var mask_beacon_id: Int = 0, // beaconの値をマスキングするかどうか
                                 open var mask_rssi: Int = 0, // rssiをマスキングするかどうか
                                 open var location_digits: Int = 0, // 位置情報の丸め方
                                 @Required open var attribute_params: String = "", // ユーザの属性情報
                                 open var updating_beaconlist:Boolean = false, // beaconListの更新中かどうか
                                 @Required open var last_sdk_version: String = "", // 直近のsdkのバージョン名
                                 open var last_geofence_start_time: Long = 0, // ジオフェンスを稼働させた直近の時刻
                                 open var sendlog_error_count: Int = 0, // ログ送信時にエラーが返ってきた回数
                                 open var appset_id:String = "", // アプリセットID
                                 open var changed_extra: Boolean = false // extraが変更されたかどうか
) : RealmObject() {
    // Reads every property of this object. On a managed instance this must happen while its Realm
    // is open and on the thread that owns it.
    internal fun convert() : LocalUserStatus {
        // Arguments are positional and must match the LocalUserStatus constructor order.
        // Same-typed neighbours such as last_lon and last_lat (both Double) would still compile if
        // swapped but would exchange their values. Any field added here must be added there too.
        return LocalUserStatus(_id,
                last_lon,
                last_lat,
                last_alt,
                last_accuracy,
                location_time,
                lange_id,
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
                last_sdk_version,
                last_geofence_start_time,
                sendlog_error_count,
                appset_id,
                changed_extra)
    }
}
