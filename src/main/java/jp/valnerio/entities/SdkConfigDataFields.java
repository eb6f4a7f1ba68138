package jp.valnerio.entities;

/**
 * SDKの設定関連の情報 API の定数
 *
 */
public final class SdkConfigDataFields {

    /** スキャンを実行する間隔 */
    public static final String SCAN_INTERVAL = "scanInterval";

    /** スキャンを継続する時間 */
    public static final String SCAN_DURATION = "scanDuration";

    /** ログ送信を行う間隔 */
    public static final String SEND_LOGS_INTERVAL = "sendLogsInterval";

    /** ステータスチェックを行う間隔 */
    public static final String GET_STATUS_INTERVAL = "getStatusInterval";

    /** ログの最大保存数 */
    public static final String MAX_NUMBER_OF_LOGS = "maxNumberOfLogs";

    /** iBeacon を補正 */
    public static final String CORRECT_IMM = "correctImm";

    /** iBeaconを補正 */
    public static final String CORRECT_NEAR = "correctNear";

    /** 未登録ビーコンの問い合わせを無効にする */
    public static final String DISABLE_UNLISTED_BEACON_INQUIRIES= "disableUnlistedBeaconInquiries";

    /** location 取得のインターバル（ミリ秒） */
    public static final String LOCATION_INTERVAL_MILLIS = "locationIntervalMillis";

    /** location 更新時の最短インターバル（ミリ秒） */
    public static final String LOCATION_FASTEST_INTERVAL_MILLIS = "locationFastestIntervalMillis";

    /** location 取得の精度 */
    public static final String LOCATION_PRIORITY = "locationPriority";

    /** BLE スキャンモード */
    public static final String BLE_SCAN_MODE = "bleScanMode";

    /** セキュリティモード */
    public static final String IS_SECURITY_MODE = "isSecurityMode";

    /** 位置情報ログの出力間隔 */
    public static final String LOCATION_LOG_INTERVAL = "locationLogInterval";

    /** Geofenceの間隔 */
    public static final String GEOFENCE_INTERVAL = "geofenceInterval";

    /** Geofenceの継続時間 */
    public static final String GEOFENCE_DURATION = "geofenceDuration";

    /** 許諾を不要とするフラグ */
    public static final String IS_AGREEMENT_NOT_REQUIRED = "isAgreementNotRequired";

    /** 退出時の位置情報ログを無効にするフラグ */
    public static final String DISABLE_LOCATION_ON_EXIT_LOG = "disableLocationOnExitLog";

    /** 共有ビーコンを検出するか */
    public static final String IS_DETECT_SHARED_BEACON = "isDetectSharedBeacon";

    /** 振る舞いログの取得Off */
    public static final String DISABLE_BEHAVIOR_LOG = "disableBehaviorLog";

    /** リアルタイムのログ送信Off */
    public static final String DISABLE_REALTIME_SENDLOGS = "disableRealtimeSendlogs";

    /** ビーコンリストを更新する間隔 */
    public static final String UPDATE_BEACONS_INTERVAL = "updateBeaconsInterval";
    /** 利用規約に同意したか  */
    public static final String IS_TERMS_AGREED = "isTermsAgreed";
    /** 距離によるスキャンの間隔 */
    public static final String SCAN_BY_DISTANCE_INTERVAL = "scan_by_distance_interval";
}
