/*
 * Holds the fixed values that the rest of the package shares: provider and intent string keys,
 * broadcast action names, numeric codes for collection types, results and radio states, durations
 * built from multiplied literals, compile-time debug switches, and the CSV header line of the log
 * file. The class has no state and no methods. Every field is static final and set from a constant
 * expression, so the compiler copies each value into the classes that read it. A change here takes
 * effect only in classes that are recompiled with it. The header at the end is assembled from the
 * private column names declared just above it.
 */
package com.android.alog;

/**
 * Package-private with only the implicit constructor, so only code in com.android.alog can read
 * these fields. Nothing here is ever instantiated for its state, because every member is static.
 */
class UtilConstants {

    // Provider
    static final String PROVIDER_CATEGORY_AGREEMENT_SETTING = "agreement_setting";
    /**
     * Category strings and the command strings below are separate sets of values. A lookup should
     * compare a category against the two category constants and a command against the command
     * constants, never across the sets.
     */
    static final String PROVIDER_CATEGORY_DEBUG = "debug";
    /**
     * The text "enable" and "disable" is the same as ALOG_ACTION_ENABLE and ALOG_ACTION_DISABLE
     * further down. A plain string comparison cannot tell which constant a value came from, so the
     * context it arrives in has to decide that.
     */
    static final String PROVIDER_AGREEMENT_ON = "enable";
    static final String PROVIDER_AGREEMENT_OFF = "disable";
    static final String PROVIDER_AGREEMENT_GET = "get";
    static final String PROVIDER_GET_PREFERENCES = "preference";
    static final String PROVIDER_DATA_READ = "read_data";


    // Provider Agreement Setting
    static final int AGREEMENT_SETTING_OK = 0;
    /**
     * The failure codes sit on both sides of OK: NG is 1 and the permission error is -1. A test
     * written as "result != AGREEMENT_SETTING_OK" catches both failures, while a test for "result
     * > 0" would let -1 through as if it were not an error.
     */
    static final int AGREEMENT_SETTING_NG = 1;
    static final int AGREEMENT_SETTING_INTERNET_PERMISSION_ERROR = -1;

    // Broadcast Event Name
    static final String BROADCAST_RECEIVER_EVENT_NAME = "com.android.alog.ReceiverEvent";

    // Broadcast Action Name
    static final String BROADCAST_ACTION_NOTIFY_APP_BACKGROUND = "com.android.alog.notify_app_background";
    /**
     * Most actions share the "com.android.alog." prefix, so they cannot collide with platform
     * broadcasts. Each value must stay unique within this list, because a receiver can tell one
     * action from another only by the exact string.
     */
    static final String BROADCAST_ACTION_NOTIFY_APP_FOREGROUND = "com.android.alog.notify_app_foreground";
    static final String BROADCAST_ACTION_NOTIFY_APP_ACTIVE = "com.android.alog.notify_app_active";
    static final String BROADCAST_ACTION_NOTIFY_APP_INACTIVE = "com.android.alog.notify_app_inactive";
    /**
     * Watch the prefix overlap: the backlight action below is this string with "_backlight"
     * appended. A startsWith test on this value would also match that action, so only an exact
     * equals keeps the two apart.
     */
    static final String BROADCAST_ACTION_ALOG_COLLECTION_TIME = "com.android.alog.alog_collection_time";
    static final String BROADCAST_ACTION_SERVICE_START = "com.android.alog.service_start";
    static final String BROADCAST_ACTION_RESTART = "com.android.alog.restart";
    static final String BROADCAST_ACTION_BACKGROUND_SEND_LOG = "com.android.alog.background_send_log";
    static final String BROADCAST_ACTION_APPLICATION_UPDATE = "com.android.alog.application_update";
    /**
     * Unlike its neighbours, this value lies outside the library's own prefix. It names an action
     * sent by the device rather than one built by this package.
     */
    static final String BROADCAST_ACTION_HTC_QUICKBOOT_POWERON = "com.htc.intent.action.QUICKBOOT_POWERON";
    static final String BROADCAST_ACTION_MY_PACKAGE_REPLACED = "android.intent.action.MY_PACKAGE_REPLACED";
    static final String BROADCAST_ACTION_ALOG_COLLECTION_TIME_BACKLIGHT = "com.android.alog.alog_collection_time_backlight";
    static final String BROADCAST_ACTION_SCREEN_ON = "com.android.alog.screen_on";
    static final String BROADCAST_ACTION_PASSIVE_LOCATION = "com.android.alog.passive_location";
    static final String BROADCAST_ACTION_ALOG_COLLECTION_PASSIVE = "com.android.alog.alog_collection_passive";
    /**
     * This string uses the library prefix, so it is not the platform's connectivity-change action.
     * A filter holding only this value receives nothing that the system sends.
     */
    static final String BROADCAST_ACTION_CONNECTIVITY_ACTION = "com.android.alog.CONNECTIVITY_ACTION";
    static final String BROADCAST_ACTION_ALOG_COLLECTION_MANUAL = "com.android.alog.alog_collection_manual";
    static final String BROADCAST_ACTION_OUT_OF_SERVICE_LOG = "com.android.alog.alog_out_of_service_log";
    static final String BROADCAST_ACTION_SERVICE_STATE = "android.intent.action.SERVICE_STATE";
    static final String BROADCAST_ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";

    // Enable / Disable Action
    static final String ACTION_ENABLE = "com.android.alog.ENABLE";
    /**
     * ACTION_ENABLE and ACTION_DISABLE are the two values that go under the key on the next line.
     * Any other value stored there matches neither of them.
     */
    static final String ACTION_DISABLE = "com.android.alog.DISABLE";
    static final String ACTION_TYPE_KEY = "action_type_key";

    // Alog Action Name
    static final String ALOG_ACTION_NOTIFY_FOREGROUND = "notify_foreground";
    static final String ALOG_ACTION_NOTIFY_BACKGROUND = "notify_background";
    static final String ALOG_ACTION_NOTIFY_ACTIVE = "notify_active";
    static final String ALOG_ACTION_NOTIFY_INACTIVE = "notify_inactive";

    static final String ALOG_ACTION_MANUAL = "manual_collection";
    static final String ALOG_ACTION_AUTO = "auto_collection";

    static final String ALOG_ACTION_ENABLE = "enable";
    /**
     * This value starts with the text of ALOG_ACTION_ENABLE. Prefix matching would confuse the
     * two, so it must be compared exactly.
     */
    static final String ALOG_ACTION_ENABLE_WITH_CONFIG = "enable_with_config";
    static final String ALOG_ACTION_DISABLE = "disable";
    static final String ALOG_ACTION_PASSIVE = "passive_collection";

    static final String ALOG_ACTION_OUT_OF_SERVICE = "out_of_service_log";

    static final String ALOG_ACTION_MONITORING_RECEIVER = "monitoring_receiver";

    static final String ALOG_ACTION_MY_PACKAGE_REPLACED = "my_package_replaced";

    // SDK Version
    static final String SDK_VERSION = "02.10.03";

    // Android Version
    static final int SUPPORT_OS_VERSION = 31;

    /**
     * These numbers are Android API levels and equal the matching Build.VERSION_CODES values: 11
     * is HONEYCOMB, 17 and 18 are the two later JELLY_BEAN releases, 21 is LOLLIPOP, and so on.
     * Level 27 has no constant. A check such as ">= VERSION_CODE_O" covers 27, but an equality
     * test against 26 or 28 does not.
     */
    static final int VERSION_CODE_H = 11;
    static final int VERSION_CODE_JB_MR1 = 17;
    static final int VERSION_CODE_JB_MR2 = 18;
    static final int VERSION_CODE_L = 21;
    static final int VERSION_CODE_L_MR1 = 22;
    static final int VERSION_CODE_M = 23;
    static final int VERSION_CODE_N = 24;
    static final int VERSION_CODE_N_MR1 = 25;
    static final int VERSION_CODE_O = 26;
    static final int VERSION_CODE_P = 28;
    static final int VERSION_CODE_Q = 29;
    static final int VERSION_CODE_R = 30;
    /**
     * VERSION_CODE_S holds the same 31 as SUPPORT_OS_VERSION. Raising one of them does not move
     * the other.
     */
    static final int VERSION_CODE_S = 31;

    // Service Notify String
    static final String IS_FOREGROUND = "isForeground";

    // Location
    static final String GPS_MODE = "GPS";
    /**
     * These are mixed-case labels, while the lowercase provider names below are a separate set. A
     * label such as "GPS" never equals a provider name such as "gps" under a case-sensitive
     * comparison.
     */
    static final String NETWORK_MODE = "Network";
    static final String FUSED_MODE = "Fused";
    static final String WIFI_MODE = "Wi-Fi";

    /**
     * The first three values equal the provider name strings of android.location.LocationManager
     * (GPS_PROVIDER, NETWORK_PROVIDER, FUSED_PROVIDER), so they can be passed wherever that class
     * expects a provider name.
     */
    static final String LOCATION_PRIVIDER_GPS = "gps";
    static final String LOCATION_PRIVIDER_NETWORK = "network";
    static final String LOCATION_PRIVIDER_FUSED = "fused";
    static final String LOCATION_PROVIDER_WIFI = "wifi";

    // Alog Parameter
    static final String EXTRA_DATA_ALOG_PARAMETER = "extra_alog_parameter";
    /**
     * These are key names for values carried between components. Sender and receiver must use the
     * same constant, because a key misspelled on either side makes the receiving side find
     * nothing.
     */
    static final String EXTRA_DATA_COLLECTION_BACKLIGHT_START_TIME = "extra_collection_bl_start_time";
    static final String EXTRA_LOG_TYPE = "log_type";
    static final String EXTRA_DATA_LOCATION = "extra_location";
    static final String EXTRA_DATA_ENABLE_CONFIG = "extra_enable_config";

    static final String EXTRA_OUT_OF_SERVICE_STATE = "extra_out_of_service_data_state";
    static final String EXTRA_OUT_OF_SERVICE_SUBSCRIPTION_ID = "extra_out_of_service_subscription_id";
    static final String EXTRA_OUT_OF_SERVICE_DATA = "extra_out_of_service_data";
    static final String EXTRA_OUT_OF_SERVICE_DATA_INIT = "extra_out_of_service_data_init";
    static final String EXTRA_OUT_OF_SERVICE_DATA_UPDATE = "extra_out_of_service_data_update";
    static final String EXTRA_OUT_OF_SERVICE_DATA_DEBUG = "extra_out_of_service_data_debug";

    /**
     * Each location value has its own key: time, latitude, longitude, type, accuracy, altitude,
     * bearing and speed. Adding a field means adding a key here and using it on both the writing
     * and the reading side.
     */
    static final String EXTRA_LOCATION_TIME = "extra_location_time";
    static final String EXTRA_LOCATION_LATITUDE = "extra_location_latitude";
    static final String EXTRA_LOCATION_LONGITUDE = "extra_location_longitude";
    static final String EXTRA_LOCATION_TYPE = "extra_location_type";
    static final String EXTRA_LOCATION_ACCURACY = "extra_location_accuracy";
    static final String EXTRA_LOCATION_ALTITUDE = "extra_location_altitude";
    static final String EXTRA_LOCATION_BEARING = "extra_location_bearing";
    static final String EXTRA_LOCATION_SPEED = "extra_location_speed";

    static final String EXTRA_ALARM_TIME = "alarm_time";

    // Alog Parameter
    static final String COLLECTION_TYPE = "collection_type";
    /**
     * Parameter names sit next to COLLECTION_TYPE. The type number stored under that key is
     * expected to be one of the COLLECTION_TYPE_* codes defined further down.
     */
    static final String COLLECTION_TIME = "collection_time";
    static final String COLLECTION_BOOST_TIME = "collection_boost_time";
    static final String COLLECTION_BOOST_COUNT = "collection_boost_count";

    /**
     * Because these are static final booleans, a block guarded by "if (flag)" holds a compile-time
     * constant condition. With the shipped values, every DEBUG block is dead and the send function
     * is always on.
     */
    static final boolean LOG_SEND_FUNCTION = true;
    static final boolean DEBUG_FLAG_UNENCODE = false; //UNENCODE :true
    static final boolean DEBUG_FLAG_FILE_OUTPUT = false;
    static final boolean DEBUG_FLAG_5G_NETWORK = false;
    static final boolean DEBUG_FLAG_5G_INFO = false;
    static final boolean DEBUG_FLAG_5G_NEIGHBOR_INFO = false;

    /**
     * The three status codes 0, 1 and 2 line up with the three types at the end of the collection
     * list. Adding them to 2300 gives 2300, 2301 and 2302, the out-of-service, in-service and
     * simple types. The value -1 has no type there.
     */
    static final int LOG_COLLECTION_START_NONE = -1;
    static final int LOG_COLLECTION_OUT_OF_SERVICE = 0;
    static final int LOG_COLLECTION_IN_SERVICE = 1;
    static final int LOG_COLLECTION_OUT_OF_SERVICE_SIMPLE = 2;

    static final boolean DEBUG_OUT_OF_SERVICE = false;

    /**
     * 15 * 60 * 1000 = 900000, which is fifteen minutes when counted in milliseconds. The result
     * is well inside int range.
     */
    static final int OUT_OF_SERVICE_SIMPLE_MODE = 15 * 60 * 1000;

    static final int LOG_COLLECTION_START = 0;
    /**
     * The next two values are derived from START and SPAN, so editing either one shifts them as
     * well.
     */
    static final int LOG_COLLECTION_SPAN = 1000;

    /**
     * (0 + 1000) * 40 = 40000. If SPAN became 500, this would drop to 20000.
     */
    static final int LOG_COLLECTION_TIMEOUT = (LOG_COLLECTION_START + LOG_COLLECTION_SPAN) * 40;
    static final int LOG_COLLECTION_RADIO_CONDITION = 100;
    /**
     * (0 + 1000) * 0 is 0 for any START or SPAN, because the factor is zero.
     */
    static final int LOG_COLLECTION_CONNECTION_RATIO = (LOG_COLLECTION_START + LOG_COLLECTION_SPAN) * 0;
    static final int LOG_COLLECTION_NOTIFY_APP_FOREGROUND = 200;

    /**
     * Four distinct app-state values: foreground 10000, foreground service 20000, background 80000
     * and unknown 90000. The numeric order does not follow the source order, so compare them with
     * equality rather than by range.
     */
    static final int LOG_COLLECTION_APP_STATE_FG_SERVICE = 20000;
    static final int LOG_COLLECTION_APP_STATE_FG = 10000;
    static final int LOG_COLLECTION_APP_STATE_BG = 80000;
    static final int LOG_COLLECTION_APP_STATE_UNKNOWN = 90000;

    /**
     * 200 is exactly the gap between the V2 manual range and the current one. 1000 + 200 = 1200
     * and 1099 + 200 = 1299, so adding it maps the first range onto the second end to end.
     */
    static final int COLLECTION_TYPE_MANUAL_CONVERT_FROM_OLD = 200;

    /**
     * COLLECTION_TYPE_MANUAL equals COLLECTION_TYPE_MANUAL_MIN, so the default manual type is the
     * lowest value in its range.
     */
    static final int COLLECTION_TYPE_MANUAL = 1200;
    /**
     * The two manual ranges, 1000 to 1099 and 1200 to 1299, do not overlap. A value from 1100 to
     * 1199 falls in neither of them.
     */
    static final int COLLECTION_TYPE_MANUAL_MIN_LOG_V2 = 1000;
    static final int COLLECTION_TYPE_MANUAL_MAX_LOG_V2 = 1099;
    static final int COLLECTION_TYPE_MANUAL_MIN = 1200;
    static final int COLLECTION_TYPE_MANUAL_MAX = 1299;

    /**
     * AUTO and BACKLIGHT_BASE are both 2200. A backlight type sits 10 to 30 above that base, from
     * 2210 to 2230.
     */
    static final int COLLECTION_TYPE_AUTO = 2200;

    static final int COLLECTION_TYPE_BACKLIGHT_BASE = 2200;
    static final int COLLECTION_TYPE_BACKLIGHT_MIN = 2210;
    static final int COLLECTION_TYPE_BACKLIGHT_MAX = 2230;

    /**
     * 2251 lies above BACKLIGHT_MAX (2230), so a backlight range check never mistakes a passive
     * type for a backlight one.
     */
    static final int COLLECTION_TYPE_PASSIVE = 2251;

    static final int COLLECTION_TYPE_OUT_OF_SERVICE = 2300;

    static final int COLLECTION_TYPE_IN_SERVICE = 2301;

    static final int COLLECTION_TYPE_OUT_OF_SERVICE_SIMPLE = 2302;

    // Build
    static final String BUILD_TYPE = "release";
    /**
     * With these values, BUILD_TYPE equals BUILD_TYPE_RELEASE, and FLAVOR "ModelV2" does not equal
     * MODEL_V4. Checks on them therefore take the release, non-V4 branch until one of these
     * strings is changed.
     */
    static final String FLAVOR = "ModelV2";

    // build_type
    static final String BUILD_TYPE_RELEASE = "release";

    // Flavor
    static final String MODEL_V4 = "ModelV4";

    static final String BUILD_TYPE_DEBUG = "debug";
    static final String BUILD_TYPE_DEVELOP = "develop";

    /**
     * Codes for the point at which a log check runs: normal, while reading, or while sending.
     */
    static final int LOG_CHECK_TIMING_NORMAL = 0;
    static final int LOG_CHECK_TIMING_READ = 1;
    static final int LOG_CHECK_TIMING_SEND = 2;

    /**
     * LOG_VERSION (4) is the newest of the version numbers, and 2 and 3 name earlier formats. No
     * constant exists for version 1.
     */
    static final int LOG_VERSION = 4;
    static final int LOG_VERSION_V2 = 2;
    static final int LOG_VERSION_V3 = 3;

    static final String LOG_SEND_FOLDER = "storeV2";

    /**
     * -1 stands for "no log". It stays apart from every non-negative version or type number above.
     */
    static final int LOG_NONE = -1;

    /**
     * The unknown IP version is 9 rather than 2. A test for "less than UNKNOWN" still separates
     * IPv4 and IPv6 from unknown.
     */
    static final int HTTP_IP_VERSION_IPV4 = 0;
    static final int HTTP_IP_VERSION_IPV6 = 1;
    static final int HTTP_IP_VERSION_UNKNOWN = 9;

    /**
     * -1 means no network. The other three values run from 0 and can be used directly as indexes.
     */
    static final int NETWORK_TYPE_NONE = -1;
    static final int NETWORK_TYPE_CELLULAR = 0;
    static final int NETWORK_TYPE_WIFI = 1;
    static final int NETWORK_TYPE_OTHER = 2;

    /**
     * 5G is 5, which is numerically after UNKNOWN (4). A test such as "value <
     * CELLULAR_IF_MAPPING_UNKNOWN" used to mean "known interface" would wrongly leave out 5G.
     */
    static final int CELLULAR_IF_MAPPING_LTE = 0;
    static final int CELLULAR_IF_MAPPING_CDMA = 1;
    static final int CELLULAR_IF_MAPPING_WCDMA = 2;
    static final int CELLULAR_IF_MAPPING_GSM = 3;
    static final int CELLULAR_IF_MAPPING_5G = 5;
    static final int CELLULAR_IF_MAPPING_UNKNOWN = 4;

    /**
     * v3 cellular network info
     */
    static final int CELLULAR_HANDDOWN_MAPPING_5G = 0;
    /**
     * This scale runs from the newest generation at 0 to the oldest at 3. It shares only UNKNOWN =
     * 4 with the interface mapping above, where LTE is 0 but 4G here is 1, so a value from one
     * scale must not be read on the other.
     */
    static final int CELLULAR_HANDDOWN_MAPPING_4G = 1;
    static final int CELLULAR_HANDDOWN_MAPPING_3G = 2;
    static final int CELLULAR_HANDDOWN_MAPPING_2G = 3;
    static final int CELLULAR_HANDDOWN_MAPPING_UNKNOWN = 4;

    // Location acquisition
    static final boolean LOCATION_GET_SHORT = true;

    /**
     * LOCATION_DELAY_TIME is 10000, which is ten seconds if taken as milliseconds like the other
     * durations here.
     */
    static final int LOCATION_DELAY_TIME = 10000;
    /**
     * 21 * 60 * 1000 = 1260000, or 21 minutes in milliseconds.
     */
    static final int BG_NETWORK_LOCATION_THRESHOLD_TIME = 21 * 60 * 1000;

    // download Timeout
    static final int DOWNLOAD_CONNECTION_TIME = 5000;
    /**
     * The read limit of 20000 is four times the connect limit of 5000 above it.
     */
    static final int DOWNLOAD_READ_TIME = 20000;

    /**
     * All of these are compile-time false, so any code they guard is dead as shipped.
     */
    static final boolean mDebugOutputSendLog = false; // true:LogSdUtil出力の出力可否
    static final boolean mDebugSendLog = false;
    static final boolean mDebugDownloadFileFromSD = false;

    static final boolean mDebugGetProvider = false; // true:プロバイダログを出力可否

    /**
     * The download result codes and the error codes below number the same outcomes differently.
     * Connection failure is 2 here but ERROR_CODE_CONNECTION_NG is 1, and download failure is 1
     * here but ERROR_CODE_CONTENTS_DL_NG is 2. Converting between the two sets needs an explicit
     * mapping, not a copy of the number.
     */
    static final int RESULT_CODE_DL_OK = 0;
    static final int RESULT_CODE_DL_NG = 1;
    static final int RESULT_CODE_CONNECTION_NG = 2;
    /**
     * -1 cannot collide with the non-negative result codes.
     */
    static final int ERROR_CODE_ABORT = -1;

    static final int ERROR_CODE_CONTENTS_DL_OK = 0;
    static final int ERROR_CODE_CONNECTION_NG = 1;
    static final int ERROR_CODE_CONTENTS_DL_NG = 2;
    static final int ERROR_CODE_IO_EXCEPTION = 3;

    /**
     * 15 * 1000 = 15000, fifteen seconds in milliseconds.
     */
    static final int PASSIVE_LOCATION_THRESHOLD = 15 * 1000;
    /**
     * 5 * 60 * 1000 = 300000, five minutes in milliseconds.
     */
    static final int ALOG_COLLECTION_TIME_THRESHOLD = 5 * 60 * 1000;

    /**
     * Integer.MAX_VALUE (2147483647) cannot equal any of the small codes. It is also larger than
     * every value that fits in an int, so a comparison such as "code > ERROR_CODE_RTT_OTHER"
     * catches it as well as any other out-of-range value.
     */
    static final int ERROR_CODE_RTT_OK = 0;
    static final int ERROR_CODE_RTT_TIMEOUT = 1;
    static final int ERROR_CODE_RTT_OTHER = 9;
    static final int ERROR_CODE_RTT_ERROR = Integer.MAX_VALUE;

    /**
     * There are three roaming results, running 0, 1 and 2.
     */
    static final int ROAMING_CHECK_DOMESTIC = 0;
    static final int ROAMING_CHECK_ROAMING = 1;
    static final int ROAMING_CHECK_UNKNOWN = 2;

    /**
     * These codes differ from TelephonyManager's CALL_STATE values, where idle is 0, ringing is 1
     * and offhook is 2. A raw platform value read against these would make idle look like calling,
     * so it must be translated first. The value 2 is unused here.
     */
    static final int PHONE_ACTIVITY_CALLING = 0;
    static final int PHONE_ACTIVITY_RINGING = 1;
    static final int PHONE_ACTIVITY_UNKNOWN = 9;
    static final int PHONE_ACTIVITY_IDLE = 3;

    // V1

    //log version
    private static final String COLUMN_LOG_VERSION = "logV";

    //terminal
    private static final String COLUMN_TERM_OS_NAME = "os";
    /**
     * These private names are used only to build COLUMN_HEADER. The strings, not the field names,
     * become the header text, and header position follows the order in which they are joined
     * below.
     */
    private static final String COLUMN_TERM_OS_VERSION = "osV";
    private static final String COLUMN_TERM_MODEL_NAME = "model";
    private static final String COLUMN_TERM_APN = "apn";
    private static final String COLUMN_TERM_APP_NAME = "service";
    private static final String COLUMN_TERM_APP_VERSION = "serviceV";
    private static final String COLUMN_TERM_SDK_VERSION = "sdkV";
    private static final String COLUMN_TERM_MCCMNC = "opr";

    /**
     * In the header, the last name in this group is the text "ChannelNum". The wBssid column comes
     * later, among the V3 names.
     */
    private static final String COLUMN_AREA_RSRP = "rsrp";
    private static final String COLUMN_AREA_RSRQ = "rsrq";
    private static final String COLUMN_AREA_SINR = "sinr";
    private static final String COLUMN_AREA_ENB_ID = "enbid";
    private static final String COLUMN_AREA_SECTOR_ID = "sid";
    private static final String COLUMN_AREA_PCI = "pci";
    private static final String COLUMN_AREA_TAC = "tCode";
    private static final String COLUMN_AREA_ANT_PICT = "Anpic";
    private static final String COLUMN_AREA_RADIO_LINK = "cAtv";
    private static final String COLUMN_AREA_SSID = "wSsid";
    private static final String COLUMN_AREA_BSSID = "ChannelNum";

    //system log
    private static final String COLUMN_SYS_START_SYSTEM = "nwTypS";
    /**
     * System columns come in start and end pairs, first the network type and then the cellular
     * interface.
     */
    private static final String COLUMN_SYS_END_SYSTEM = "nwTypE";
    private static final String COLUMN_SYS_START_CELLULAR = "cIfS";
    private static final String COLUMN_SYS_END_CELLULAR = "cIfE";

    //position
    private static final String COLUMN_POS_LATITUDE = "lat";
    /**
     * The position columns keep their source order in the header, from lat through gTime.
     */
    private static final String COLUMN_POS_LONGITUDE = "lon";
    private static final String COLUMN_POS_SPEED = "spd";
    private static final String COLUMN_POS_ALTITUDE = "high";
    private static final String COLUMN_POS_DIRECTION = "direct";
    private static final String COLUMN_POS_PRESSURE = "press";
    private static final String COLUMN_POS_H_ACCURACY = "accH";
    private static final String COLUMN_POS_V_ACCURACY = "accV";
    private static final String COLUMN_POS_MEASURE_MODE = "prv";
    private static final String COLUMN_POS_GPS_SETTING = "gSet";
    private static final String COLUMN_POS_GPS_COUNT = "gCnt";
    private static final String COLUMN_POS_GPS_STRENGTH = "gSnrs";
    private static final String COLUMN_POS_GPS_TIME = "gTime";

    //comm log
    private static final String COLUMN_COM_RESULT = "cSts";
    /**
     * The communication columns include result, connect time, total time, download size and error
     * type.
     */
    private static final String COLUMN_COM_CONNECT_TIME = "cCTime";
    private static final String COLUMN_COM_TIME = "cTTime";
    private static final String COLUMN_COM_DLSIZE = "dSize";
    private static final String COLUMN_COM_ERRCODE = "errTyp";

    //etc
    private static final String COLUMN_ETC_START_TIME = "dateMinutes";
    /**
     * Together with dateMinutes, this closes the V1 group, which holds 44 names counting logV.
     */
    private static final String COLUMN_ETC_PHONE_STATE = "tState";

    // V2
    private static final String COLUMN_V2_PRESSURE_TREND = "pressTrend";
    /**
     * The V2 group adds only the two names pressTrend and logType, bringing the total to 46.
     */
    private static final String COLUMN_V2_LOG_TYPE = "logType";

    // V3
    private static final String COLUMN_V3_W_BSSID = "wBssid";
    /**
     * The V3 group adds 43 names. These are three neighbour blocks of four, device, RTT and event
     * fields, and the reserved rsrv1 to rsrv10. That brings the total to 89.
     */
    private static final String COLUMN_V3_N1_REGISTERED = "n1Reg";
    private static final String COLUMN_V3_N1_PCI = "n1Pci";
    private static final String COLUMN_V3_N1_RSRP = "n1Rsrp";
    private static final String COLUMN_V3_N1_RSRQ = "n1Rsrq";
    private static final String COLUMN_V3_N2_REGISTERED = "n2Reg";
    private static final String COLUMN_V3_N2_PCI = "n2Pci";
    private static final String COLUMN_V3_N2_RSRP = "n2Rsrp";
    private static final String COLUMN_V3_N2_RSRQ = "n2Rsrq";
    private static final String COLUMN_V3_N3_REGISTERED = "n3Reg";
    private static final String COLUMN_V3_N3_PCI = "n3Pci";
    private static final String COLUMN_V3_N3_RSRP = "n3Rsrp";
    private static final String COLUMN_V3_N3_RSRQ = "n3Rsrq";
    private static final String COLUMN_V3_CARRIER_AGGREGATION = "ca";
    private static final String COLUMN_V3_CPU = "cpu";
    private static final String COLUMN_V3_MEM = "mem";
    private static final String COLUMN_V3_TEMPERATURE = "temperature";
    private static final String COLUMN_V3_HUMIDITY = "humidity";
    private static final String COLUMN_V3_CHARGING = "charging";
    private static final String COLUMN_V3_BATTERY = "battery";
    private static final String COLUMN_V3_IP_VERSION = "ipVer";
    private static final String COLUMN_V3_RTT1 = "rtt1";
    private static final String COLUMN_V3_RTT1_ERR = "rtt1Err";
    private static final String COLUMN_V3_RTT2 = "rtt2";
    private static final String COLUMN_V3_RTT2_ERR = "rtt2Err";
    private static final String COLUMN_V3_EVENT = "event";
    private static final String COLUMN_V3_EVENT_TIME = "eventT";
    private static final String COLUMN_V3_STATE_BEFORE = "stateBef";
    private static final String COLUMN_V3_STATE_AFTER = "stateAft";
    private static final String COLUMN_V3_NW_TYPE_BEFORE = "nwTypBef";
    private static final String COLUMN_V3_NW_TYPE_AFTER = "nwTypAft";
    private static final String COLUMN_V3_CELLULAR_BEFORE = "cIfBef";
    private static final String COLUMN_V3_CELLULAR_AFTER = "cIfAft";
    /**
     * These are reserved column names. Their numbering continues into V4 at rsrv11, so a new
     * reserve should take the next free number.
     */
    private static final String COLUMN_V3_RSRV1 = "rsrv1";
    private static final String COLUMN_V3_RSRV2 = "rsrv2";
    private static final String COLUMN_V3_RSRV3 = "rsrv3";
    private static final String COLUMN_V3_RSRV4 = "rsrv4";
    private static final String COLUMN_V3_RSRV5 = "rsrv5";
    private static final String COLUMN_V3_RSRV6 = "rsrv6";
    private static final String COLUMN_V3_RSRV7 = "rsrv7";
    private static final String COLUMN_V3_RSRV8 = "rsrv8";
    private static final String COLUMN_V3_RSRV9 = "rsrv9";
    private static final String COLUMN_V3_RSRV10 = "rsrv10";

    // V4

    private static final String COLUMN_V4_NRMCC = "nrMcc";
    /**
     * The V4 group adds 83 names: 17 NR cell fields, six neighbour blocks of six, and the reserved
     * rsrv11 to rsrv40. That gives 172 header names in all.
     */
    private static final String COLUMN_V4_NRMNC = "nrMnC";
    private static final String COLUMN_V4_NRCELLID = "nrCellID";
    private static final String COLUMN_V4_NRCHNUM = "nrChNum";
    private static final String COLUMN_V4_NRPCI = "nrPCI";
    private static final String COLUMN_V4_NRTAC = "nrTAC";
    private static final String COLUMN_V4_ASU = "asu";
    private static final String COLUMN_V4_CSIRSRP = "csiRsrp";
    private static final String COLUMN_V4_CSIRSRQ = "csiRsrq";
    private static final String COLUMN_V4_CSISINR = "csiSinr";
    private static final String COLUMN_V4_SSTRENGTH = "sStrength";
    private static final String COLUMN_V4_ANTENNALV = "antennaLv";
    private static final String COLUMN_V4_SSRSRP = "ssRsrp";
    private static final String COLUMN_V4_SSRSRQ = "ssRsrq";
    private static final String COLUMN_V4_SSSINR = "ssSinr";
    private static final String COLUMN_V4_DSBANDWIDTH = "dSBandwidth";
    private static final String COLUMN_V4_USBANDWIDTH = "uSBandwidth";
    private static final String COLUMN_V4_NR_N1_REG = "nrN1Reg";
    private static final String COLUMN_V4_NR_N1_PCI = "nrN1Pci";
    private static final String COLUMN_V4_NR_N1_CSI_RSRP = "nrN1CsiRsrp";
    private static final String COLUMN_V4_NR_N1_CSI_RSRQ = "nrN1CsiRsrq";
    private static final String COLUMN_V4_NR_N1_SS_RSRP = "nrN1SsRsrp";
    private static final String COLUMN_V4_NR_N1_SS_RSRQ = "nrN1SsRsrq";
    private static final String COLUMN_V4_NR_N2_REG = "nrN2Reg";
    private static final String COLUMN_V4_NR_N2_PCI = "nrN2Pci";
    private static final String COLUMN_V4_NR_N2_CSI_RSRP = "nrN2CsiRsrp";
    private static final String COLUMN_V4_NR_N2_CSI_RSRQ = "nrN2CsiRsrq";
    private static final String COLUMN_V4_NR_N2_SS_RSRP = "nrN2SsRsrp";
    private static final String COLUMN_V4_NR_N2_SS_RSRQ = "nrN2SsRsrq";
    private static final String COLUMN_V4_NR_N3_REG = "nrN3Reg";
    private static final String COLUMN_V4_NR_N3_PCI = "nrN3Pci";
    private static final String COLUMN_V4_NR_N3_CSI_RSRP = "nrN3CsiRsrp";
    private static final String COLUMN_V4_NR_N3_CSI_RSRQ = "nrN3CsiRsrq";
    private static final String COLUMN_V4_NR_N3_SS_RSRP = "nrN3SsRsrp";
    private static final String COLUMN_V4_NR_N3_SS_RSRQ = "nrN3SsRsrq";
    private static final String COLUMN_V4_NR_N4_REG = "nrN4Reg";
    private static final String COLUMN_V4_NR_N4_PCI = "nrN4Pci";
    private static final String COLUMN_V4_NR_N4_CSI_RSRP = "nrN4CsiRsrp";
    private static final String COLUMN_V4_NR_N4_CSI_RSRQ = "nrN4CsiRsrq";
    private static final String COLUMN_V4_NR_N4_SS_RSRP = "nrN4SsRsrp";
    private static final String COLUMN_V4_NR_N4_SS_RSRQ = "nrN4SsRsrq";
    private static final String COLUMN_V4_NR_N5_REG = "nrN5Reg";
    private static final String COLUMN_V4_NR_N5_PCI = "nrN5Pci";
    private static final String COLUMN_V4_NR_N5_CSI_RSRP = "nrN5CsiRsrp";
    private static final String COLUMN_V4_NR_N5_CSI_RSRQ = "nrN5CsiRsrq";
    private static final String COLUMN_V4_NR_N5_SS_RSRP = "nrN5SsRsrp";
    private static final String COLUMN_V4_NR_N5_SS_RSRQ = "nrN5SsRsrq";
    private static final String COLUMN_V4_NR_N6_REG = "nrN6Reg";
    private static final String COLUMN_V4_NR_N6_PCI = "nrN6Pci";
    private static final String COLUMN_V4_NR_N6_CSI_RSRP = "nrN6CsiRsrp";
    private static final String COLUMN_V4_NR_N6_CSI_RSRQ = "nrN6CsiRsrq";
    private static final String COLUMN_V4_NR_N6_SS_RSRP = "nrN6SsRsrp";
    private static final String COLUMN_V4_NR_N6_SS_RSRQ = "nrN6SsRsrq";

    /**
     * Thirty reserved V4 names keep the column count fixed, so rows can later fill these slots
     * without the header changing width.
     */
    private static final String COLUMN_V4_RSRV11 = "rsrv11";
    private static final String COLUMN_V4_RSRV12 = "rsrv12";
    private static final String COLUMN_V4_RSRV13 = "rsrv13";
    private static final String COLUMN_V4_RSRV14 = "rsrv14";
    private static final String COLUMN_V4_RSRV15 = "rsrv15";
    private static final String COLUMN_V4_RSRV16 = "rsrv16";
    private static final String COLUMN_V4_RSRV17 = "rsrv17";
    private static final String COLUMN_V4_RSRV18 = "rsrv18";
    private static final String COLUMN_V4_RSRV19 = "rsrv19";
    private static final String COLUMN_V4_RSRV20 = "rsrv20";
    private static final String COLUMN_V4_RSRV21 = "rsrv21";
    private static final String COLUMN_V4_RSRV22 = "rsrv22";
    private static final String COLUMN_V4_RSRV23 = "rsrv23";
    private static final String COLUMN_V4_RSRV24 = "rsrv24";
    private static final String COLUMN_V4_RSRV25 = "rsrv25";
    private static final String COLUMN_V4_RSRV26 = "rsrv26";
    private static final String COLUMN_V4_RSRV27 = "rsrv27";
    private static final String COLUMN_V4_RSRV28 = "rsrv28";
    private static final String COLUMN_V4_RSRV29 = "rsrv29";
    private static final String COLUMN_V4_RSRV30 = "rsrv30";
    private static final String COLUMN_V4_RSRV31 = "rsrv31";
    private static final String COLUMN_V4_RSRV32 = "rsrv32";
    private static final String COLUMN_V4_RSRV33 = "rsrv33";
    private static final String COLUMN_V4_RSRV34 = "rsrv34";
    private static final String COLUMN_V4_RSRV35 = "rsrv35";
    private static final String COLUMN_V4_RSRV36 = "rsrv36";
    private static final String COLUMN_V4_RSRV37 = "rsrv37";
    private static final String COLUMN_V4_RSRV38 = "rsrv38";
    private static final String COLUMN_V4_RSRV39 = "rsrv39";
    private static final String COLUMN_V4_RSRV40 = "rsrv40";

    // CSV header line of the log file
    private static final String SEPARATOR = ",";
    /**
     * Every operand is a constant, so this concatenation is a compile-time constant. It yields 172
     * names joined by 171 commas and ends in a newline. Adding a column means declaring the name
     * above and inserting it here at the matching position, with one SEPARATOR between each pair
     * of names.
     */
    static final String COLUMN_HEADER = COLUMN_LOG_VERSION + SEPARATOR + COLUMN_TERM_OS_NAME +
            SEPARATOR + COLUMN_TERM_OS_VERSION + SEPARATOR + COLUMN_TERM_MODEL_NAME + SEPARATOR
            + COLUMN_TERM_APN + SEPARATOR + COLUMN_TERM_APP_NAME + SEPARATOR +
            COLUMN_TERM_APP_VERSION + SEPARATOR + COLUMN_TERM_SDK_VERSION + SEPARATOR +
            COLUMN_TERM_MCCMNC + SEPARATOR + COLUMN_AREA_RSRP + SEPARATOR + COLUMN_AREA_RSRQ + SEPARATOR + COLUMN_AREA_SINR + SEPARATOR +
            COLUMN_AREA_ENB_ID + SEPARATOR + COLUMN_AREA_SECTOR_ID + SEPARATOR + COLUMN_AREA_PCI + SEPARATOR
            + COLUMN_AREA_TAC + SEPARATOR + COLUMN_AREA_ANT_PICT + SEPARATOR
            + COLUMN_AREA_RADIO_LINK + SEPARATOR + COLUMN_AREA_SSID + SEPARATOR
            + COLUMN_AREA_BSSID + SEPARATOR + COLUMN_SYS_START_SYSTEM + SEPARATOR
            + COLUMN_SYS_END_SYSTEM + SEPARATOR + COLUMN_SYS_START_CELLULAR + SEPARATOR
            + COLUMN_SYS_END_CELLULAR + SEPARATOR + COLUMN_POS_LATITUDE + SEPARATOR
            + COLUMN_POS_LONGITUDE + SEPARATOR + COLUMN_POS_SPEED + SEPARATOR
            + COLUMN_POS_ALTITUDE + SEPARATOR + COLUMN_POS_DIRECTION + SEPARATOR + COLUMN_POS_PRESSURE
            + SEPARATOR + COLUMN_POS_H_ACCURACY + SEPARATOR + COLUMN_POS_V_ACCURACY + SEPARATOR +
            COLUMN_POS_MEASURE_MODE + SEPARATOR + COLUMN_POS_GPS_SETTING
            + SEPARATOR + COLUMN_POS_GPS_COUNT + SEPARATOR + COLUMN_POS_GPS_STRENGTH + SEPARATOR +
            COLUMN_POS_GPS_TIME + SEPARATOR + COLUMN_COM_RESULT + SEPARATOR +
            COLUMN_COM_CONNECT_TIME + SEPARATOR + COLUMN_COM_TIME + SEPARATOR
            + COLUMN_COM_DLSIZE + SEPARATOR + COLUMN_COM_ERRCODE + SEPARATOR
            + COLUMN_ETC_START_TIME + SEPARATOR + COLUMN_ETC_PHONE_STATE + SEPARATOR
            + COLUMN_V2_PRESSURE_TREND + SEPARATOR + COLUMN_V2_LOG_TYPE

            + SEPARATOR + COLUMN_V3_W_BSSID + SEPARATOR + COLUMN_V3_N1_REGISTERED + SEPARATOR
            + COLUMN_V3_N1_PCI + SEPARATOR + COLUMN_V3_N1_RSRP + SEPARATOR + COLUMN_V3_N1_RSRQ
            + SEPARATOR + COLUMN_V3_N2_REGISTERED + SEPARATOR + COLUMN_V3_N2_PCI + SEPARATOR
            + COLUMN_V3_N2_RSRP + SEPARATOR + COLUMN_V3_N2_RSRQ + SEPARATOR
            + COLUMN_V3_N3_REGISTERED + SEPARATOR + COLUMN_V3_N3_PCI + SEPARATOR
            + COLUMN_V3_N3_RSRP + SEPARATOR + COLUMN_V3_N3_RSRQ + SEPARATOR
            + COLUMN_V3_CARRIER_AGGREGATION + SEPARATOR + COLUMN_V3_CPU + SEPARATOR + COLUMN_V3_MEM +
            SEPARATOR + COLUMN_V3_TEMPERATURE + SEPARATOR + COLUMN_V3_HUMIDITY + SEPARATOR
            + COLUMN_V3_CHARGING + SEPARATOR + COLUMN_V3_BATTERY + SEPARATOR + COLUMN_V3_IP_VERSION
            + SEPARATOR + COLUMN_V3_RTT1 + SEPARATOR + COLUMN_V3_RTT1_ERR + SEPARATOR
            + COLUMN_V3_RTT2 + SEPARATOR + COLUMN_V3_RTT2_ERR + SEPARATOR
            + COLUMN_V3_EVENT + SEPARATOR + COLUMN_V3_EVENT_TIME + SEPARATOR
            + COLUMN_V3_STATE_BEFORE + SEPARATOR + COLUMN_V3_STATE_AFTER + SEPARATOR + COLUMN_V3_NW_TYPE_BEFORE
            + SEPARATOR + COLUMN_V3_NW_TYPE_AFTER + SEPARATOR + COLUMN_V3_CELLULAR_BEFORE
            + SEPARATOR + COLUMN_V3_CELLULAR_AFTER
            + SEPARATOR + COLUMN_V3_RSRV1 + SEPARATOR + COLUMN_V3_RSRV2 + SEPARATOR + COLUMN_V3_RSRV3 + SEPARATOR
            + COLUMN_V3_RSRV4 + SEPARATOR + COLUMN_V3_RSRV5 + SEPARATOR + COLUMN_V3_RSRV6 + SEPARATOR
            + COLUMN_V3_RSRV7 + SEPARATOR + COLUMN_V3_RSRV8 + SEPARATOR + COLUMN_V3_RSRV9 + SEPARATOR
            + COLUMN_V3_RSRV10

            + SEPARATOR + COLUMN_V4_NRMCC + SEPARATOR + COLUMN_V4_NRMNC + SEPARATOR
            + COLUMN_V4_NRCELLID + SEPARATOR + COLUMN_V4_NRCHNUM + SEPARATOR + COLUMN_V4_NRPCI + SEPARATOR
            + COLUMN_V4_NRTAC + SEPARATOR + COLUMN_V4_ASU + SEPARATOR + COLUMN_V4_CSIRSRP + SEPARATOR
            + COLUMN_V4_CSIRSRQ + SEPARATOR + COLUMN_V4_CSISINR + SEPARATOR
            + COLUMN_V4_SSTRENGTH + SEPARATOR + COLUMN_V4_ANTENNALV  + SEPARATOR
            + COLUMN_V4_SSRSRP + SEPARATOR + COLUMN_V4_SSRSRQ + SEPARATOR
            + COLUMN_V4_SSSINR + SEPARATOR + COLUMN_V4_DSBANDWIDTH + SEPARATOR
            + COLUMN_V4_USBANDWIDTH + SEPARATOR + COLUMN_V4_NR_N1_REG + SEPARATOR
            + COLUMN_V4_NR_N1_PCI + SEPARATOR + COLUMN_V4_NR_N1_CSI_RSRP + SEPARATOR
            + COLUMN_V4_NR_N1_CSI_RSRQ + SEPARATOR + COLUMN_V4_NR_N1_SS_RSRP + SEPARATOR
            + COLUMN_V4_NR_N1_SS_RSRQ + SEPARATOR + COLUMN_V4_NR_N2_REG + SEPARATOR
            + COLUMN_V4_NR_N2_PCI + SEPARATOR + COLUMN_V4_NR_N2_CSI_RSRP + SEPARATOR
            + COLUMN_V4_NR_N2_CSI_RSRQ + SEPARATOR + COLUMN_V4_NR_N2_SS_RSRP + SEPARATOR
            + COLUMN_V4_NR_N2_SS_RSRQ + SEPARATOR + COLUMN_V4_NR_N3_REG + SEPARATOR
            + COLUMN_V4_NR_N3_PCI + SEPARATOR + COLUMN_V4_NR_N3_CSI_RSRP + SEPARATOR
            + COLUMN_V4_NR_N3_CSI_RSRQ + SEPARATOR + COLUMN_V4_NR_N3_SS_RSRP + SEPARATOR
            + COLUMN_V4_NR_N3_SS_RSRQ + SEPARATOR + COLUMN_V4_NR_N4_REG + SEPARATOR
            + COLUMN_V4_NR_N4_PCI + SEPARATOR + COLUMN_V4_NR_N4_CSI_RSRP + SEPARATOR
            + COLUMN_V4_NR_N4_CSI_RSRQ + SEPARATOR + COLUMN_V4_NR_N4_SS_RSRP + SEPARATOR
            + COLUMN_V4_NR_N4_SS_RSRQ + SEPARATOR + COLUMN_V4_NR_N5_REG + SEPARATOR
            + COLUMN_V4_NR_N5_PCI + SEPARATOR + COLUMN_V4_NR_N5_CSI_RSRP + SEPARATOR
            + COLUMN_V4_NR_N5_CSI_RSRQ + SEPARATOR + COLUMN_V4_NR_N5_SS_RSRP + SEPARATOR
            + COLUMN_V4_NR_N5_SS_RSRQ + SEPARATOR + COLUMN_V4_NR_N6_REG + SEPARATOR
            + COLUMN_V4_NR_N6_PCI + SEPARATOR + COLUMN_V4_NR_N6_CSI_RSRP + SEPARATOR
            + COLUMN_V4_NR_N6_CSI_RSRQ + SEPARATOR + COLUMN_V4_NR_N6_SS_RSRP + SEPARATOR
            + COLUMN_V4_NR_N6_SS_RSRQ
            + SEPARATOR + COLUMN_V4_RSRV11 + SEPARATOR + COLUMN_V4_RSRV12 + SEPARATOR + COLUMN_V4_RSRV13 + SEPARATOR
            + COLUMN_V4_RSRV14 + SEPARATOR + COLUMN_V4_RSRV15 + SEPARATOR + COLUMN_V4_RSRV16 + SEPARATOR
            + COLUMN_V4_RSRV17 + SEPARATOR + COLUMN_V4_RSRV18 + SEPARATOR + COLUMN_V4_RSRV19 + SEPARATOR
            + COLUMN_V4_RSRV20 + SEPARATOR + COLUMN_V4_RSRV21 + SEPARATOR + COLUMN_V4_RSRV22 + SEPARATOR
            + COLUMN_V4_RSRV23 + SEPARATOR + COLUMN_V4_RSRV24 + SEPARATOR + COLUMN_V4_RSRV25 + SEPARATOR
            + COLUMN_V4_RSRV26 + SEPARATOR + COLUMN_V4_RSRV27 + SEPARATOR + COLUMN_V4_RSRV28 + SEPARATOR
            + COLUMN_V4_RSRV29 + SEPARATOR + COLUMN_V4_RSRV30 + SEPARATOR + COLUMN_V4_RSRV31 + SEPARATOR
            + COLUMN_V4_RSRV32 + SEPARATOR + COLUMN_V4_RSRV33 + SEPARATOR + COLUMN_V4_RSRV34 + SEPARATOR
            + COLUMN_V4_RSRV35 + SEPARATOR + COLUMN_V4_RSRV36 + SEPARATOR + COLUMN_V4_RSRV37 + SEPARATOR
            + COLUMN_V4_RSRV38 + SEPARATOR + COLUMN_V4_RSRV39 + SEPARATOR + COLUMN_V4_RSRV40
            + "\n";
}
