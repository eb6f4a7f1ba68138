/*
 * Holds string key names for per-device status records. They cover identifiers, user and API key
 * status, and the times of the last log send, status check, beacon list update, geofence start,
 * scan start, location request and exit check. They also cover the last known position and its
 * accuracy, and masking levels. Each constant is only a key name, and code that reads and writes
 * the store must use the same strings, so changing a value leaves existing stored entries
 * unreachable under the new key.
 */
package jp.valnerio.entities;

/**
 * ユーザ端末ごとの同期情報を格納する情報。
 *
 */
public final class UserStatusFields {
    /** ローカルストレージのキー */
    public static final String _ID = "_id";
    /** ローカルストレージのキー */
    public static final String APPSET_ID = "appset_id";

    /** ユーザステータスのキー */
    public static final String USER_STATUS = "user_status";

    /** APIKEY認証 */
    public static final String APIKEY_AUTHORIZED = "apikey_authorized";

    /** lange ID のキー */
    public static final String LANGE_ID = "lange_id";

    /** ユーザ属性パラメータ */
    public static final String ATTRIBUTE_PARAMS = "attribute_params";

    /** ログの最終送信時間のキー */
    public static final String LAST_SEND_LOGS_TIME = "last_send_logs_time";

    /** 最終のユーザステータスチェック時間キー */
    public static final String LAST_CHECK_USER_STATUS_TIME = "last_check_user_status_time";

    /** ビーコンリストの最終の更新時間キー */
    public static final String LAST_BEACON_LIST_UPDATE_TIME = "last_beacon_list_update_time";

    /** 最終の ジオフェンスの開始時間キー */
    public static final String LAST_GEOFENCE_START_TIME = "last_geofence_start_time";

    /** 最後の スキャンの開始時間キー */
    public static final String LAST_SCAN_START_TIME = "last_scan_start_time";

    /** 最後の location request の時間キー */
    public static final String LAST_LOCATION_REQUEST_TIME = "last_location_request_time";

    /** 最後の退出チェック時間のキー  */
    public static final String LAST_CHECK_EXIT_TIME ="last_check_exit_time";

    /** ログ送信エラーのカウントキー  */
    public static final String SENDLOG_ERROR_COUNT ="sendlog_error_count";

    /** ビーコンリストを更新中のキー */
    public static final String UPDATING_BEACONLIST = "updating_beaconlist";

    /**
     * Keys for a latitude and longitude pair kept apart from LAST_LAT and LAST_LON; the distinct
     * strings give the two positions separate entries.
     */
    public static final String BEACON_UPDATE_LAT = "beacon_update_lat";
    public static final String BEACON_UPDATE_LON = "beacon_update_lon";
    public static final String LAST_LAT = "last_lat";
    public static final String LAST_LON = "last_lon";
    /**
     * LAST_ALT completes the last position with altitude, and the two accuracy keys below belong
     * to that same position.
     */
    public static final String LAST_ALT = "last_alt";

    /** location 取得時の精度 */
    public static final String LAST_ACCURACY = "last_accuracy";

    /** location 取得時の垂直方向の位置情報の誤差 */
    public static final String LAST_VERTICAL_ACCURACY = "last_verticalAccuracy";

    /** 最後の SDK のバージョン */
    public static final String LAST_SDK_VERSION = "last_sdk_version";
    /** 位置情報を丸める桁数 */
    public static final String LOCATION_DIGITS = "location_digits";

    /** locationの距離のしきい値 */
    public static final String LOCATION_DISTANCE_THRESHOLD = "location_distance_threshold";

    /** locationの時間 */
    public static final String LOCATION_TIME = "location_time";

    /** 変更された extra */
    public static final String CHANGED_EXTRA = "changed_extra";

    /** マスクビーコンIDレベル */
    public static final String MASK_BEACON_ID = "mask_beacon_id";

    /** RSSIマスクレベル */
    public static final String MASK_RSSI = "mask_rssi";
}
