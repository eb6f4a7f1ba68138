/*
 * Abstract bridge through which the service library gets app-specific strings, keys, resource ids,
 * notification intents and area-authentication steps, chosen by the int constants declared here. A
 * concrete subclass supplies the abstract methods. testAppMeta then uses reflection over the
 * public static final int fields to build the value-to-name table read by getMetaName, and it logs
 * each constant whose getString returns null or throws. onReceiveMetaCommand reports
 * bStationChanged and then resets it. AreaAuthEnv is the context passed to AreaAuth_step and
 * prepareStationLogo.
 */
package jp.solvolor.LibService;

import android.content.Intent;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import jp.solvolor.LibUtil.CancelChecker;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.WorkerBase;

public abstract class SolvolorMeta {
	static final LogCategory log = new LogCategory("RkMeta");

	public abstract void onEvent(int code);

	public abstract int AreaAuth_start();
	public abstract int AreaAuth_step(AreaAuthEnv env);
	public abstract void AreaAuth_end();

	public abstract String getUserID();

	// Application名称
	public static final int APP_NAME = 1;

	// API呼び出し用
	public static final int API_APP_ID = 100;
	public static final int API_APP_VERSION = 101;
	/**
	 * testAppMeta calls this for every public static final int constant, not only the string ids,
	 * and logs any it cannot answer.
	 */
	public abstract String getString(int id);

	public abstract byte[] getAPIPartialKey(int id, int offset);

	public abstract String[] getAPIAuthHeader();

	// API URL
	public static final int APIURL_AUTH1 = 102;
	public static final int APIURL_AUTH2 = 103;
	public static final int APIURL_AUTH_CHECK = 104;
	public static final int APIURL_STATION_LIST = 105;
	public static final int APIURL_PLAYLIST_CREATE = 106;
	public static final int APIURL_APPINFO = 107;
	public static final int APIURL_INFORMATION = 108;
	public static final int APIURL_STATION_FEED = 109;
	public static final int APIURL_AREA_FEED = 110;
	public static final int APIURL_FEEDICON = 111;
	public static final int APIURL_PROGRAM_AREA_NOW = 120;
	public static final int APIURL_BEACON_VIEW = 115;
	public static final int APIURL_BEACON_CLICK = 116;
	public static final int APIURL_BEACON_SITEOPEN = 117;
	public static final int APIURL_LOG2_TET_BEACON = 130;
	public static final int APIURL_INQUIRY_NORMAL = 141;
	public static final int APIURL_INQUIRY_AREACHECK = 142;
	public static final int APIURL_AREA_DESC = 143;
	public static final int APIURL_HOST_HTTP = 144;
	public static final int APIURL_HOST_SSL = 145;

	public static final int APIURL_NOA_MISSING = 140;

	// リソースID
	public abstract int getResID(int id);

	// アラーム名
	public static final int ALARM_NAME = 5;
	// 通知用インテント
	public abstract Intent createNotificationIntent();
	// デバイス名
	public static final int DEVICE_NAME = 3;

	// 通知ID
	public static final int NOTIFICATION_ID = 21;
	public static final int NOTIFICATION_NOT_PLAYING = 24;
	public static final int NOTIFICATION_PLAYING = 23;

	// キャッシュフォルダ
	public static final int PATH_IMAGEFILE = 20;
	public static final int PATH_FEEDICON = 18;

	/**
	 * Returns bStationChanged in a Bundle and clears it, so each change is reported to only one
	 * caller; type and args are not read.
	 */
	public Bundle onReceiveMetaCommand(String type, Bundle args){
		log.d("onReceiveMetaCommand bStationChanged=%s",bStationChanged);
		Bundle r = new Bundle();
		r.putBoolean("bStationChanged", bStationChanged);
		bStationChanged = false;
		return r;
	}

	// 再生開始通知
	public static final int TICKER_PLAYSTART = 30;
	// デコーダによる再生停止通知
	public static final int TICKER_STREAM_STOP_Decoder = 31;
	// オーディオによる再生停止通知
	public static final int TICKER_STREAM_STOP_Audio = 32;
	// セッションによる再生停止通知
	public static final int TICKER_STREAM_STOP_Session = 33;
	// オフタイマー再生終了通知
	public static final int TICKER_STREAM_STOP_OFFTIMER = 34;
	// ユーザ操作による再生停止通知
	public static final int TICKER_STREAM_STOP_UserRequest = 35;
	// 初期化通知
	public static final int TICKER_INITIALIZE = 36;
	// バッファアンダーランのtoast表示
	public static final int TOAST_BUFFER_UNDERRUN = 40;
	// セッション再開のtoast表示
	public static final int TOAST_RESTART_SESSION = 41;
	// 設定更新のtoast表示
	public static final int TOAST_CONFIG_UPDATE = 42;

	// toastのアイコン
	public static final int TOAST_ICON = 20;
	/**
	 * Only filled by testAppMeta, so getMetaName needs that call to have run first.
	 */
	ConcurrentHashMap<Integer, String> id_str;

	public boolean bStationChanged = false;

	/**
	 * A value shared by several constants, such as 20 for PATH_IMAGEFILE and TOAST_ICON, keeps
	 * whichever name reflection returns first, and each later one is logged as a duplicate.
	 */
	void testAppMeta(LogCategory log) {
		id_str = new ConcurrentHashMap<Integer, String>();
		try {
			for (Field f : SolvolorMeta.class.getFields()) {
				int mod = f.getModifiers();
				// Only public static final fields qualify, and the next check narrows them to
				// primitive int.
				if (!Modifier.isFinal(mod) || !Modifier.isStatic(mod) || !Modifier.isPublic(mod))
					continue;
				Class<?> t = f.getType();
				if (!t.equals(int.class))
					continue;

				String name = f.getName();
				// The null receiver works because the field is static.
				int val = f.getInt(null);
				if (id_str.containsKey(val)) {
					log.d("%d %s !!duplicate!!", val, name);
				} else {
					id_str.put(val, name);
				}

				try {
					String v = getString(val);
					if (v == null) {
						log.e("NULL: %s\n", name);
					}
				} catch (RuntimeException e) {
					log.e("Not implemented: %s\n", name);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public String getMetaName(int type) {
		return id_str.get(type);
	}

	/**
	 * Context handed to authentication and logo steps, giving access to the running worker, its
	 * HTTP client, cancellation state and a progress message sink.
	 */
	public interface AreaAuthEnv {
		// キャンセル確認用オブジェクトを返す
		public CancelChecker getCancelChecker();

		// 現在のワーカースレッドを返す
		public WorkerBase getWorkerThread();

		public HTTPClient getHTTPClient();

		public void setProgress(String msg);
	}

	public abstract int prepareStationLogo(AreaAuthEnv env, ArrayList<SolvolorStation> results);

}
