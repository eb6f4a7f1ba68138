/*
 * Sends analytics to the Repro SDK. Event and search tracking each add a timestamp, the login
 * subject and the install ID to the caller's map before handing it to Repro. sendUserProfile
 * pushes user attributes: two random control-group numbers kept in preferences, the notification
 * permission state, and counts read from preferences. The string constants are event names and
 * profile keys for use with these methods, and one shared instance is reached through a holder
 * class.
 */
package jp.solvolor.LibClient;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import io.repro.android.Repro;
import io.repro.android.tracking.SearchProperties;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import jp.solvolor.LibUtil.ConfigurationFileSP;

/**
 * Has no instance fields; getInstance() returns one shared object, though the implicit public
 * constructor still allows more to be made.
 */
public class ReproEventManager {

    //メニュー
    public static final String REPRO_EVENT_MENU = "menu";
    public static final String REPRO_EVENT_C_HOME_SOLVOLOR_NEWS_ARTICLE = "c_home_solvolor_news_article";
    public static final String REPRO_EVENT_C_LIVE_PROGRAM = "c_live_program";
    public static final String REPRO_EVENT_C_MENU_HOW_TO_ENJOY_AREAFREE = "c_menu_how_to_enjoy_areafree";
    public static final String REPRO_EVENT_C_MYLIST_NOTICE = "c_mylist_notice";
    public static final String REPRO_EVENT_C_NOTICE = "";
    public static final String REPRO_EVENT_C_MYPAGE_ACCOUNT_INFO = "";
    public static final String REPRO_EVENT_C_MYPAGE_TOWN_INFO = "";
    public static final String REPRO_EVENT_C_MYPAGE_LISTENING_HISTORY = "";
    public static final String REPRO_EVENT_C_MYPAGE_LOGIN = "";
    public static final String REPRO_EVENT_C_AREA_SELECT_NOPAID_MEMBER_WEBSITE = "c_area_select_nopaid_member_website";
    public static final String REPRO_EVENT_AREA_SELECT_NOPAID_MEMBER = "area_select_nopaid_member";
    public static final String REPRO_EVENT_C_MYPAGE_STREAM_SETTING = "";
    public static final String REPRO_EVENT_C_CHANGE_MAIL_ADDRESS = "";
    public static final String REPRO_EVENT_C_CHANGE_PASSWARD = "";
    public static final String REPRO_EVENT_MENU_LOGIN = "menu_login";
    public static final String REPRO_EVENT_MENU_LOGIN_JUDGMENT = "menu_login_judgment";

    //ホーム
    public static final String REPRO_EVENT_HOME_SOLVOLOR_NEWS = "home_solvolor_news";
    public static final String REPRO_EVENT_HOME_TOPICS = "home_topics";
    public static final String REPRO_EVENT_HOME_POPULAR = "home_popular";
    public static final String REPRO_EVENT_HOME_LIVE = "home_live";
    public static final String REPRO_EVENT_HOME_YOU = "home_you";

    //チュートリアル
    public static final String REPRO_EVENT_C_TUTORIAL_SKIP= "c_tutorial_skip";
    public static final String REPRO_EVENT_C_TUTORIAL_CLOSE = "c_tutorial_close";
    public static final String REPRO_EVENT_C_TUTORIAL_POPULAR = "c_tutorial_popular";
    public static final String REPRO_EVENT_C_TUTORIAL_SEARCH_PROGRAM = "c_tutorial_search_program";
    public static final String REPRO_EVENT_C_TUTORIAL_PROGRAM_TABLES = "c_tutorial_program_tables";
    public static final String REPRO_EVENT_C_TUTORIAL_HOW_TO_USE= "c_tutorial_how_to_use";

    //番組表
    public static final String REPRO_EVENT_PROGRAM_TABLE = "program_table";

    //番組詳細
    public static final String REPRO_EVENT_PROGRAM_DETAILS = "program_details";
    public static final String REPRO_EVENT_C_PROGRAM_DETAILS_RECOMMEND = "c_program_details_recommend";
    public static final String REPRO_EVENT_PROGRAM_DETAILS_LISTEN_LATER = "program_details_listen_later";
    public static final String REPRO_EVENT_PROGRAM_DETAILS_PLAYBACK = "program_details_playback";
    public static final String REPRO_EVENT_PROGRAM_DETAILS_STOP = "program_details_stop";

    //番組検索
    public static final String REPRO_EVENT_PROGRAM_SEARCH = "program_search";
    public static final String REPRO_EVENT_C_PROGRAM_SEARCH_RESULT = "c_program_search_result";
    public static final String REPRO_EVENT_C_PROGRAM_SEARCh = "c_program_search";
    public static final String REPRO_EVENT_C_PROGRAM_SEARCH_REGION_WEBSITE = "c_program_search_region_website";
    public static final String REPRO_EVENT_C_PROGRAM_SEARCH_HOTWORD = "c_program_search_hotword";
    public static final String REPRO_EVENT_C_PROGRAM_SEARCH_HISTORY = "c_program_search_history";

    public static final String REPRO_EVENT_PROGRAM_SEARCH_REGION = "program_search_region";

    //マイリスト
    public static final String REPRO_EVENT_MYLIST_PROGRAM = "mylist_program";
    public static final String REPRO_EVENT_C_MYLIST_PROGRAM_DELETE = "c_mylist_program_delete";

    //再生履歴
    public static final String REPRO_EVENT_LISTENING_HISTORY = "listening_history";
    public static final String REPRO_EVENT_C_LISTENING_HISTORY_PROGRAM_LIST ="c_listening_history_program_list";
    public static final String REPRO_EVENT_C_DELETE_LISTENING_HISTORY ="";
    public static final String REPRO_EVENT_C_LISTENING_HISTORY_SHARE ="";
    public static final String REPRO_EVENT_C_LISTENING_HISTORY_ADD_MYLIST ="";

    //プレイヤー
    public static final String REPRO_EVENT_PLAYBACK = "playback";

    //ユーザー
    public static final String KEY_CURRENT_AREA_ID = "area_id_current";
    public static final String KEY_SELECTED_AREA_ID = "area_id";

    /**
     * Returns the holder's instance, which the JVM creates when ReproEventManagerHolder is first
     * used, so no locking appears here.
     */
    public static ReproEventManager getInstance() {
        return ReproEventManagerHolder.instance;
    }

    /**
     * Reproにイベントを発行する。
     */
    public void trackEvent(SolvolorManager manager, String key, HashMap<String, Object> params) {
        // The caller's map is modified in place, so pass a deepCopyParams copy if the map is
        // reused; a null login state or account_data throws NullPointerException here.
        String sub = manager.getLoginState().account_data.sub;
        // The three added keys overwrite any entries of the same name the caller put in; an empty
        // or null sub is sent as an empty string.
        params.put("timestamp", TreasureDataManager.convertTimeToString2(new Date()));
        params.put("login", TextUtils.isEmpty(sub) ? "" : sub);
        params.put("solvolor_id", manager.getMeta().getInstallID());
        Repro.track(key, params);
    }

    public void trackSearchEvent(SolvolorManager manager, String key, HashMap<String, Object> params) {
        String sub = manager.getLoginState().account_data.sub;
        params.put("timestamp", TreasureDataManager.convertTimeToString2(new Date()));
        params.put("login", TextUtils.isEmpty(sub) ? "" : sub);
        params.put("solvolor_id", manager.getMeta().getInstallID());
        // The same enriched map goes to Repro as the extras of a SearchProperties object through
        // trackSearch, not as a named event.
        SearchProperties searchProperties = new SearchProperties();
        searchProperties.setExtras(params);
        Repro.trackSearch(searchProperties);
    }

    /**
     * Reproに常に渡したいユーザーの状態を送信する。
     *
     * @param areaId       エリアフリーの場合は選択されたエリア、エリアフリーでない場合は地域外を設定する。
     * @param areaFreeFlag エリアフリーフラグ
     */
    void sendUserProfile(Context context, String memberStatus, String areaId, int areaFreeFlag, String userID) {
        try {
            ConfigurationFileSP prefs = SolvolorPref.getConfig(context);
            int controlGroupFlag = prefs.getInt("KEY_CONTROL_GROUP", 0);
            // Zero means no group has been assigned yet, so a value of 1 to 4 is drawn once and
            // committed, and later calls reuse the stored value.
            if (controlGroupFlag == 0) {
                Random r = new Random();
                // 値の範囲指定(0,1,2,3に限定)
                int max = 3;
                int min = 0;

                // 1～4の範囲から1つの整数値をランダムに作成
                int nextInt = r.nextInt(max - min + 1);
                controlGroupFlag = nextInt + 1;
                prefs.edit().putInt("KEY_CONTROL_GROUP", controlGroupFlag).commit();
            }

            // A second draw that follows the same 1-to-4 rule but is stored under its own key, so
            // the two flags are independent and need not match.
            int controlGroupFlag2 = prefs.getInt("KEY_CONTROL_GROUP2", 0);
            if (controlGroupFlag2 == 0) {
                Random r = new Random();
                // 値の範囲指定(0,1,2,3に限定)
                int max = 3;
                int min = 0;

                // 1～4の範囲から1つの整数値をランダムに作成
                int nextInt = r.nextInt(max - min + 1);
                controlGroupFlag2 = nextInt + 1;
                prefs.edit().putInt("KEY_CONTROL_GROUP2", controlGroupFlag2).commit();
            }

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            boolean allow;
            // Channels exist only from Android O. There, notifications count as allowed only if
            // they are enabled for the app and the "Information_from_solvolor" channel exists and is
            // not set to IMPORTANCE_NONE.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationManager nm = context.getSystemService(NotificationManager.class);
                final NotificationChannel channel = nm.getNotificationChannel("Information_from_solvolor");
                allow = notificationManager.areNotificationsEnabled() && channel != null && channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
            } else {
                allow = notificationManager.areNotificationsEnabled();
            }
            Repro.setUserID(userID);
            Repro.setIntUserProfile("control_group_flag", controlGroupFlag);
            Repro.setIntUserProfile("control_group_flag2", controlGroupFlag2);
            // Yes/no attributes are sent as the strings "1" and "0", not as booleans or ints.
            Repro.setStringUserProfile("os_notification_permission", allow ? "1" : "0");
            Repro.setStringUserProfile("os_type", "Android");
            Repro.setStringUserProfile("member_status", TextUtils.isEmpty(memberStatus) ? "" : memberStatus);
            Repro.setIntUserProfile("areafree_flag", areaFreeFlag);
            Repro.setStringUserProfile("area_id_current", areaId);
            // Each count feeds both a presence flag and the raw number: for example, 3 additions
            // send "1" and 3, while none sends "0" and 0.
            int mylistAddCount = prefs.getInt(SolvolorPref.KEY_MY_LIST_ADD_COUNT, 0);
            Repro.setStringUserProfile("has_mylisted_program", mylistAddCount > 0 ? "1" : "0");
            Repro.setIntUserProfile("has_mylisted_program_times", prefs.getInt(SolvolorPref.KEY_MY_LIST_ADD_COUNT, 0));
            // Searches follow the same pattern, with the same preference value read again for the
            // raw count.
            int searchCount = prefs.getInt(SolvolorPref.KEY_SEARCH_COUNT, 0);
            Repro.setStringUserProfile("has_searched", searchCount > 0 ? "1" : "0");
            Repro.setIntUserProfile("has_searched_times", prefs.getInt(SolvolorPref.KEY_SEARCH_COUNT, 0));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 値コピーされたHashMap（add等の別処理に影響が及ばないようにする）
     */
    public static HashMap<String, Object> deepCopyParams(final HashMap<String, Object> param) {
        HashMap<String, Object> copy = new HashMap<String, Object>();
        for (Object key : param.keySet()) {
            String inKey = String.valueOf(key);
            copy.put(inKey, param.get(inKey));
        }
        return copy;
    }

    /**
     * Singleton Pattern
     */
    private static class ReproEventManagerHolder {
        private final static ReproEventManager instance = new ReproEventManager();
    }
}
