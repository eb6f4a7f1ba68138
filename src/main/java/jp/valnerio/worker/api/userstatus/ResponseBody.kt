/*
 * Turns a JSON reply into a ResponseBody. Status and message come from the top level, and the
 * nested "data" object, when there is one, is mapped key by key into a ResponseData. Parsing never
 * throws to the caller: a null input and an unreadable input both come back as null. So callers
 * cannot tell "nothing to parse" from "parse failed" by the result alone.
 */
package jp.valnerio.worker.api.userstatus

import app.util.LibraryUtil
import org.json.JSONObject

/**
 * The reply to get_status: the user status and the same settings block as auth_apikey, under the
 * same keys.
 */
data class ResponseBody(
    val status: String,
    val message: String,
    val data: ResponseData?
) {
    companion object {
        /**
         * There are three outcomes. The result is null for a null json or for any exception while
         * reading. It is a body with null data when "data" is absent. Otherwise it is a body with
         * a filled ResponseData.
         */
        fun fromJson(json: JSONObject?): ResponseBody? {
            json ?: return null
            return try {
                // optJSONObject gives null both when "data" is missing and when it holds a
                // non-object value such as a string. The elvis then returns early from fromJson
                // with only status and message set.
                val data = json.optJSONObject("data")
                    ?: return ResponseBody(LibraryUtil.optString(json, "status"), LibraryUtil.optString(json, "message"), null)
                // JSON keys do not always match the property names: "debug_flag" feeds
                // enableDebugMode and "locationlog_interval" feeds locationLogInterval. Renaming a
                // property must leave its key string alone. Seven fields are fixed at zero
                // whatever the reply holds: the location activity type, distance filter, desired
                // accuracy and pause flag, disableBgScanBeacon, wakeupMode and wakeupRegionRadius.
                ResponseBody(
                    LibraryUtil.optString(json, "status"),
                    LibraryUtil.optString(json, "message"),
                    ResponseData(
                        userStatus = LibraryUtil.optInt(data, "user_status"),
                        enableSecurityMode = LibraryUtil.optInt(data, "enable_security_mode"),
                        enableDetectSharedBeacon = LibraryUtil.optInt(data, "enable_detect_shared_beacon"),
                        scanInterval = LibraryUtil.optInt(data, "scan_interval"),
                        scanDuration = LibraryUtil.optInt(data, "scan_duration"),
                        agreementNotRequired = LibraryUtil.optInt(data, "agreement_not_required"),
                        correctImm = LibraryUtil.optDouble(data, "correct_imm"),
                        correctNear = LibraryUtil.optDouble(data, "correct_near"),
                        locationLogInterval = LibraryUtil.optInt(data, "locationlog_interval"),
                        disableBehaviorLog = LibraryUtil.optInt(data, "disable_behavior_log"),
                        locationActivityType = 0,
                        locationDistanceFilter = 0,
                        locationDesiredAccuracy = 0,
                        locationPauseLocation = 0,
                        disableBgScanBeacon = 0,
                        disableRealtimeSendLogs = LibraryUtil.optInt(data, "disable_realtime_sendlogs"),
                        scanByDistanceInterval = LibraryUtil.optLong(data, "scan_by_distance_interval"),
                        getStatusInterval = LibraryUtil.optInt(data, "get_status_interval"),
                        geoFenceInterval = LibraryUtil.optInt(data, "geofence_interval"),
                        geoFenceDuration = LibraryUtil.optInt(data, "geofence_duration"),
                        wakeupMode = 0,
                        wakeupRegionRadius = 0.0,
                        maxNumberOfLogs = LibraryUtil.optInt(data, "max_number_of_logs"),
                        disableLocationOnExitLog = LibraryUtil.optInt(data, "disable_location_on_exitlog"),
                        bleScanMode = LibraryUtil.optInt(data, "android_ble_scan_mode"),
                        locationPriority = LibraryUtil.optInt(data, "android_location_priority"),
                        locationIntervalMillis = LibraryUtil.optLong(data, "android_location_interval_millis"),
                        locationFastestIntervalMillis = LibraryUtil.optLong(data, "android_location_fastest_interval_millis"),
                        sendLogsInterval = LibraryUtil.optLong(data, "send_logs_interval"),
                        updateBeaconsInterval = LibraryUtil.optLong(data, "update_beacons_interval"),
                        disableUnlistedBeaconInquiries = LibraryUtil.optInt(data, "disable_unlisted_beacon_inquiries"),
                        conditionalContentRequestInterval = LibraryUtil.optLong(data, "conditional_content_request_interval"),
                        conditionalContentLocationValidPeriod = LibraryUtil.optInt(data, "conditional_content_location_valid_period"),
                        enableDebugMode = LibraryUtil.optInt(data, "debug_flag"),
                        locationMinUpdateDistanceMeters = LibraryUtil.optDouble(data, "android_location_min_update_distance_meters"),
                        recordUseragentFlg = LibraryUtil.optInt(data, "record_useragent_flg")
                    )
                )
            } catch (e: Exception) {
                // An exception from any LibraryUtil reader or from building ResponseData is
                // printed and swallowed here. The caller then sees null, just as for a null json.
                e.printStackTrace()
                null
            }
        }
    }
}
