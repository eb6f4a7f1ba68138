/*
 * Sends analytics events and user properties to Firebase Analytics through one shared instance
 * reached by getInstance(). setFirebaseAnalytics must be called before trackEvent or
 * sendUserProfile, because both use the stored FirebaseAnalytics directly; hasFirebaseAnalytics
 * lets callers check that first. Both trackEvent overloads turn the caller's map into a
 * string-only Bundle via convertBundle. The SolvolorManager overload also adds a timestamp, the
 * login state and the install ID before logging.
 */
package jp.solvolor.LibClient;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import jp.solvolor.LibUtil.ConfigurationFileSP;

/**
 * Firebaseへのイベント送信・ユーザープロパティ送信処理
 */
public class FirebaseEventManager {

    /**
     * アプリ起動
     */
    public static final String FIREBASE_EVENT_APP_LAUNCH = "solvolor_app_launch";

    /**
     * ライブ再生
     */
    public static final String FIREBASE_EVENT_PLAYBACK = "playback";


    /**
     * Null until setFirebaseAnalytics is called; every sending method dereferences it without a
     * check.
     */
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * The JVM creates the instance when getInstance() first touches this holder class, and class
     * loading ensures there is only one, whichever thread gets there first.
     */
    private static class FirebaseEventManagerHolder {
        private final static FirebaseEventManager instance = new FirebaseEventManager();
    }

    public static FirebaseEventManager getInstance() {
        return FirebaseEventManagerHolder.instance;
    }

    public void setFirebaseAnalytics(FirebaseAnalytics firebaseAnalytics) {
        this.firebaseAnalytics = firebaseAnalytics;
    }

    public boolean hasFirebaseAnalytics() {
        return firebaseAnalytics != null;
    }

    /**
     * Firebaseにイベント送信
     *
     * @param manager    SolvolorManager
     * @param event_name event名
     * @param params     event parameter
     */
    public void trackEvent(SolvolorManager manager, String event_name, HashMap<String, Object> params) {
        // The common keys are put after the caller's params, so "timestamp", "login" and
        // "solvolor_id" in params are overwritten.
        Bundle bundle = convertBundle(params);
        // An empty or null sub counts as signed out and gives login "0"; any non-empty value gives
        // "1".
        String subscriber_id = manager.getLoginState().account_data.sub;
        bundle.putString("timestamp", TreasureDataManager.convertTimeToString2(new Date()));
        bundle.putString("login", (TextUtils.isEmpty(subscriber_id) ? "0" : "1"));
        bundle.putString("solvolor_id", manager.getMeta().getInstallID());
        firebaseAnalytics.logEvent(event_name, bundle);
    }

    /**
     * Firebaseにイベント送信
     *
     * @param event_name event名
     * @param params     event parameter
     */
    public void trackEvent(String event_name, HashMap<String, Object> params) {
        // Sends only the caller's keys, without the timestamp, login or solvolor_id fields the
        // other overload adds.
        Bundle bundle = convertBundle(params);
        firebaseAnalytics.logEvent(event_name, bundle);
    }

    /**
     * ユーザー情報を送信
     * 送信項目
     * member_status：ログイン状態
     * areafree_flag：エリアフリー契約状態
     * area_id_current：ユーザーの最新のエリア保存値
     * has_mylisted_program：マイリスト追加回数が1以上か
     * has_searched：検索回数が1以上か
     * device_id：ANDROID_ID
     *
     * @param context       Context
     * @param authToken     auth token(未ログイン時は空)
     * @param areaId        areaId
     * @param areaFreeFlag  エリアフリー契約状態
     */
    void sendUserProfile(Context context, String authToken, String areaId, int areaFreeFlag) {
        // Only the preference reads can throw IOException, so a failure in getConfig sends no
        // property at all, and one in a count read leaves the earlier properties sent and the
        // later ones unsent.
        try {
            ConfigurationFileSP config = SolvolorPref.getConfig(context);
            // As with login in trackEvent, only emptiness matters here: an empty auth token gives
            // "0" and any other value gives "1".
            firebaseAnalytics.setUserProperty("member_status", TextUtils.isEmpty(authToken) ? "0" : "1");
            firebaseAnalytics.setUserProperty("areafree_flag", String.valueOf(areaFreeFlag));
            firebaseAnalytics.setUserProperty("area_id_current", areaId);
            // Both has_ flags reduce a stored count to "1" or "0"; a missing key reads as 0, so it
            // sends "0".
            firebaseAnalytics.setUserProperty("has_mylisted_program", config.getInt(SolvolorPref.KEY_MY_LIST_ADD_COUNT, 0) > 0 ? "1" : "0");
            firebaseAnalytics.setUserProperty("has_searched", config.getInt(SolvolorPref.KEY_SEARCH_COUNT, 0) > 0 ? "1" : "0");

            String device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            firebaseAnalytics.setUserProperty("device_id", device_id);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * bundle作成
     */
    private Bundle convertBundle(HashMap<String, Object> params) {
        Bundle bundle = new Bundle();
        for (Object key_object : params.keySet()) {
            String key = String.valueOf(key_object);
            // Every value is stored as its String.valueOf text, so the number 5 becomes "5" and a
            // null value becomes the text "null".
            String value = String.valueOf(params.get(key));
            bundle.putString(key, value);
        }

        return bundle;
    }


}
