/*
 * Holds the SDK's shared constants in the companion of an abstract class, so callers read them as
 * AppConfig members without an instance. These include endpoint URLs, timeouts and intervals,
 * notification channel ids, preference names and keys, and message texts. Endpoints come in two
 * forms: const strings built once from BASE_URL at compile time, and getters that rebuild each URL
 * from the mutable baseUrl on every read. Further down, plain vals repeat many of the consts under
 * camelCase names.
 */
package app.config

/**
 * Abstract, and its only members sit in the companion, so it cannot be instantiated directly and
 * serves as a namespace.
 */
abstract class AppConfig {

    companion object {
        const val SDK_VERSION = "1.7.45"

        /**
         * The proximity levels take the values 0 to 3: ANY is 0, then IMMEDIATE, NEAR and FAR in
         * increasing order.
         */
        const val PROXIMITY_ANY = 0

        const val PROXIMITY_IMMEDIATE = 1

        const val PROXIMITY_NEAR = 2

        const val PROXIMITY_FAR = 3

        const val SYSTEMS_CHANNEL_ID = "bb_systems"

        const val NOTIFICATIONS_CHANNEL_ID = "bb_notifications"

        const val NOTIFICATIONS_NO_BADGE_CHANNEL_ID = "bb_systems_nobadge"

        const val FG_SERVICE_CHANNEL_ID = "bb_fgservice_notifications"

        const val MAX_ITEMS = 100

        const val BASE_URL = "https://api-sdk.sdkhost.example"

        /**
         * These const URLs are concatenated from BASE_URL at compile time and inlined into
         * callers, so assigning baseUrl later leaves them unchanged; only the getters further down
         * track baseUrl.
         */
        const val MONITORING_BEACONS_URL = "$BASE_URL/bbsdkapi/v1/get_monitoring_beacons"

        const val WILDCARD_BEACON_INFO_URL = "$BASE_URL/bbsdkapi/v1/get_wildcard_beaconinfo"

        const val AUTH_APIKEY_URL = "$BASE_URL/bbsdkapi/v1/auth_apikey"

        const val SEND_LOGS_URL = "$BASE_URL/bbsdkapi/v1/send_logs"

        const val ADD_BEACON_URL = "$BASE_URL/bbsdkapi/v1/add_beacon"

        const val STATUS_URL = "$BASE_URL/bbsdkapi/v1/get_status"

        const val REGISTER_DEVICE_TOKEN_URL = "$BASE_URL/bbsdkapi/v1/register_device_token"

        const val TERMS_OF_USE_URL = "$BASE_URL/bbsdkapi/v1/terms_of_use"

        const val NOTIFIED_CONTENTS_URL = "$BASE_URL/bbsdkapi/v1/get_notified_contents"

        const val CONDITIONAL_CONTENT_URL = "$BASE_URL/bbsdkapi/v1/get_conditional_content"

        const val DOWNLOAD_GROUPS_URL = "$BASE_URL/bbsdkapi/v1/get_download_groups"

        const val CONTENT_SEND_LIMIT_URL = "$BASE_URL/bbsdkapi/v1/check_content_send_limit"

        /**
         * 10 * 1_000 is 10,000 ms, or 10 seconds; READ_TIMEOUT_MS below works out to 20 seconds
         * the same way.
         */
        const val CONNECT_TIMEOUT_MS = 10 * 1_000

        const val READ_TIMEOUT_MS = 20 * 1_000

        const val MINUTE_INTERVAL_MS = 60 * 1_000

        /**
         * 15 * 60 * 1_000 is 900,000 ms, the same number as SYNC_INTERVAL_MS, but the two are
         * separate constants and can diverge.
         */
        const val QUARTER_HOUR_MS = 15 * 60 * 1_000

        /**
         * The L suffix makes DAY_MS a Long (86,400,000 ms), while the other millisecond constants
         * here are Int.
         */
        const val DAY_MS = 24 * 60 * 60 * 1_000L

        /**
         * Separate from PROXIMITY_FAR although both are 3; changing one leaves the other as is.
         */
        const val MAX_RETRY_NUM = 3

        const val USER_ID_PLACEHOLDER = "{bb_user_id}"

        const val TEST_USER_ID = "sample_tester"

        const val TEST_API_KEY = "<TEST_API_KEY>"

        const val DEFAULT_RETRY = 0

        /**
         * 600,000 ms is 10 minutes, the same value as BACKGROUND_INTERVAL_MS; SHORT_INTERVAL_MS is
         * 1 minute and MEDIUM_INTERVAL_MS is 3 minutes.
         */
        const val TASK_INTERVAL_MS = 600_000

        const val SHORT_INTERVAL_MS = 60_000

        const val MEDIUM_INTERVAL_MS = 180_000

        const val LOCATION_EPSILON = 3.0e-5

        const val BACKGROUND_INTERVAL_MS = 600_000

        const val MIN_ACCURACY_RATIO = 0.005

        const val IMMEDIATE_DISTANCE = 0.2

        const val NEAR_DISTANCE = 3.0

        const val MIN_ATTEMPTS = 1

        const val BACKOFF_FACTOR = 2

        const val UNKNOWN_VALUE = "UNKNOWN"

        const val NETWORK_ERROR_MESSAGE = "Network Error."

        const val REALM_ERROR_MESSAGE = "Realm Error."

        const val UNKNOWN_ERROR_MESSAGE = "Unknown Error."

        const val NOTIFIED_RESPONSE_BODY_KEY = "key.notified.response.body"

        const val SESSION_LIMIT = 120

        const val DISTANCE_FACTOR = 1000f

        const val SETTING_PREF_NAME = "jp.valnerio.setting.pref"

        const val URL_PREF_NAME = "jp.valnerio.url"

        const val LOCATION_PREF_NAME = "jp.valnerio.location.pref"

        const val LOCATION_RANGE_ID_KEY = "key.bb.location.rangeId"

        const val LOCATION_UPDATE_INTERVAL_KEY = "key.bb.location.updateInterval"

        const val TEST_PREF_NAME = "jp.valnerio.test.pref"

        const val TEST_BEACON_LIST_JSON_KEY = "key.bb.test.beaconlistjson"

        const val WORKER_PREF_NAME = "jp.valnerio.worker"

        const val SYNC_INTERVAL_MS = 900_000

        const val DIALOG_TITLE_KEY = "key.bb.dialog.title"

        const val DIALOG_MESSAGE_KEY = "key.bb.dialog.message"

        const val DIALOG_STYLE_KEY = "key.bb.dialog.style"

        /**
         * The server the SDK talks to. A setting: the host app (or a test) may point it at another
         * server, e.g. the stand-in on 127.0.0.1; every endpoint below follows it.
         */
        @JvmStatic
        var baseUrl: String = BASE_URL

        val monitoringBeaconsUrl get() = "$baseUrl/bbsdkapi/v1/get_monitoring_beacons"
        val wildcardBeaconInfoUrl get() = "$baseUrl/bbsdkapi/v1/get_wildcard_beaconinfo"
        val authApikeyUrl get() = "$baseUrl/bbsdkapi/v1/auth_apikey"
        val sendLogsUrl get() = "$baseUrl/bbsdkapi/v1/send_logs"
        val statusUrl get() = "$baseUrl/bbsdkapi/v1/get_status"
        val registerDeviceTokenUrl get() = "$baseUrl/bbsdkapi/v1/register_device_token"
        val termsOfUseUrl get() = "$baseUrl/bbsdkapi/v1/terms_of_use"
        val notifiedContentsUrl get() = "$baseUrl/bbsdkapi/v1/get_notified_contents"
        val conditionalContentUrl get() = "$baseUrl/bbsdkapi/v1/get_conditional_content"
        val downloadGroupsUrl get() = "$baseUrl/bbsdkapi/v1/get_download_groups"
        val contentSendLimitUrl get() = "$baseUrl/bbsdkapi/v1/check_content_send_limit"

        /**
         * These vals take the const values when the class initializes and are read through
         * property getters, so Java and Kotlin callers using them get the value compiled into this
         * class. Callers that use the consts directly have the value inlined, and must be
         * recompiled to see a change.
         */
        val sdkVersion = SDK_VERSION
        val proximityAny = PROXIMITY_ANY
        val proximityImmediate = PROXIMITY_IMMEDIATE
        val proximityNear = PROXIMITY_NEAR
        val proximityFar = PROXIMITY_FAR
        val systemsChannelId = SYSTEMS_CHANNEL_ID
        val notificationsChannelId = NOTIFICATIONS_CHANNEL_ID
        val maxItems = MAX_ITEMS
        val connectTimeoutMs = CONNECT_TIMEOUT_MS
        val readTimeoutMs = READ_TIMEOUT_MS
        val minuteIntervalMs = MINUTE_INTERVAL_MS
        val quarterHourMs = QUARTER_HOUR_MS
        val userIdPlaceholder = USER_ID_PLACEHOLDER
        val testUserId = TEST_USER_ID
        val testApiKey = TEST_API_KEY
        val defaultRetry = DEFAULT_RETRY
        val taskIntervalMs = TASK_INTERVAL_MS
        val shortIntervalMs = SHORT_INTERVAL_MS
        val mediumIntervalMs = MEDIUM_INTERVAL_MS
        val immediateDistance = IMMEDIATE_DISTANCE
        val nearDistance = NEAR_DISTANCE
        val unknownValue = UNKNOWN_VALUE
        val networkErrorMessage = NETWORK_ERROR_MESSAGE
        val notifiedResponseBodyKey = NOTIFIED_RESPONSE_BODY_KEY
        val sessionLimit = SESSION_LIMIT
        val distanceFactor = DISTANCE_FACTOR
        val locationPrefName = LOCATION_PREF_NAME
        val locationRangeIdKey = LOCATION_RANGE_ID_KEY
        val locationUpdateIntervalKey = LOCATION_UPDATE_INTERVAL_KEY
        val testPrefName = TEST_PREF_NAME
        val workerPrefName = WORKER_PREF_NAME
        /**
         * syncIntervalMs mirrors SYNC_INTERVAL_MS (900,000 ms, 15 minutes) and is an Int, like the
         * other interval vals.
         */
        val syncIntervalMs = SYNC_INTERVAL_MS
        val dialogTitleKey = DIALOG_TITLE_KEY
        val dialogMessageKey = DIALOG_MESSAGE_KEY
        /**
         * The three dialog keys share one prefix and differ only in their last segment: title,
         * message and style.
         */
        val dialogStyleKey = DIALOG_STYLE_KEY
    }
}
