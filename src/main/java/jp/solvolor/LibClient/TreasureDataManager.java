/*
 * Records analytics events through the TreasureData Android SDK and holds the event-name and
 * screen-ID strings that go into them. One lazily created instance is set up once by
 * initializeSDK. Every send method goes through TreasureData.sharedInstance(), which initializeSDK
 * configures, so initializeSDK is called first. The click senders add shared fields (event name,
 * source and target screen IDs, a 14-digit timestamp, the hashed account key and the install ID)
 * to the caller's map, queue it to the events or profile table, and start an upload.
 * setEventEnable switches custom and lifecycle collection and saves the choice in preferences,
 * which initializeSDK reads back on the next start.
 */
package jp.solvolor.LibClient;

import android.content.Context;
import android.text.TextUtils;

import com.treasuredata.android.TDCallback;
import com.treasuredata.android.TreasureData;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import jp.solvolor.LibBase.LoginAPIResponse;

/**
 * Singleton holding SDK setup state plus static date helpers and string constants; the send
 * methods swallow and print every exception, so analytics failures never reach the caller.
 */
public class TreasureDataManager {

    /**
     * Table name passed to addEvent by both sendClickEvent overloads and by sendEvent; with no
     * database argument, rows land in the default database set during initialization.
     */
    private final String TABLE_NAME = "events";
    /**
     * Used only by sendProfileClickEvent, so profile-screen clicks are stored apart from all other
     * events.
     */
    private final String PROFILE_TABLE_NAME = "profile";

    /**
     * Guards initializeSDK so the SDK setup and the preference read run at most once per process
     * for this instance; it is never reset.
     */
    private boolean isInitializeFinished = false;

    /**
     * The holder class is loaded only when getInstance first touches it, and JVM class
     * initialization creates exactly one instance without explicit locking.
     */
    private static class TreasureDataManagerHolder {
        private static final TreasureDataManager instance = new TreasureDataManager();
    }

    /**
     * Returns the same object on every call, so the initialization flag and settings are shared by
     * all callers.
     */
    public static TreasureDataManager getInstance() {
        return TreasureDataManagerHolder.instance;
    }

    /**
     * Configures the shared SDK instance, then applies the saved on/off choice. Later calls are
     * no-ops once the flag is set.
     */
    public void initializeSDK(Context context) {
        if(!isInitializeFinished) {
            try {
                // Endpoint, logging and the shared instance are set up before any sharedInstance()
                // call on the following lines, which depend on the instance existing.
                TreasureData.initializeApiEndpoint("https://in.treasuredata.com");
                TreasureData.disableLogging();
                TreasureData.initializeSharedInstance(context, "YOUR_TD_WRITE_API_KEY");
                TreasureData.initializeEncryptionKey("YOUR_ENCRYPTION_KEY");

                // addEvent calls in this class pass only a table name, so every event goes into
                // this default database.
                TreasureData.sharedInstance().setDefaultDatabase("l0_mobile_sdk");
                // These switches make the SDK add an identifier plus model, app and locale fields
                // to each event queued afterwards, so the send methods do not add them by hand.
                TreasureData.sharedInstance().enableAutoAppendUniqId();
                TreasureData.sharedInstance().enableAutoAppendModelInformation();
                TreasureData.sharedInstance().enableAutoAppendAppInformation();
                TreasureData.sharedInstance().enableAutoAppendLocaleInformation();

                //設定画面でイベント取得OFFにしたか
                boolean isDisable = SolvolorPref.getConfig(context).getBoolean("td_event_disable", true);
                // Goes through getInstance, which is this same object; setEventEnable also writes
                // the value back to the same key, so a first run stores true.
                TreasureDataManager.getInstance().setEventEnable(context, isDisable);
            } catch (Exception e) {
                // Any exception during setup is only printed; the flag below is still set, so a
                // failed setup is not retried by later calls.
                e.printStackTrace();
            }
            // Set after the try/catch rather than inside it, which is why a second call returns
            // immediately even when the first one threw.
            isInitializeFinished = true;
        }
    }

    // ボタンクリックイベント
    public void sendClickEvent(SolvolorManager solvolorManager, String eventName, String currentScreenId,
                               String toScreenId, HashMap<String , Object> _additionalInfo) {
        // Any exception in this block, such as a missing login state, drops the event silently
        // after printing the stack trace.
        try {
            // 以下共各画面で使用する値
            String sub =solvolorManager.getLoginState().account_data.sub;
            String subHash =  solvolorManager.getLoginState().account_data.getSubHash();

            // Writes into the caller's own map, overwriting any entries with these keys; the map
            // keeps them after return, so reusing it for another event carries these values over
            // unless they are replaced.
            _additionalInfo.put("event_name", eventName);
            _additionalInfo.put("this_page_id", currentScreenId);
            _additionalInfo.put("to_page_id", toScreenId);
            // Fourteen digits in local time, e.g. 14:05:09 yields a string ending in 140509.
            _additionalInfo.put("timestamp", convertTimeToString2(new Date()));
            // TextUtils.isEmpty treats both null and "" as empty, so logged-out users get ""
            // instead of a hash; a non-empty sub sends the precomputed hash, never the raw sub.
            _additionalInfo.put("member_ukey_hash", TextUtils.isEmpty(sub) ? "" : subHash);
            _additionalInfo.put("solvolor_id", solvolorManager.getMeta().getInstallID());

            // Queues the row locally; the upload call that follows is what starts sending it.
            TreasureData.sharedInstance().addEvent(TABLE_NAME, _additionalInfo);
            uploadEvent(); // データ送信
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ボタンクリックイベント
    public void sendClickEvent(SolvolorManager solvolorManager, LoginAPIResponse _loginAPIResponse, String eventName, String currentScreenId,
                               String toScreenId, HashMap<String , Object> _additionalInfo) {
        // Same fields as the other overload, but sub and hash come from the passed login response
        // instead of solvolorManager's login state; solvolorManager is still used for the install
        // ID, so it must not be null.
        try {
            // 以下共各画面で使用する値
            String sub = _loginAPIResponse.sub;
            String subHash = _loginAPIResponse.getSubHash();

            _additionalInfo.put("event_name", eventName);
            _additionalInfo.put("this_page_id", currentScreenId);
            _additionalInfo.put("to_page_id", toScreenId);
            _additionalInfo.put("timestamp", convertTimeToString2(new Date()));
            // Example: a response whose sub is null or "" produces member_ukey_hash = ""
            // regardless of what getSubHash returned.
            _additionalInfo.put("member_ukey_hash", TextUtils.isEmpty(sub) ? "" : subHash);
            _additionalInfo.put("solvolor_id", solvolorManager.getMeta().getInstallID());

            TreasureData.sharedInstance().addEvent(TABLE_NAME, _additionalInfo);
            uploadEvent(); // データ送信
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // プロフィール画面クリックイベント
    public void sendProfileClickEvent(SolvolorManager solvolorManager, String eventName, String currentScreenId,
                               String toScreenId, HashMap<String , Object> _additionalInfo) {
        // Identical to the first sendClickEvent overload except that the row goes to the profile
        // table.
        try {
            // 以下共各画面で使用する値
            String sub =solvolorManager.getLoginState().account_data.sub;
            String subHash =  solvolorManager.getLoginState().account_data.getSubHash();

            _additionalInfo.put("event_name", eventName);
            _additionalInfo.put("this_page_id", currentScreenId);
            _additionalInfo.put("to_page_id", toScreenId);
            _additionalInfo.put("timestamp", convertTimeToString2(new Date()));
            _additionalInfo.put("member_ukey_hash", TextUtils.isEmpty(sub) ? "" : subHash);
            _additionalInfo.put("solvolor_id", solvolorManager.getMeta().getInstallID());

            // The only addEvent call that targets the profile table.
            TreasureData.sharedInstance().addEvent(PROFILE_TABLE_NAME, _additionalInfo);
            uploadEvent(); // データ送信
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // その他
    public void sendEvent(String event_name, HashMap<String , Object> addInfoMap) {
        // Adds only event_name, with no timestamp, screen IDs, account hash or install ID, so
        // callers supply any other fields in the map; a null map is caught like any other failure.
        try {
            addInfoMap.put("event_name", event_name);
            TreasureData.sharedInstance().addEvent(TABLE_NAME, addInfoMap);
            uploadEvent(); // データ送信
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // イベント取得可/不可の設定
    public void setEventEnable(Context context, Boolean isEnable) {
        // Toggles SDK collection and persists the choice. A null isEnable throws on unboxing,
        // which this IOException catch does not handle, so it reaches the caller.
        try {
            // true turns custom and lifecycle events on; false turns both off, so the two kinds
            // are always switched together.
            if(isEnable) {
                //データ取得OFFからONに
                TreasureData.sharedInstance().enableCustomEvent();
                TreasureData.sharedInstance().enableAppLifecycleEvent();
            }else {
                //データ取得ONからOFFに
                TreasureData.sharedInstance().disableCustomEvent();
                TreasureData.sharedInstance().disableAppLifecycleEvent();
            }
            // The stored value is isEnable itself, true meaning collection on, matching how
            // initializeSDK reads this key; commit writes synchronously before returning.
            SolvolorPref.getConfig(context).edit().putBoolean("td_event_disable", isEnable).commit();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both callbacks are empty, so an upload's result is neither logged nor retried here; every
     * send method calls this right after queueing, one upload request per event.
     */
    private void uploadEvent() {
        TreasureData.sharedInstance().uploadEventsWithCallback(new TDCallback() {
            @Override
            public void onSuccess() {
            }
            @Override
            public void onError(String errorCode, Exception e) {
            }
        });
    }

    /**
     * Minute precision in the default time zone, 12 digits, e.g. 09:05 on a day gives a string
     * ending in 0905.
     */
    public static String convertTimeToString(Date date){
        // A new formatter per call, because SimpleDateFormat instances are not safe to share
        // between threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        return (sdf.format(date));
    }

    /**
     * Like convertTimeToString but with seconds, 14 digits; this is the form used for event
     * timestamps.
     */
    public static String convertTimeToString2(Date date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return (sdf.format(date));
    }

    // yyyyMMddHHmmss
    // →yyyyMMdd
    public static String convertTimeStringToDateString(String time){
        // Expects the 14-digit form produced by convertTimeToString2 and keeps only its first
        // eight date digits.
        SimpleDateFormat fromFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = null;
        try {
            // The default lenient parsing rolls out-of-range fields forward, e.g. an hour field of
            // 25 lands on the next day, changing the date returned; parse reads from the start and
            // ignores trailing text.
            date = fromFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat toFormat = new SimpleDateFormat("yyyyMMdd");
        // If parsing failed, date is still null when it reaches format.
        return toFormat.format(date);
    }

    /**
     * Reparses date with the caller's SimpleDateFormat pattern and reformats it as 12-digit
     * yyyyMMddHHmm, dropping any seconds.
     */
    public static String convertStringWithCustomFormat(String currentFormat, String date) {

        SimpleDateFormat fromFormat = new SimpleDateFormat(currentFormat);
        Date tempDate = null;
        try {
            // Fields missing from the pattern take epoch defaults, e.g. pattern HH:mm with "07:30"
            // yields 197001010730 in the default time zone.
            tempDate = fromFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat toFormat = new SimpleDateFormat("yyyyMMddHHmm");
        // As in convertTimeStringToDateString, a failed parse leaves tempDate null when it reaches
        // format.
        return toFormat.format(tempDate);
    }

    // タイトル_年月日時
    public static String formatEventTitleProgram(String title, Long startTime) {
        // startTime is epoch milliseconds and is unboxed, so null throws; the result is the title,
        // an underscore and 14 digits, e.g. "News" gives "News_" plus the digits.
        String time = new SimpleDateFormat("yyyyMMddHHmmss").format(
                new Date(startTime));
        return title + "_" + time;
    }

    /**
     * The strings below are the values written into the event_name field; data queries must use
     * these values, which do not always match the constant names.
     */
    public static final String TD_EVENT_NAME_PROGRAM_LIST = "program_list";
    public static final String TD_EVENT_NAME_PROGRAM = "program";

    public static final String TD_EVENT_NAME_APP_LAUNCH = "app_launch";
    public static final String TD_EVENT_NAME_LOCATION_PERMISSION = "location_permission";
    // areaからサインアップする
    public static final String TD_EVENT_NAME_AREA_SELECT = "area_select";

    //a2 登録済みの場合
    public static final String TD_EVENT_NAME_AREA_SELECT_PAID_MEMBER_LOGIN = "area_select_paid_member_login";
    /**
     * Sent as event names like the rest; the value, not the constant name, is what appears in the
     * events table.
     */
    public static final String TD_EVENT_NAME_ONTIMER_BACK_BUTTON = "ontimer_back_button";
    public static final String TD_EVENT_NAME_BUFFER_TIME_BACK_BUTTON = "buffer_time_back_button";
    // a2a3 登録済みの場合
    public static final String TD_EVENT_NAME_AREA_SELECT_NOPAID_MEMBER_LOGIN = "area_select_nopaid_member_login";
    public static final String TD_EVENT_NAME_AREA_SELECT_NOPAID_MEMBER_WEBSITE = "area_select_nopaid_member_website";
    // プロフィール
    public static final String TD_EVENT_NAME_USER_PROFILE_SKIP = "user_profile_skip";

    // 支払い方法からサインアップする
    public static final String TD_EVENT_NAME_REGISTER_PAYMENT_METHOD = "register_payment_method";
    // スキップ
    // a1 a2 a3： CTAボタンのクリックイベント
    public static final String TD_EVENT_NAME_REGISTER_SKIP_A1 = "register_skip_a1";
    /**
     * The three skip variants differ only in their final suffix, one per CTA screen named in the
     * comment above.
     */
    public static final String TD_EVENT_NAME_REGISTER_SKIP_A2 = "register_skip_a2";
    public static final String TD_EVENT_NAME_REGISTER_SKIP_A3 = "register_skip_a3";

    // チュートリアル
    public static final String TD_EVENT_NAME_TUTORIAL_SELECT = "tutorial_select";
    public static final String TD_EVENT_NAME_TUTORIAL_SKIP = "tutorial_skip";

    public static final String TD_EVENT_NAME_USER_PROFILE_REGISTER = "user_profile_register";

    // ログイン
    public static final String TD_EVENT_NAME_LOGIN = "login";
    public static final String TD_EVENT_NAME_LOGOUT = "logout";

    public static final String TD_EVENT_NAME_LOGIN_CANCEL = "login_cancel";

    public static final String TD_EVENT_NAME_LOGIN_SUCCESS = "login_success";
    // ログイン失敗
    public static final String TD_EVENT_NAME_LOGIN_ERROR_CANCEL = "login_error_cancel";
    public static final String TD_EVENT_NAME_LOGIN_ERROR_REINPUT = "login_error_reinput";

    public static final String TD_EVENT_NAME_LOGOUT_CANCEL = "logout_cancel";
    public static final String TD_EVENT_NAME_LOGOUT_CONTINUE = "logout_continue";

    public static final String TD_EVENT_NAME_LOGIN_LOCK_REISSUE = "login_lock_reissue";
    public static final String TD_EVENT_NAME_LOGIN_LOCK_CANCEL = "login_lock_cancel";

    public static final String TD_EVENT_NAME_MYPAGE_LOGIN = "mypage_login";
    public static final String TD_EVENT_NAME_MORE_LOOK = "more_look";
    public static final String TD_EVENT_NAME_OUT_OF_AREA_DIRECT_WEB = "out_of_area_direct_web";
    public static final String TD_EVENT_NAME_OUT_OF_AREA_MODAL = "out_of_area_modal";
    public static final String TD_EVENT_NAME_OUT_OF_AREA_MESSAGE = "out_of_area_message";
    public static final String TD_EVENT_NAME_OUT_OF_AREA_MESSAGE_WEB = "out_of_area_message_web";
    public static final String TD_EVENT_NAME_CHANGE_PLAN = "change_plan";
    public static final String TD_EVENT_NAME_PLAN_DETAIL = "plan_detail";
    public static final String TD_EVENT_NAME_PLAN_DETAIL_AFTER_FREE_REGISTRATION = "plan_detail_after_free_registration";
    public static final String TD_EVENT_NAME_PLAN_DETAIL_MODAL = "plan_detail_modal";

    public static final String TD_EVENT_NAME_COMPLETE_FREE_REGISTRATION = "complete_free_registration";

    /**
     * The stored value begins with program_details_, unlike the constant name.
     */
    public static final String TD_EVENT_NAME_PROGRAM_RELATED_ARTICLE = "program_details_related_article";
    public static final String TD_EVENT_NAME_BELL_NOTICE = "bell_notice";

    public static final String TD_EVENT_NAME_MYLIST_SAVE = "mylist_save";
    public static final String TD_EVENT_NAME_MYLIST_NOTICE = "mylist_notice";

    // mylist
    public static final String TD_EVENT_NAME_MYLIST = "mylist";
    public static final String TD_EVENT_NAME_MYLIST_LISTEN = "mylist_listen";
    public static final String TD_EVENT_NAME_MYLIST_EDIT = "mylist_edit";

    // listening history
    public static final String TD_EVENT_NAME_LISTENING_HISTORY_PROGRAM_LIST = "listening_history_program_list";
    public static final String TD_EVENT_NAME_LISTENING_HISTORY_FRIEND = "listening_history_friend";
    public static final String TD_EVENT_NAME_RESTORE_PLAN = "restore_plan";
    public static final String TD_EVENT_NAME_SUCCESS_SNS_CONNECT = "success_sns_connect";
    public static final String TD_EVENT_NAME_SUCCESS_SNS_DISCONNECT = "success_sns_disconnect";

    /**
     * The value puts delete last, listening_history_delete, the reverse of the constant name's
     * word order.
     */
    public static final String TD_EVENT_NAME_DELETE_LISTENING_HISTORY = "listening_history_delete";
    public static final String TD_EVENT_NAME_CHANGE_MEMBER_INFO = "change_member_info";
    public static final String TD_EVENT_NAME_CHANGE_MAILADDRESS = "change_mailaddress";
    /**
     * The value is change_password even though the constant is spelled PASSWARD; code must refer
     * to the constant as written.
     */
    public static final String TD_EVENT_NAME_CHANGE_PASSWARD = "change_password";
    public static final String TD_EVENT_NAME_OPEN_SNS_CONNECT_PAGE = "open_sns_connect_page";

    public static final String TD_EVENT_NAME_INAPP_PURCHASE_COMPLETE = "inapp_purchase_complete";
    public static final String TD_EVENT_NAME_OPEN_INAPP_PURCHASE = "open_inapp_purchase";
    // repurchase
    public static final String TD_EVENT_NAME_OPEN_INAPP_REPURCHASE = "open_inapp_repurchase";
    public static final String TD_EVENT_NAME_OPEN_PLAN_UNSUBSCRIBE = "open_plan_unsubscribe";

    public static final String TD_EVENT_NAME_BLUETOOTH_PERMISSION = "bluetooth_permission";
    public static final String TD_EVENT_NAME_DETECT_DOUBLE_BILLING = "detect_double_billing";
    /**
     * The value howto_check_billing does not contain double, unlike the constant name.
     */
    public static final String TD_EVENT_NAME_HOWTO_CHECK_DOUBLE_BILLING = "howto_check_billing";

    // 通知
    public static final String TD_EVENT_NAME_NOTIFICATION_PERMISSION = "notification_permission";
    public static final String TD_EVENT_NAME_PURCHASE_DIALOG = "purchase_dialog";
    public static final String TD_EVENT_NAME_RECORDING_LEAK_WARNING = "recording_leak_warning";
    public static final String TD_EVENT_NAME_NOTIFY_UNPAID = "notify_unpaid";
    public static final String TD_EVENT_NAME_UNPAID_WARNING = "unpaid_warning";

    /**
     * The value notify_doublebilling does not follow the constant's BOUBLEBILLING spelling.
     */
    public static final String TD_EVENT_NAME_NOTIFY_BOUBLEBILLING = "notify_doublebilling";

    public static final String TD_EVENT_NAME_HOME_TOWN_INFO = "home_town_info";

    public static final String TD_EVENT_NAME_HOME_YOU = "home_you";
    public static final String TD_EVENT_NAME_HOME_LIVE = "home_live";
    public static final String TD_EVENT_NAME_HOME_POPULAR_PROGRAM = "home_popular_program";
    public static final String TD_EVENT_NAME_HOME_PROGRAM_LIST = "home_program_list";
    public static final String TD_EVENT_NAME_HOME_TOPIC = "home_topic";
    public static final String TD_EVENT_NAME_HOME_GENRE = "home_genre";
    public static final String TD_EVENT_NAME_POPULAR_PROGRAM = "popular_program";

    public static final String TD_EVENT_NAME_HOME_LIVE_BANNER = "home_live_banner";

    public static final String TD_EVENT_NAME_MYPAGE_PROFILE = "mypage_profile";
    public static final String TD_EVENT_NAME_LISTENING_LISTEN_LATER = "listening_history_listen_later";
    public static final String TD_EVENT_NAME_MYPAGE_BUFFER_TIME = "mypage_buffer_time";
    public static final String TD_EVENT_NAME_MYPAGE_HOW_TO_ENJOY = "mypage_how_to_enjoy";

    public static final String TD_EVENT_NAME_MYPAGE_SETTING_NOTICE = "mypage_setting_notice";

    public static final String TD_EVENT_NAME_MYPAGE_HELP = "mypage_help";

    public static final String TD_EVENT_NAME_MYPAGE_PRIVACY_POLICY = "mypage_privacy_policy";

    public static final String TD_EVENT_NAME_MYPAGE_TERMS_OF_SERVICE = "mypage_terms_of_service";

    public static final String TD_EVENT_NAME_MYPAGE_APP_INFORMATION = "mypage_app_information";
    public static final String TD_EVENT_NAME_MYPAGE_TUNING = "mypage_tuning";
    public static final String TD_EVENT_NAME_MYPAGE_GENRE = "mypage_genre";
    public static final String TD_EVENT_NAME_MYPAGE_LISTENING_HISTORY = "mypage_listening_history";
    public static final String TD_EVENT_NAME_MYPAGE_OFF_TIMER = "mypage_off_timer";
    public static final String TD_EVENT_NAME_MYPAGE_ON_TIMER = "mypage_on_timer";
    public static final String TD_EVENT_NAME_MYPAGE_TOWN_INFO = "mypage_town_info";
    // プログラム情報のイベント
    public static final String TD_EVENT_NAME_PROGRAM_INFORMATION_LISTEN_LATER = "program_information_listen_later";
    public static final String TD_EVENT_NAME_PROGRAM_SEARCH = "program_search";

    public static final String TD_EVENT_NAME_PROGRAM_SEARCH_RESULT = "program_search_result";
    public static final String TD_EVENT_NAME_PROGRAM_SEARCH_DATE = "program_search_date";
    public static final String TD_EVENT_NAME_PROGRAM_SEARCH_REGION = "program_search_region";
    /**
     * The value sent is exactly soundud_toggl, so queries must match that string.
     */
    public static final String TD_EVENT_NAME_SOUNDUD_TOGGLE = "soundud_toggl";

    public static final String TD_EVENT_NAME_MENU_TUNING_GOJUON = "menu_tuning_gojuon";
    public static final String TD_EVENT_NAME_MENU_TUNING_SELECT_STATION = "menu_tuning_select_station";

    public static final String TD_EVENT_NAME_HOME_TOPIC_CONTENTS = "home_topic_contents";
    /**
     * These two values drop the home_topic_ prefix the constant names carry.
     */
    public static final String TD_EVENT_NAME_HOME_TOPIC_SLIDE_MAINTENANCE_INFORMATIONS = "slide_maintenance_informations";
    public static final String TD_EVENT_NAME_HOME_TOPIC_SLIDE_INFORMATIONS = "slide_informations";
    public static final String TD_EVENT_NAME_FORCE_UPDATE = "force_update";

    public static final String TD_EVENT_NAME_FORCE_UPDATE_CANCEL = "force_update_cancel";
    public static final String TD_EVENT_NAME_PROGRAM_SEARCH_TAG = "program_search_tag";
    public static final String TD_EVENT_NAME_PROGRAM_SEARCH_HOTWORD = "program_search_hotword";
    public static final String TD_EVENT_NAME_PROGRAM_SEARCH_HISTORY = "program_search_history";

    public static final String TD_EVENT_NAME_HOME = "home";
    public static final String TD_EVENT_NAME_LIVE = "live";

    public static final String TD_EVENT_NAME_YOU = "you";
    public static final String TD_EVENT_NAME_MYPAGE = "mypage";
    public static final String TD_EVENT_NAME_SEARCH = "search";

    public static final String TD_EVENT_NAME_MYLIST_DELETE = "mylist_delete";

    public static final String TD_EVENT_NAME_GENRE_REGIST = "genre_regist";

    // プログラム詳細
    public static final String TD_EVENT_NAME_PROGRAM_DETAILS_TIME_FREE_SHARE = "program_details_time_free_share";
    public static final String TD_EVENT_NAME_PROGRAM_DETAILS_TIME_FREE_LISTEN_LATER= "program_details_time_free_listen_later";
    public static final String TD_EVENT_NAME_PROGRAM_DETAILS_TIME_FREE_FRIEND= "program_details_time_free_friend";

    public static final String TD_EVENT_NAME_PROGRAM_DETAILS_DELIVERY = "program_details_delivery";
    public static final String TD_EVENT_NAME_PROGRAM_DETAILS_DELIVERY_END = "program_details_delivery_end";
    public static final String TD_EVENT_NAME_PROGRAM_DETAILS_OUT_OF_AREA = "program_details_out_of_area";
    public static final String TD_EVENT_NAME_PROGRAM_DETAILS_BANNER = "program_details_banner";
    public static final String TD_EVENT_NAME_PROGRAM_DETAILS_LISTEN_LATER = "program_details_listen_later";
    public static final String TD_EVENT_NAME_PROGRAM_DETAILS_FRIEND = "program_details_friend";
    public static final String TD_EVENT_NAME_PROGRAM_DETAILS_RECOMMEND = "program_details_recommend";
    public static final String TD_EVENT_NAME_PROGRAM_DETAILS_SHARE = "program_details_share";
    public static final String TD_EVENT_NAME_PROGRAM_DETAILS_ON_AIR = "program_details_on_air";
    public static final String TD_EVENT_NAME_PROGRAM_DETAILS_PLAYBACK = "program_details_playback";
    public static final String TD_EVENT_NAME_PROGRAM_DETAILS_PLAYBACK_MINI = "program_details_playback_mini";
    public static final String TD_EVENT_NAME_PROGRAM_DETAILS_PLAYBACK_LARGE = "program_details_playback_large";
    public static final String TD_EVENT_NAME_PROGRAM_DETAILS_PLAYBACK_LARGE_LISTEN_LATER = "program_details_playback_large_listen_later";
    public static final String TD_EVENT_NAME_PROGRAM_DETAILS_PLAYBACK_LARGE_FRIEND = "program_details_playback_large_friend";

    public static final String TD_EVENT_NAME_PROGRAM_DETAILS_TIME_FREE_PLAYBACK = "program_details_time_free_playback";
    public static final String TD_EVENT_NAME_PROGRAM_DETAILS_TIME_FREE_PLAYBACK_MINI = "program_details_time_free_playback_mini";
    public static final String TD_EVENT_NAME_PROGRAM_DETAILS_TIME_FREE_PLAYBACK_LARGE = "program_details_time_free_playback_large";
    public static final String TD_EVENT_NAME_PROGRAM_DETAILS_TIME_FREE_PLAYBACK_LARGE_LISTEN_LATER = "program_details_time_free_playback_large_listen_later";
    public static final String TD_EVENT_NAME_PROGRAM_DETAILS_TIME_FREE_PLAYBACK_LARGE_FRIEND = "program_details_time_free_playback_large_friend";
    public static final String TD_EVENT_NAME_PROGRAM_DETAILS_CHASING_PLAYBACK_DIALOG = "program_details_chasing_playback_dialog";
    public static final String TD_EVENT_NAME_HOME_SOLVOLOR_NEWS = "home_solvolor_news";
    public static final String TD_EVENT_NAME_HOME_SOLVOLOR_NEWS_ARTICLE = "home_solvolor_news_article";

    public static final String TD_EVENT_NAME_FREE_MEMBERSHIP_REGISTRATION_DIALOG_ENTER = "free_membership_registration_dialog_enter";
    public static final String TD_EVENT_NAME_FREE_MEMBERSHIP_REGISTRATION_DIALOG_CLOSE = "free_membership_registration_dialog_close";
    public static final String TD_EVENT_NAME_FREE_MEMBERSHIP_REGISTRATION_DIALOG_LOGIN = "free_membership_registration_dialog_login";

    // OIDC
    public static final String TD_EVENT_NAME_LOGIN_OR_REGISTER_A1 = "login_or_register_a1";
    public static final String TD_EVENT_NAME_LOGIN_OR_REGISTER_A2 = "login_or_register_a2";
    public static final String TD_EVENT_NAME_LOGIN_OR_REGISTER_A3 = "login_or_register_a3";

    public static final String TD_EVENT_NAME_CONCENT_FOR_USE = "concent_for_use";

    /**
     * Holds only the Z-0- prefix shared by the Z-0 screen IDs below, not a full ID.
     */
    public static final String TD_SCREEN_ID_ = "Z-0-";

    //  Z-0-0-0: 利用規約同意画面(ID プロファイル同意)
    public static final String TD_SCREEN_ID_INIT_TERM = "Z-0-0";
    //  Z-0-2-0 ログイン促進ダイアログ
    public static final String TD_SCREEN_ID_PROMPT_LOGIN = "Z-0-2";
    /**
     * Z-1-0 sits among the Z-0 IDs in the file but has its own second segment.
     */
    public static final String TD_SCREEN_ID_PROFILE = "Z-1-0";
    //  Z-0-4-0 アップデート強制表示画面
    public static final String TD_SCREEN_ID_UPDATE = "Z-0-4";
    //  Z-0-5-0 端末位置情報取得確認ダイアログ
    public static final String TD_SCREEN_ID_LOCATION_PERMISSION = "Z-0-5";
    /**
     * Three consecutive Z-0 IDs, 6 to 8, one per constant.
     */
    public static final String TD_SCREEN_ID_APP_FUTURE_1 = "Z-0-6";
    public static final String TD_SCREEN_ID_APP_FUTURE_2 = "Z-0-7";
    public static final String TD_SCREEN_ID_APP_FUTURE_3 = "Z-0-8";
    //  Z-0-9-0 通知機能使用確認ダイアログ
    public static final String TD_SCREEN_ID_NOTIFY_PERMISSION = "Z-0-9";
    //  Z-0-10-0: クレジットカード決済エラー
    public static final String TD_SCREEN_ID_UNPAID = "Z-0-10";
    //  Z-0-11-0: 二重請求ダイアログ
    public static final String TD_SCREEN_ID_DOUBLE_BILLING = "Z-0-11";
    // Z-0-12-0: 登録完了ダイアログ
    public static final String TD_SCREEN_ID_REGISTRATION_COMPLETE_DIALOG = "Z-0-12";
    //  Z-2-0-0: エリア外無料期間ダイアログ
    public static final String TD_SCREEN_ID_AREA_FREE_BILLING = "Z-2-0";
    //  Z-2-1-0: エリア外無料期間ダイアログ
    public static final String TD_SCREEN_ID_AREA_FREE_BILLING_OUT_OF_AREA = "Z-2-1";
    //  Z-2-2-0: 決済完了ダイアログ
    public static final String TD_SCREEN_ID_BILLING_COMPLETE = "Z-2-2";
    //  Z-2-3-0: 二重請求ダイアログ
    public static final String TD_SCREEN_ID_DOUBLE_BILLING_DIALOG = "Z-2-3";

    // Z-5-13-0 Bluetooth権限許可確認ダイアログ
    public static final String TD_SCREEN_ID_BLUETOOTH_PERMISSION = "Z-5-13";

    // A-0-0-0 アプリのラウンチ
    public static final String TD_SCREEN_ID_APP_LUNCH = "A-0-0";
    // A-0-1-0:  好みのプログラム選択画面
    public static final String TD_SCREEN_ID_GENRE_PROGRAM = "A-0-1";
    // A-0-2-0:  好みの人気キャスター選択画面
    public static final String TD_SCREEN_ID_GENRE_PERSONALITY = "A-0-2";
    // A-0-3-0:  初回アプリ起動のみ-ユーザ登録の訴求画面
    public static final String TD_SCREEN_ID_GENRE_SELECT_PROGRAM = "A-0-3";
    // A-0-4-0:  初回アプリ起動のみ
    public static final String TD_SCREEN_ID_GENRE_SELECT_SKIP = "A-0-4";

    /**
     * Home tab IDs use the A group, numbered by tab in the second segment from 1 to 7.
     */
    public static final String TD_SCREEN_ID_HOME_LIVE = "A-1-0";
    // A-2-0-0:you
    public static final String TD_SCREEN_ID_HOME_YOU = "A-2-0";
    public static final String TD_SCREEN_ID_HOME_POPULAR_PROGRAM = "A-3-0";
    public static final String TD_SCREEN_ID_HOME_PROGRAM_LIST = "A-3-1";
    public static final String TD_SCREEN_ID_HOME_TOPIC = "A-4-0";
    public static final String TD_SCREEN_ID_HOME_TOWN_INFO = "A-5-0";
    public static final String TD_SCREEN_ID_HOME_SOLVOLOR_NEWS = "A-6-0";
    // A-7-0 ジャンルタブ画面    G-8-0 ジャンルタブ_タウン情報設定画面
    public static final String TD_SCREEN_ID_HOME_GENRE = "A-7-0";
    public static final String TD_SCREEN_ID_HOME_GENRE_PROGRAM = "A-7-1";
    public static final String TD_SCREEN_ID_HOME_GENRE_PERSONALITY = "A-7-2";

    /**
     * G-8-0 is in the G group though it is placed beside the A-7 genre IDs, matching the comment
     * above them.
     */
    public static final String TD_SCREEN_ID_APP_TOWN_INFO_SETTING = "G-8-0";

    // B-1-0: 番組表画面(default)
    public static final String TD_SCREEN_ID_PROGRAM_LIST = "B-1-0";

    // E-1-0 プログラムのライブ再生
    public static final String TD_SCREEN_ID_PROGRAM_DETAILS_LIVE = "E-1-0";
    public static final String TD_SCREEN_ID_PROGRAM_DETAILS_LIVE_TOPICS = "E-1-1";

    // E-1-2 プログラムのライブ再生  on_air
    public static final String TD_SCREEN_ID_PROGRAM_DETAILS_ON_AIR_LIVE = "E-1-2";

    // E-1-4: ミニライブ再生 - プレイヤー
    // E-1-5: ラージライブ再生 - プレイヤー
    public static final String TD_SCREEN_ID_PROGRAM_PLAYER_LIVE_MINI = "E-1-4";

    /**
     * E-1-5 is the large live player ID, the counterpart of E-1-4 for the mini player.
     */
    public static final String TD_SCREEN_ID_PROGRAM_PLAYER_LIVE_LARGE = "E-1-5";


    //  E-1-3-0 シェア
    public static final String TD_SCREEN_ID_PROGRAM_DETAILS_SHARE = "E-1-3";

    // C-1-0: 検索画面
    public static final String TD_SCREEN_ID_PROGRAM_SEARCH = "C-1-0";
    //  C-2-0: 過去番組の検索結果表示
    public static final String TD_SCREEN_ID_PROGRAM_SEARCH_RESULT_PAST = "C-2-0";
    //  C-3-0: 未来番組の検索結果表示
    public static final String TD_SCREEN_ID_PROGRAM_SEARCH_RESULT_FUTURE = "C-3-0";
    //  C-4-0: 検索結果なし
    public static final String TD_SCREEN_ID_PROGRAM_SEARCH_RESULT_NONE = "C-4-0";
    //  C-1-1: 日付検索画面
    public static final String TD_SCREEN_ID_PROGRAM_SEARCH_DATE = "C-1-1";
    //  C-1-2: 地域検索画面
    public static final String TD_SCREEN_ID_PROGRAM_SEARCH_REGION = "C-1-2";

    //  D-1-0: 後で聞く画面
    public static final String TD_SCREEN_ID_MYLIST_LISTEN = "D-1-0";
    //  D-1-1: 後で聞くの編集画面
    public static final String TD_SCREEN_ID_MYLIST_EDIT = "D-1-1";
    //  D-2-0: 楽曲検索画面
    public static final String TD_SCREEN_ID_MYLIST_SONG = "D-2-0";
    //  E-2-0 タイムフリー再生     E-3-0 放送前（未来）の提供
    public static final String TD_SCREEN_ID_PROGRAM_DETAILS_TIME_FREE = "E-2-0";
    /**
     * E-3-0 is the future-program ID; the TOPICS variants below add 1 as the third segment.
     */
    public static final String TD_SCREEN_ID_PROGRAM_DETAILS_FUTURE = "E-3-0";
    public static final String TD_SCREEN_ID_PROGRAM_DETAILS_TIME_FREE_TOPICS = "E-2-1";
    public static final String TD_SCREEN_ID_PROGRAM_DETAILS_FUTURE_TOPICS = "E-3-1";

    // E-2-2-0: 放送直後（エプロン） 番組詳細（提供）
    public static final String TD_SCREEN_ID_PROGRAM_DETAILS_ON_AIR_TIMEFREE = "E-2-2";
    // E-4-0: 配信終了
    public static final String TD_SCREEN_ID_PROGRAM_DETAILS_DELIVERY_END = "E-4-0";
    public static final String TD_SCREEN_ID_PROGRAM_DETAILS_DELIVERY_END_TOPICS = "E-4-1";
    //  E-2-4: ミニタイムフリー再生 - プレイヤー
    public static final String TD_SCREEN_ID_PROGRAM_PLAYER_TIME_FREE_MINI = "E-2-4";
    //   E-2-5: ラージタイムフリー再生 - プレイヤー
    public static final String TD_SCREEN_ID_PROGRAM_PLAYER_TIME_FREE_LARGE = "E-2-5";
    public static final String TD_SCREEN_ID_PROGRAM_DETAILS_TIME_FREE_SHARE = "E-2-3";
    /**
     * Has the same value, E-2-2, as TD_SCREEN_ID_PROGRAM_DETAILS_ON_AIR_TIMEFREE, so events tagged
     * with either constant cannot be told apart.
     */
    public static final String TD_SCREEN_ID_PROGRAM_DETAILS_TIME_FREE_ONAIR = "E-2-2";

    //  F-1-0: 登録済み会員ログイン画面
    public static final String TD_SCREEN_ID_AREA_SELECT_PAID_MEMBER_LOGIN = "F-1-0";
    //   G-1-0: メニュー画面
    public static final String TD_SCREEN_ID_MENU = "G-1-0";
    /**
     * The OIDC login and registration IDs continue the G-2 series after the logout alert's G-2-1.
     */
    public static final String TD_SCREEN_ID_OIDC_LOGIN = "G-2-2";
    public static final String TD_SCREEN_ID_OIDC_REGISTRATION = "G-2-3";
    //  G-3-0: バッファ時間設定画面
    public static final String TD_SCREEN_ID_BUFFER = "G-3-0";
    //  G-4-0: オンタイマー画面
    public static final String TD_SCREEN_ID_ONTIMER = "G-4-0";
    //  G-5-0: オフタイマー画面
    public static final String TD_SCREEN_ID_OFFTIMER = "G-5-0";
    //    「一度ログアウトして～」　アラート画面
    public static final String TD_SCREEN_ID_LOGOUT = "G-2-1";

    //  G-6-0: 番組ラジオTuning画面(default)
    public static final String TD_SCREEN_ID_MENU_TUNING_SELECT_STATION = "G-6-0";
    //  G-6-1: 番組ラジオTuning画面(50音)
    public static final String TD_SCREEN_ID_MENU_TUNING_SELECT_STATION_GOKUON = "G-6-1";
    //  G-7-0: お知らせ画面
    public static final String TD_SCREEN_ID_APP_NOTICE = "G-7-0";
    //  G-7-1: お知らせ個別画面
    public static final String TD_SCREEN_ID_APP_NOTICE_DETAIL = "G-7-1";
    /**
     * The H group values are placed out of order in this file; H-2-0 appears further down.
     */
    public static final String TD_SCREEN_ID_PRIVACY_POLICY = "H-3-0";
    public static final String TD_SCREEN_ID_TERMS_OF_SERVICE = "H-4-0";

    public static final String TD_SCREEN_ID_APP_ENJOY = "I-1-0";
    public static final String TD_SCREEN_ID_APP_HOWTO_GUIDE = "I-4-0";


    /**
     * J-2 IDs cover account information and its edit screens, numbered 1 to 3 in the third
     * segment.
     */
    public static final String TD_SCREEN_ID_ACCOUNT_INFO = "J-2-0";
    //  顧客情報編集画面
    public static final String TD_SCREEN_ID_EDIT_MEMBER_INFO = "J-2-1";
    //  メールアドレス変更画面
    public static final String TD_SCREEN_ID_EDIT_MAIL_ADDRESS = "J-2-2";
    //  パスワード変更画面
    public static final String TD_SCREEN_ID_EDIT_PASSWORD = "J-2-3";

    //  H-2-0: アプリ情報画面
    public static final String TD_SCREEN_ID_APP_INFORMATION = "H-2-0";

    public static final String TD_SCREEN_ID_MYPAGE = "J-1-0";
    public static final String TD_SCREEN_ID_LISTENING_HISTORY = "J-3-0";
    public static final String TD_SCREEN_ID_SETTING_TIMER = "J-5-0";
    public static final String TD_SCREEN_ID_SETTING_NOTICE = "J-4-0";
    /**
     * Plan change screens use the K group with 0 as the second segment.
     */
    public static final String TD_SCREEN_ID_CHANGE_PLAN = "K-0-1";
    public static final String TD_SCREEN_ID_CHANGE_PLAN_FREE = "K-0-2";
    /**
     * G-2-0 begins the G-2 series whose later members are defined above.
     */
    public static final String TD_SCREEN_ID_DIALOG = "G-2-0";

}
