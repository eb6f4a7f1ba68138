/*
 * Turns the auth endpoint's JSON reply into a ResponseBody holding status, message and an optional
 * ResponseData of SDK settings. fromJson reads status and message from the top level and each
 * setting from the nested "data" object through LibraryUtil's opt helpers, mapping the JSON keys
 * onto the constructor's parameters. A null input, or any exception while parsing, yields null
 * instead of a partial object.
 */
package jp.valnerio.worker.api.apikey

import org.json.JSONObject
import app.util.LibraryUtil

/**
 * data is null when the reply has no "data" object, so callers must check it even when status is
 * "ok".
 */
data class ResponseBody(
    val status: String,
    val message: String,
    val data: ResponseData?
) {
    companion object {
        /**
         * Returns null for a null json, and also when any read throws, because the catch below
         * covers the whole body.
         */
        fun fromJson(json: JSONObject?): ResponseBody? {
            return try {
                // This return leaves fromJson directly and skips the construction below.
                if (json == null) return null
                // When "data" is absent or not an object, the status and message are kept with
                // null data.
                val data = json.optJSONObject("data")
                    ?: return ResponseBody(LibraryUtil.optString(json, "status"), LibraryUtil.optString(json, "message"), null)
                // Named and positional arguments are mixed here, so each bare 0 or 0.0 fills the
                // ResponseData parameter at its own position, and the named arguments before a
                // bare literal must stay in their parameter order. Several keys differ from their
                // field names: "userdevice_id" becomes userDeviceId, "debug_flag" becomes
                // enableDebugMode and "android_ble_scan_mode" becomes bleScanMode.
                ResponseBody(
                    status = LibraryUtil.optString(json, "status"),
                    message = LibraryUtil.optString(json, "message"),
                    data = ResponseData(
                        userDeviceId = LibraryUtil.optLong(data, "userdevice_id"),
                        enableSecurityMode = LibraryUtil.optInt(data, "enable_security_mode"),
                        enableDetectSharedBeacon = LibraryUtil.optInt(data, "enable_detect_shared_beacon"),
                        scanInterval = LibraryUtil.optInt(data, "scan_interval"),
                        scanDuration = LibraryUtil.optInt(data, "scan_duration"),
                        agreementNotRequired = LibraryUtil.optInt(data, "agreement_not_required"),
                        correctImm = LibraryUtil.optDouble(data, "correct_imm"),
                        correctNear = LibraryUtil.optDouble(data, "correct_near"),
                        locationLogInterval = LibraryUtil.optInt(data, "locationlog_interval"),
                        0,
                        0,
                        0,
                        0,
                        disableBehaviorLog = LibraryUtil.optInt(data, "disable_behavior_log"),
                        0,
                        disableRealtimeSendLogs = LibraryUtil.optInt(data, "disable_realtime_sendlogs"),
                        scanByDistanceInterval = LibraryUtil.optLong(data, "scan_by_distance_interval"),
                        getStatusInterval = LibraryUtil.optInt(data, "get_status_interval"),
                        geoFenceInterval = LibraryUtil.optInt(data, "geofence_interval"),
                        geoFenceDuration = LibraryUtil.optInt(data, "geofence_duration"),
                        0,
                        0.0,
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
                // Any parse failure is printed and becomes null, which ApiKeyWorker.onPostExecute
                // reports as "response.body is null.".
                e.printStackTrace()
                null
            }
        }
    }
}
