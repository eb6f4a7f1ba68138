/*
 * Wraps the KARTE Tracker SDK so the app can send identify, view and custom events through one
 * shared object, writing an Android log line after each call. getInstance hands out the instance
 * held by a nested holder class. Each send method fills a fresh HashMap with fixed attribute keys
 * and passes it to Tracker.identify, Tracker.view or Tracker.track. Static helpers build composite
 * title strings and convert between Date and 14-digit "yyyyMMddHHmmss" text. The string constants
 * at the end are the event and view names that callers pass in.
 */
package jp.solvolor.LibClient;

import android.util.Log;

import io.karte.android.tracking.Tracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class KarteManager {

    /**
     * The JVM initializes this nested class, and so creates the instance, on first access to its
     * field; class initialization is thread-safe, so no locking is needed. The class and field are
     * public, so code can also reach the instance without going through getInstance.
     */
    public static class KarteManagerHolder {
        public static final KarteManager instance = new KarteManager();
    }

    /**
     * Returns the same holder-owned object on every call; the constructor is not private, so other
     * instances can still be created with new.
     */
    public static KarteManager getInstance() {
        return KarteManagerHolder.instance;
    }

    /**
     * Identifies the user with no extra attributes. The log line always says "Logout" and does not
     * include the user ID.
     */
    public void sendIdentifyEvent(String userID) {
        Tracker.identify(userID);
        Log.i("Karte_identify", "Logout");
    }

    /**
     * Sends one attribute, member_status, with the identify call; a null memberStatus is stored as
     * a null value because HashMap accepts it. The log line always says "Login".
     */
    public void sendIdentifyEvent(String userID, String memberStatus) {
        Map<String, String> map = new HashMap<>();
        map.put("member_status", memberStatus);
        Tracker.identify(userID, map);
        Log.i("Karte_identify", "Login");
    }

    /**
     * Both names go straight to Tracker.view; the log joins them with "  /  " so the pair can be
     * read in one line.
     */
    public void sendViewEvent(String viewEventName, String viewDetailName) {
        Tracker.view(viewEventName, viewDetailName);
        Log.i("Karte_view", viewEventName + "  /  " + viewDetailName);
    }

    /**
     * Playback overload: every key is always present, because a null date is replaced by an empty
     * string, so values in the map mix Date, String and possibly null. programDate is cut down to
     * midnight by convertDateToProgramDate, while the start and end dates are sent with their full
     * time.
     */
    public void sendCustomEvent(String eventName, String programTitle, String stationID, Date programDate, Date programStartDate, Date programEndDate, String streamType, String currentAreaID) {
        Map<String, Object> map = new HashMap<>();
        map.put("program_title", programTitle);
        map.put("station_id", stationID);
        // Example: a programDate at 14:30 on some day becomes a Date for 00:00:00 of that same day
        // in the default time zone; a null programDate becomes "".
        if (programDate != null) {
            map.put("program_date", convertDateToProgramDate(programDate));
        } else {
            map.put("program_date", "");
        }
        if (programStartDate != null) {
            map.put("program_start_date", programStartDate);
        } else {
            map.put("program_start_date", "");
        }
        if (programEndDate != null) {
            map.put("program_end_date", programEndDate);
        } else {
            map.put("program_end_date", "");
        }
        map.put("stream_type", streamType);
        map.put("current_area_id", currentAreaID);
        Tracker.track(eventName, map);
        Log.i("Karte_custom", eventName);
    }

    /**
     * Mylist overload with no null checks: programDate must be non-null, since it goes through
     * SimpleDateFormat.format, which throws NullPointerException on null. The start and end dates
     * may be null and are then stored as null values. registOrDelete is boxed to Integer.
     */
    public void sendCustomEvent(String eventName, String programTitle, String stationID, Date programDate, Date programStartDate, Date programEndDate, int registOrDelete) {
        Map<String, Object> map = new HashMap<>();
        map.put("program_title", programTitle);
        map.put("station_id", stationID);
        map.put("program_date", convertDateToProgramDate(programDate));
        map.put("program_start_date", programStartDate);
        map.put("program_end_date", programEndDate);
        map.put("mylist_regist_or_delete", registOrDelete);
        Tracker.track(eventName, map);
        Log.i("Karte_custom", eventName);
    }

    /**
     * Area overload; saveCheck is stored as a boxed Integer, and the strings are stored as given,
     * null included.
     */
    public void sendCustomEvent(String eventName, String areaID, String currentAreaID, String areaName, int saveCheck) {
        Map<String, Object> map = new HashMap<>();
        map.put("area_id", areaID);
        map.put("current_area_id", currentAreaID);
        map.put("area_name", areaName);
        map.put("save_check", saveCheck);
        Tracker.track(eventName, map);
        Log.i("Karte_custom", eventName);
    }

    /**
     * The attribute name comes from the caller. If searchKey equals "search_date" or
     * "search_region", the later put overwrites that entry; for example, searchKey "search_date"
     * with value "x" ends with searchDate in that key instead of "x".
     */
    public void sendCustomEvent(String eventName, String searchKey, String searchValue, String searchDate, String searchRegion) {
        Map<String, Object> map = new HashMap<>();
        map.put(searchKey, searchValue);
        map.put("search_date", searchDate);
        map.put("search_region", searchRegion);
        Tracker.track(eventName, map);
        Log.i("Karte_custom", eventName);
    }

    /**
     * Banner overload: two string attributes under fixed keys.
     */
    public void sendCustomEvent(String eventName, String bannerID, String bannerTitle) {
        Map<String, Object> map = new HashMap<>();
        map.put("banner_id", bannerID);
        map.put("banner_title", bannerTitle);
        Tracker.track(eventName, map);
        Log.i("Karte_custom", eventName);
    }

    /**
     * Sends a single solvolor_id attribute.
     */
    public void sendCustomEvent(String eventName, String solvolorID) {
        Map<String, Object> map = new HashMap<>();
        map.put("solvolor_id", solvolorID);
        Tracker.track(eventName, map);
        Log.i("Karte_custom", eventName);
    }

    /**
     * Uses the Tracker.track form without an attribute map, for events that need only a name.
     */
    public void sendCustomEvent(String eventName) {
        Tracker.track(eventName);
        Log.i("Karte_custom", eventName);
    }

    // MUSICはタイトルをプログラムタイトルとアーティストを使って固有名前を作る
    public static String formatEventTitleMusic(String programTitle, String artist) {
        // String concatenation turns a null argument into the text "null"; for example, title "A"
        // and artist "B" give "A_B".
        return programTitle + "_" + artist;
    }

    // 固有の名前はタイトルとプログラム開始時間を使って作る
    public static String formatEventTitleProgram(String programTitle, String stationID, Long programStartTime) {
        // A new SimpleDateFormat is built on each call because instances are not thread-safe. It
        // formats in the device's default time zone. The Long is unboxed, so a null
        // programStartTime throws NullPointerException. The result is title, station ID and
        // 14-digit local start time, joined with underscores.
        SimpleDateFormat sdfStartTime = new SimpleDateFormat("yyyyMMddHHmmss");
        String startTime = sdfStartTime.format(new Date(programStartTime));
        return programTitle + "_" + stationID + "_" + startTime;
    }

    /**
     * Returns null when parsing fails; the ParseException is only printed, so callers must handle
     * null. The default lenient parsing rolls out-of-range fields over (month 13 becomes January
     * of the next year), and DateFormat.parse ignores any text after the parsed part.
     */
    public static Date convertTimeStringToDate(String timeString) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = null;
        try {
            date = sdf.parse(timeString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Reaches midnight by round-tripping through text: the Date is formatted as "yyyyMMdd" and
     * "000000" is appended, which gives a 14-digit string matching the pattern in
     * convertTimeStringToDate, and that string is parsed back. Both steps use the default time
     * zone, so the day does not shift.
     */
    private Date convertDateToProgramDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String timeString = sdf.format(date);
        timeString += "000000";
        return convertTimeStringToDate(timeString);
    }

    /**
     * START SCREEN
     */

    // KARTE_VIEW_EVENT
    public static final String KARTE_VIEW_EVENT_LAUNCH = "launch";
    // KARTE_VIEW_EVENT_DETAIL
    // なし
    // KARTE_CUSTOM_EVENT
    public static final String KARTE_CUSTOM_EVENT_PLAY_PROGRAM = "play_program";
    /**
     * These are compile-time constants, so javac copies their values into calling classes;
     * changing a value needs those callers to be recompiled too. Each value reaches KARTE only
     * when passed as eventName to a sendCustomEvent overload.
     */
    public static final String KARTE_CUSTOM_EVENT_MYPAGE_LOGIN = "mypage_login";
    public static final String KARTE_CUSTOM_EVENT_LOGIN = "login";
    public static final String KARTE_CUSTOM_EVENT_LOGIN_SUCCESS = "login_success";
    public static final String KARTE_CUSTOM_EVENT_LOGIN_CANCEL = "login_cancel";


    /**
     * ONBOARDING SCREEN
     */

    // KARTE_VIEW_EVENT
    public static final String KARTE_VIEW_EVENT_ONBOARDING_PROFILE = "onboarding_profile";
    /**
     * The onboarding welcome view names carry their page number in the value itself, so each page
     * is reported as a separate view.
     */
    public static final String KARTE_VIEW_EVENT_WELCOME_SOLVOLOR_2 = "welcome_solvolor_2";
    public static final String KARTE_VIEW_EVENT_WELCOME_SOLVOLOR_3 = "welcome_solvolor_3";
    public static final String KARTE_VIEW_EVENT_WELCOME_SOLVOLOR_4 = "welcome_solvolor_4";
    public static final String KARTE_VIEW_EVENT_WELCOME_SOLVOLOR_5 = "welcome_solvolor_5";
    public static final String KARTE_VIEW_EVENT_WELCOME_SOLVOLOR_6 = "welcome_solvolor_6";
    public static final String KARTE_VIEW_EVENT_TUTORIAL_TERMS_OF_SERVICE = "tutorial_terms_of_service";
    public static final String KARTE_VIEW_EVENT_TUTORIAL_APPLICATION_DESCRIPTION_1 = "tutorial_application_description_1";
    public static final String KARTE_VIEW_EVENT_TUTORIAL_APPLICATION_DESCRIPTION_2 = "tutorial_application_description_2";
    public static final String KARTE_VIEW_EVENT_TUTORIAL_APPLICATION_DESCRIPTION_3 = "tutorial_application_description_3";

    public static final String KARTE_VIEW_EVENT_SELECT_PERSONAlITY_GENRE = "select_personality_genre";
    public static final String KARTE_VIEW_EVENT_SELECT_STATION_AREA = "select_station_area";
    public static final String KARTE_VIEW_EVENT_SELECT_DATE = "select_date";
    public static final String KARTE_VIEW_EVENT_SELECT_PROGRAM_GENRE = "select_program_genre";


    /**
     * HOME SCREEN
     */

    // KARTE_VIEW_EVENT
    public static final String KARTE_VIEW_EVENT_HOME_SOLVOLOR_NEWS = "home_solvolor_news";
    /**
     * Home view names; a value reaches KARTE only when passed as viewEventName to sendViewEvent.
     */
    public static final String KARTE_VIEW_EVENT_HOME_POPULAR_PROGRAM = "home_popular_program";
    public static final String KARTE_VIEW_EVENT_HOME_TOPIC = "home_topic";
    public static final String KARTE_VIEW_EVENT_HOME_LIVE = "home_live";
    public static final String KARTE_VIEW_EVENT_HOME_GENRE = "home_genre";
    public static final String KARTE_VIEW_EVENT_HOME_YOU = "home_you";
    public static final String KARTE_VIEW_EVENT_HOME_TOWN_INFO = "home_town_info";

    // KARTE_CUSTOM_EVENT
    public static final String KARTE_CUSTOM_EVENT_CHECK_ID = "check_id";
    /**
     * Home custom event names; which sendCustomEvent overload is used decides which attributes go
     * with them.
     */
    public static final String KARTE_CUSTOM_EVENT_OUT_OF_AREA_MESSAGE = "out_of_area_message";
    public static final String KARTE_CUSTOM_EVENT_OUT_OF_AREA_MESSAGE_WEB = "out_of_area_message_web";
    public static final String KARTE_CUSTOM_EVENT_OUT_OF_AREA_DIRECT_WEB = "out_of_area_direct_web";
    public static final String KARTE_CUSTOM_EVENT_PROGRAM_SEARCH = "program_search";
    public static final String KARTE_CUSTOM_EVENT_PROGRAM_SEARCH_HISTORY = "program_search_history";
    public static final String KARTE_CUSTOM_EVENT_PROGRAM_SEARCH_HOTWORD = "program_search_hotword";
    public static final String KARTE_CUSTOM_EVENT_AREA_SELECT_NOPAID_MEMBER_LOGIN = "area_select_nopaid_member_login";
    public static final String KARTE_CUSTOM_EVENT_AREA_SELECT_PAID_MEMBER_LOGIN = "area_select_paid_member_login";
    public static final String KARTE_CUSTOM_EVENT_AREA_SELECT_NOPAID_MEMBER_WEBSITE = "area_select_nopaid_member_website";
    public static final String KARTE_CUSTOM_EVENT_HOME_LIVE_BANNER = "home_live_banner";


    /**
     * PROGRAM DETAIL SCREEN
     */

    // KARTE_VIEW_EVENT
    public static final String KARTE_VIEW_EVENT_PROGRAM_DETAILS_LIVE_HOME = "program_details_live_home";
    /**
     * Program detail view names, one per state of the program the detail screen shows.
     */
    public static final String KARTE_VIEW_EVENT_PROGRAM_DETAILS_LIVE_LIST = "program_details_live_list";
    public static final String KARTE_VIEW_EVENT_PROGRAM_DETAILS_TIMEFREE = "program_details_timefree";
    public static final String KARTE_VIEW_EVENT_PROGRAM_DETAILS_FUTURE = "program_details_future";
    public static final String KARTE_VIEW_EVENT_PROGRAM_DETAILS_NOT_TIMEFREE = "program_details_not_timefree";
    public static final String KARTE_VIEW_EVENT_PROGRAM_DETAILS_DELIVERY_END = "program_details_delivery_end";
    public static final String KARTE_VIEW_EVENT_PROGRAM_DETAILS_TIME_LIMIT = "program_details_time_limit";

    // KARTE_CUSTOM_EVENT
    public static final String KARTE_CUSTOM_EVENT_MYLIST_STAR_TAP = "mylist_star_tap";
    /**
     * Custom event names for the program detail screen.
     */
    public static final String KARTE_CUSTOM_EVENT_PROGRAM_DETAILS_DELIVERY = "program_details_delivery";
    public static final String KARTE_CUSTOM_EVENT_PROGRAM_DETAILS_OUT_OF_AREA = "program_details_out_of_area";
    public static final String KARTE_CUSTOM_EVENT_PROGRAM_DETAILS_RECOMMEND = "program_details_recommend";
    public static final String KARTE_CUSTOM_EVENT_PROGRAM_LIST = "program_list";


    /**
     * PLAY SCREEN
     */

    // KARTE_VIEW_EVENT
    public static final String KARTE_VIEW_EVENT_PROGRAM_LISTEN_LIVE_LARGE = "program_listen_live_large";
    /**
     * Play screen view names; the live and timefree variants also have separate large and mini
     * names.
     */
    public static final String KARTE_VIEW_EVENT_PROGRAM_SHARE_LIVE = "program_share_live";
    public static final String KARTE_VIEW_EVENT_PROGRAM_LISTEN_TIMEFREE_LARGE = "program_listen_timefree_large";
    public static final String KARTE_VIEW_EVENT_PROGRAM_SHARE_TIMEFREE = "program_share_timefree";
    public static final String KARTE_VIEW_EVENT_PROGRAM_LISTEN_LIVE_MINI = "program_listen_live_mini";
    public static final String KARTE_VIEW_EVENT_PROGRAM_LISTEN_TIMEFREE_MINI = "program_listen_timefree_mini";
    public static final String KARTE_VIEW_EVENT_PROGRAM_STATION_INFO = "program_station_info";
    public static final String KARTE_VIEW_EVENT_PROGRAM_MUSIC_LIST = "program_music_list";
    public static final String KARTE_VIEW_EVENT_BUFFER_TIME_EDIT = "buffer_time_edit";
    public static final String KARTE_VIEW_EVENT_OFF_TIME_EDIT = "off_timer_edit";
    public static final String KARTE_VIEW_EVENT_ON_TIMER = "on_timer";
    public static final String KARTE_VIEW_EVENT_ON_TIMER_ADD = "on_timer_add";
    public static final String KARTE_VIEW_EVENT_ON_TIMER_EDIT = "on_timer_edit";


    /**
     * MYLIST SCREEN
     */

    // KARTE_VIEW_EVENT
    public static final String KARTE_VIEW_EVENT_MYLIST_PROGRAM = "mylist_program";
    /**
     * Mylist view names; the group further down covers the edit sub-screens.
     */
    public static final String KARTE_VIEW_EVENT_MYLIST_MUSIC = "mylist_music";
    public static final String KARTE_VIEW_EVENT_MYLIST_EDIT = "mylist_edit";
    public static final String KARTE_VIEW_EVENT_MYLIST_ORDER = "mylist_order";
    // KARTE_VIEW_EVENT_DETAIL
    // なし

    public static final String KARTE_VIEW_EVENT_MYLIST_EDIT_TIMING = "mylist_edit_timing";
    public static final String KARTE_VIEW_EVENT_MYLIST_EDIT_TIME = "mylisto_edit_time";
    public static final String KARTE_VIEW_EVENT_MYLIST_EDIT_REPEAT = "mylist_edit_repeat";
    public static final String KARTE_VIEW_EVENT_MYLIST_EDIT_PUSH = "mylist_edit_push";

    /**
     * MYPAGE SCREEN
     */
    // KARTE_VIEW_EVENT
    public static final String KARTE_VIEW_EVENT_MYPAGE = "mypage";
    /**
     * Mypage view names, covering member info and listening history screens.
     */
    public static final String KARTE_VIEW_EVENT_MYPAGE_TOWN_INFO = "mypage_town_info";
    public static final String KARTE_VIEW_EVENT_MENU_INFORMATION = "menu_information";
    public static final String KARTE_VIEW_EVENT_MEMBER_INFO = "member_info";
    public static final String KARTE_VIEW_EVENT_MENU_INFORMATION_CONTENT = "menu_information_content";
    public static final String KARTE_VIEW_EVENT_LISTENING_HISTORY = "listening_history";
    public static final String KARTE_VIEW_EVENT_LISTENING_HISTORY_EDIT = "listening_history_edit";

    public static final String KARTE_VIEW_EVENT_MYPAGE_HOW_TO_ENJOY = "mypage_how_to_enjoy";
    public static final String KARTE_VIEW_EVENT_MYPAGE_TERMS_OF_SERVISE = "mypage_terms_of_service";
    public static final String KARTE_VIEW_EVENT_MYPAGE_PRIVACY_POLICY = "mypage_privacy_policy";
    public static final String KARTE_VIEW_EVENT_MYPAGE_APP_INFO = "mypage_app_info";
    public static final String KARTE_VIEW_EVENT_MEMBER_INFO_EDIT = "member_info_edit";
    public static final String KARTE_VIEW_EVENT_MEMBER_INFO_PASS = "member_info_pass";
    public static final String KARTE_VIEW_EVENT_MEMBER_INFO_ADDRESS = "member_info_address";
    // KARTE_VIEW_EVENT_DETAIL
    // なし
    public static final String KARTE_VIEW_EVENT_AREA_SELECT = "area_select";


    /**
     * Search result view names for the three result states.
     */
    public static final String KARTE_VIEW_EVENT_SEARCH_RESULT_NOW = "search_result_now";
    public static final String KARTE_VIEW_EVENT_SEARCH_RESULT_FUTURE = "search_result_feature";
    public static final String KARTE_VIEW_EVENT_SEARCH_RESULT_NONE = "search_result_none";


    /**
     * DIALOG
     */

    /**
     * START SCREEN
     */
    public static final String KARTE_VIEW_EVENT_PERMISSION_BLUETOOTH = "bluetooth_permission";
    /**
     * Dialog names are kept in a second block under the same screen headings as above, separate
     * from the screen views.
     */
    public static final String KARTE_VIEW_EVENT_DIALOG_PERMISSION_BLUETOOTH = "dialog_bluetooth_permission";
    public static final String KARTE_VIEW_EVENT_DIALOG_FORCED_UPDATE = "dialog_forced_update";
    public static final String KARTE_VIEW_EVENT_DIALOG_REVIEW_TO_SOLVOLOR = "dialog_review_to_solvolor";

    /**
     * ONBOARDING SCREEN
     */
    public static final String KARTE_VIEW_EVENT_DIALOG_UNPAID_MEMBER_ALERT = "dialog_unpaid_member_alert";
    /**
     * Values ending in "_%d" are format templates. They must be filled with String.format, for
     * example String.format(KARTE_VIEW_EVENT_GUIDE_LISTEN_MYLIST, 2) gives
     * "guide_listen_mylist_2". If a template is sent unformatted, the literal "%d" becomes part of
     * the name.
     */
    public static final String KARTE_VIEW_EVENT_DIALOG_DELIVERY_END = "dialog_delivery_end";
    public static final String KARTE_VIEW_EVENT_GUIDE_LISTEN_MYLIST = "guide_listen_mylist_%d";
    public static final String KARTE_VIEW_EVENT_GUIDE_SHARE_PROGRAM = "guide_share_program_%d";
    public static final String KARTE_VIEW_EVENT_GUIDE_SEARCH_PROGRAM = "guide_search_program_%d";
    public static final String KARTE_VIEW_EVENT_GUIDE_MISS_TO_LISTEN = "guide_miss_to_listen_%d";
    public static final String KARTE_VIEW_EVENT_GUIDE_LISTEN_OUT_OF_AREA = "guide_listen_out_of_area_%d";
    public static final String KARTE_VIEW_EVENT_GUIDE_LISTEN_RECOMMEND = "guide_listen_recommend_%d";
    public static final String KARTE_VIEW_EVENT_GUIDE_LISTEN_POPULAR = "guide_listen_popular_%d";
    public static final String KARTE_VIEW_EVENT_GUIDE_LISTEN_LIVE = "guide_listen_live_%d";
    public static final String KARTE_VIEW_EVENT_GUIDE_SCHEDULED_DELIVERY = "guide_scheduled_delivery_%d";
    public static final String KARTE_VIEW_EVENT_GUIDE_MYLIST_SAVE = "guide_mylist_save_%d";

    /**
     * PERMISSION
     */
    public static final String KARTE_VIEW_EVENT_DIALOG_PERMISSION_LOCATION_BASED_SERVICE = "dialog_permission_location_based_service";
    /**
     * View names for the location and notification permission dialogs.
     */
    public static final String KARTE_VIEW_EVENT_DIALOG_ERROR_LOCATION_BASED_SERVICE = "dialog_error_location_based_service";
    public static final String KARTE_VIEW_EVENT_DIALOG_PERMISSION_NOTIFICATION = "dialog_permission_notification";


    /**
     * HOME SCREEN
     */
    public static final String KARTE_VIEW_EVENT_DIALOG_DOROKU_MORE = "dialog_doroku_more";
    /**
     * Dialog view names raised from the home screen.
     */
    public static final String KARTE_VIEW_EVENT_DIALOG_ACCESS_TO_MIC = "dialog_access_to_mic";
    public static final String KARTE_VIEW_EVENT_DIALOG_TOWN_INFO = "dialog_town_info";
    public static final String KARTE_VIEW_EVENT_DIALOG_RECOMMEND_LOGIN_MYLIST = "dialog_recommend_login_mylist";
    public static final String KARTE_VIEW_EVENT_DIALOG_CHECK_MIC_TO_USE_TOWN_INFO = "dialog_check_mic_to_use_town_info";

    /**
     * PROGRAM DETAIL SCREEN
     */
    public static final String KARTE_VIEW_EVENT_DIALOG_TAP_AREAFREE_PROGRAM = "dialog_tap_areafree_program";
    /**
     * Dialog view names raised from the program detail screen.
     */
    public static final String KARTE_VIEW_EVENT_DIALOG_ALERT_TO_AREAFREE = "dialog_alert_to_areafree";
    public static final String KARTE_VIEW_EVENT_DIALOG_TAP_TIMEFREE_PROGRAM = "dialog_tap_timefree_program";
    public static final String KARTE_VIEW_EVENT_DIALOG_PROGRAM_INTRODUCE = "dialog_program_introduce";
    public static final String KARTE_VIEW_EVENT_DIALOG_COMPLETE_TO_MEMBERSHIP = "dialog_complete_to_membership";
    public static final String KARTE_VIEW_EVENT_DIALOG_TIMEFREE_LIMIT = "dialog_timefree_limit";

    /**
     * MYLIST SCREEN
     */
    public static final String KARTE_VIEW_EVENT_DIALOG_MUSIC_INFO = "dialog_music_info";
    /**
     * Dialog view names raised from the mylist screen.
     */
    public static final String KARTE_VIEW_EVENT_DIALOG_DELETE_MYLIST_PROGRAM = "dialog_delete_mylist_program";
    public static final String KARTE_VIEW_EVENT_DIALOG_DELETE_MYLIST_MUSIC = "dialog_delete_mylist_music";
    public static final String KARTE_VIEW_EVENT_DIALOG_IMPOSSIBLE_TO_NOTICE_MYLIST = "dialog_impossible_to_notice_mylist";

    /**
     * MYPAGE SCREEN
     */
    public static final String KARTE_VIEW_EVENT_DIALOG_LOGOUT = "dialog_logout";
    /**
     * Dialog view names raised from the mypage screen.
     */
    public static final String KARTE_VIEW_EVENT_DIALOG_LISTENING_HISTORY_DELETE = "dialog_listening_history_delete";
}
