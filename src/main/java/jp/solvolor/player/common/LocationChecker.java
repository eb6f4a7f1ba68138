/*
 * Runs one step of area authentication by collecting a location fix and building extra request
 * headers as alternating name and value strings. AreaAuth_start must run first: it creates the fix
 * queue, looks up the system services and checks for mock locations. AreaAuth_step then checks
 * permissions and connected networks, and posts listener registrations to env.handler; those
 * listeners feed the shared queue, which the worker thread polls until a deadline. It keeps the
 * most accurate valid fix and stores the headers in extra_header, and AreaAuth_end unregisters the
 * listeners and clears the managers. In developer free-location mode the step instead waits for an
 * area chosen through onReceiveMetaCommand, and encodeState and decodeState keep that choice.
 */
package jp.solvolor.player.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import jp.solvolor.LibBase.AreaAuthEnv;
import jp.solvolor.LibBase.AreaAuthError;
import jp.solvolor.LibUtil.HelperEnv;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.TextUtil;
import jp.solvolor.LibUtil.WorkerBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AreaAuth用の位置情報取得モジュールです。
 */
public class LocationChecker {

	/**
	 * When true, the wait loop logs the remaining seconds before each retry.
	 */
	static final boolean debug = true;				// 警告表示モード
	static final boolean debug_location_error = false;// テストほか用途の錯乱モード

	static final LogCategory log = new LogCategory("RkLoc");
	/**
	 * Holds the worker thread while it waits for a free-location choice, so onReceiveMetaCommand
	 * can wake it; it is cleared when that wait ends by cancellation or by a choice.
	 */
	private final AtomicReference<WorkerBase> auth_thread = new AtomicReference<WorkerBase>();

	/**
	 * Once at least one fix is collected, the loop may stop on an empty queue only after this many
	 * milliseconds have passed since the step began.
	 */
	static final long LOCATION_TIMEOUT_MIN = 500;
	/**
	 * Chosen when any mobile-type network is connected; otherwise the 6000 ms limit applies.
	 */
	static final long LOCATION_TIMEOUT_3G = 1000 * 120;		// 3G優先の場合は2分
	static final long LOCATION_TIMEOUT_WIFI = 1000 * 6;		// WiFi優先の場合は6秒
	/**
	 * isValidLocation rejects fixes whose accuracy value is above this limit.
	 */
	static final float LOCATION_ACCURACY_LIMIT = 3500;
	/**
	 * 86,400,000 ms; isValidLocation rejects fixes older than this relative to the current time.
	 */
	static final long LOCATION_EXPIRE = 1000 * 60 * 60 * 24;	// 1日以内のLocationを考慮する。



	/** ConnectivityManager */
	ConnectivityManager cm;
	/** LocationManager */
	LocationManager lm;

	/** Handlerの使用を可能にする */
	final HelperEnv env;
	/** リスナーのコールバック */
	final Callback callback;

	/**
	 * Set just before listener registrations are posted and cleared after the wait loop, so
	 * runnables still queued on the handler after the loop skip registering.
	 */
	volatile boolean bAreaAuthProgress = false;

	/**
	 * 初期化
	 * 
	 * @param env
	 * @param callback
	 */
	public LocationChecker(HelperEnv env, Callback callback) {
		// env supplies the context for permission checks and the handler that listener
		// registrations are posted to.
		this.env = env;
		this.callback = callback;
	}

	/**
	 * Checked only on API 23 and above in AreaAuth_step; a denied fine-location permission is
	 * skipped, so coarse location alone lets the step continue.
	 */
	static final String[] permission_list = new String[] {
		"android.permission.INTERNET",
		"android.permission.ACCESS_NETWORK_STATE",
		"android.permission.ACCESS_FINE_LOCATION",
		"android.permission.ACCESS_COARSE_LOCATION",
	};

	/**
	 * Set as the progress text while the step waits for an area to be chosen.
	 */
	public static final String AREAAUTH_PROGRESS_SELECT = "(地域を選択してください)";

	/**
	 * 外部アクセス時のコールバック
	 *
	 */
	public static interface Callback {
		/**
		 * イベントの自由地域指定(DEBUG用)が利用可能かどうかをチェックします。
		 * (呼び出し頻度は使用者次第です)
		 *
		 * @return
		 */
		boolean isFreeLocationMode();
	}

	/**
	 * 外部アクセス時のコールバック
	 *
	 */
	public static interface ExtraLocationCallback {
		/**
		 * 位置情報を返す。
		 */
		LocationLike getLocation();
	}

	/**
	 * 外部のLocation提供者を接続する。
	 * callbackは弱参照で保持されます。
	 *
	 * @param callback
	 */
	public void setExtraLocationCallback(ExtraLocationCallback callback) {
		// Held weakly, so once the provider is collected the step sees null and uses only the
		// system location providers.
		extra_location_callback = callback == null ? null : new WeakReference<ExtraLocationCallback>(callback);
	}

	/**
	 * extra_location_callbackを取得します。
	 *
	 * @return
	 */
	ExtraLocationCallback getExtraLocationCallback() {
		// Read into a local so a concurrent setExtraLocationCallback cannot change the reference
		// between the null check and get().
		final WeakReference<ExtraLocationCallback> extra_location_callback = this.extra_location_callback;
		return extra_location_callback == null ? null : extra_location_callback.get();
	}

	/** callback to get location from extra provider. */
	WeakReference<ExtraLocationCallback> extra_location_callback;

	/**
	 * プロセスの状態を保存します。
	 *
	 * @return JSON
	 * @throws JSONException
	 */
	public JSONObject encodeState() throws JSONException {
		// Only the chosen area is saved; when it is null, JSONObject.put removes the key, so the
		// result is an empty object.
		final JSONObject json = new JSONObject();
		json.put(EXTRA_SELECTED_LOCATION, selected_location);
		return json;
	}

	private static final String EXTRA_SELECTED_LOCATION = "selected_location";
	/**
	 * プロセスの状態を復元します。
	 */
	public void decodeState(JSONObject json) {
		// Null input leaves the current selection unchanged.
		if (json == null) {
			return;
		}
		selected_location = TextUtil.optString(json, EXTRA_SELECTED_LOCATION, selected_location);
	}

	/**
	 * 過去のAreaAuth状態をリセットします。
	 */
	private void resetAreaAuthState() {
		// Called only when AreaAuth_start gets bFirst, so a later retry keeps an area already
		// chosen.
		selected_location = null;
	}

	/**
	 * 本モジュール独自選択地域データ
	 */
	private volatile String selected_location;

	/**
	 * 有効なlocationか判断します
	 * @param location
	 * @param current_time
	 * @param last_success
	 * @return
	 */
	public static boolean isValidLocation(LocationLike location, long current_time, long last_success) {
		// Clamps a negative fix time to 0, and counts a fix time ahead of current_time as age 0,
		// so clock skew never gives a negative age.
		long location_fix_time = location.getTime();
		if (location_fix_time < 0) {
			location_fix_time = 0;
		}
		long old_ms = current_time - location_fix_time;
		if (old_ms < 0) {
			old_ms = 0;
		}
		float accuracy = location.getAccuracy();

		log.d("isValidLocation: location acc=%.2f old=%.2fh %s"
				, location.hasAccuracy() ? accuracy : -1
				, old_ms / (1000.f * 60 * 60)
				, location.getProvider());

		// 予測から外れたfix時間を単純に除外
		if (old_ms > LOCATION_EXPIRE) {
			log.e("too old fixtime: %.2fh", old_ms / (1000.f * 60 * 60));
			return false;
		}
		// The fix must be at least 1000 ms newer than last_success; with last_success 5000, a fix
		// at 5999 fails and one at 6000 passes.
		if (location_fix_time < last_success + 1000) {
			log.e("fix time is older than last success time. %.2fh", old_ms / (1000.f * 60 * 60));
			return false;
		}
		if (!location.hasAccuracy()) {
			log.e("accuracy not provided.");
			return false;
		}
		// An accuracy of exactly 3500 passes; 3500.1 is rejected.
		if (accuracy > LOCATION_ACCURACY_LIMIT) {
			log.e("too low accuracy:" + accuracy);
			return false;
		}
		return true;
	}

	// ////////////////////////////////////////////////////////////////////////

	// 位置情報プロバイダの有無とリスナー登録状態
	volatile boolean hasLocationProviderGPS = false;
	volatile boolean hasLocationProviderNetwork = false;
	volatile boolean hasLocationProviderPassive = false;
	/**
	 * These flags are written by runnables on the handler thread and read by the worker's wait
	 * loop to choose the progress text, hence volatile.
	 */
	volatile boolean isRegistedGPSSatelliteStatus = false;
	volatile boolean isRegistedLocationListenerGPS = false;
	volatile boolean isRegistedLocationListenerNetwork = false;
	volatile boolean isRegistedLocationListenerPassive = false;

	/** GPS Satellite State callback */
	GpsStatus.Listener satellite_listener = new GpsStatus.Listener() {
		// Recounts all reported satellites on each status event and keeps the strongest
		// signal-to-noise ratio, cut to an int; SNRs 12.5, 30.9 and 0 give count 3 and snr 30.
		public void onGpsStatusChanged(int event) {
			// Other GPS events leave the count and strength unchanged.
			if (event != GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
				return;
			}
			final LocationManager lm = LocationChecker.this.lm;
			// AreaAuth_end clears lm, so an event arriving after the end is ignored.
			if (lm == null)
				return;
			if (ActivityCompat.checkSelfPermission(env.context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				return;
			}
			GpsStatus status = lm.getGpsStatus(null);
			int satellite_ = 0;
			float max_snr_ = 0;
			for (GpsSatellite satellite : status.getSatellites()) {
				satellite_++;
				float snr_ = satellite.getSnr();
				if (max_snr_ < snr_) {
					max_snr_ = snr_;
				}
			}
			satellite_count = satellite_;
			satellite_snr = (int) max_snr_;
		}
	};

	/**
	 * Written by the satellite listener, read by the wait loop for progress text, and reset when
	 * GPS registration succeeds.
	 */
	volatile int satellite_count;
	volatile int satellite_snr;

	/** 位置情報の受け渡しキュー */
	LinkedBlockingQueue<LocationLike> queue = null;

	/** 認証時に付与する追加ヘッダ(名前と値の並び) */
	ArrayList<String> extra_header;

	/** 位置情報取得のコールバック */
	final LocationListener location_listener = new LocationListener() {
		// Hands each fix to the worker through the queue, which is unbounded, so put does not
		// block; any error, such as queue still being null, is only logged.
		public void onLocationChanged(Location location) {
			try {
				queue.put(new LocationLike(location));
			} catch (Throwable e) {
				log.e("onLocationChanged:" + e.getMessage());
			}
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/** モック位置情報の検出フラグ */
	boolean mock_detected = false;

	/** Docomoキャリア用の位置情報取得 */
	final CellLocationDocomo docomo_location_checker = new CellLocationDocomo();

	/**
	 * First pushes the provider's last known fix into the queue so a cached fix can be used at
	 * once, then asks for updates every 1000 ms with no minimum distance; returns false only when
	 * requesting updates fails.
	 */
	boolean registLocationListener(String provider) {
		log.d("registLocationListener %s", provider);
		try {
			if (ActivityCompat.checkSelfPermission(env.context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.checkSelfPermission(env.context, android.Manifest.permission.ACCESS_COARSE_LOCATION);
			}
			Location last_location = lm.getLastKnownLocation(provider);
			if (last_location != null) {
				log.d("last known location in provider " + provider);
				location_listener.onLocationChanged(last_location);
			}
		} catch (Throwable e) {
			log.e("getLastKnownLocation failed. " + e.getMessage());
		}
		try {
			lm.requestLocationUpdates(provider, 1000, 0, location_listener);
		} catch (Throwable e) {
			log.e("requestLocationUpdates failed." + e.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * One listener object serves every provider, so a single removeUpdates unregisters GPS,
	 * network and passive together.
	 */
	void removeLocationListener() {
		try {
			lm.removeUpdates(location_listener);
		} catch (Throwable e) {
			log.e("removeLocationListener:" + e.getMessage());
		}
	}

	/**
	 * 位置情報を取得するプロバイダが有効か無効かを判断します。
	 *
	 * @param lm
	 * @param provider
	 * @return
	 */
	static boolean checkServiceEnabled(LocationManager lm, String provider) {
		// Any failure, including a security error, counts as disabled.
		try {
			return lm.isProviderEnabled(provider);
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * モック位置情報の利用状態を調べます。
	 * @return
	 */
	boolean checkMockProvider() {
		// Probes run only outside developer mode and below API 23; otherwise the method only
		// reports the flag as it stands.
		if (SolvolorMeta1.DEVELOPER_MODE == false && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			String mock_location = Settings.Secure.getString(env.context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
			// Any non-empty value other than "0" counts as mock locations being allowed.
			if (!TextUtils.isEmpty(mock_location) && !"0".equals(mock_location)) {
				log.e("Settings.Secure.mock_location = %s", mock_location);
				mock_detected = true;
			}
			final String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };
			// For each of the three providers, both a successful setTestProviderEnabled and an
			// IllegalArgumentException count as detection; only a SecurityException counts as no
			// mock provider.
			for (int i = 0; i < 3; i++) {
				String provider = providers[i];
				try {
					lm.setTestProviderEnabled(provider, false);
					log.e("setTestProviderEnabled() did'nt raise exception. seems mock provider is registered.");
					mock_detected = true;
				} catch (SecurityException e) {
					// NA: mock provider is not activated.
				} catch (IllegalArgumentException e) {
					log.e("setTestProviderEnabled() raises IllegalArgumentException. seems mock provider is not registered.");
					mock_detected = true;
				}
			}
		}
		// mock_detected is only ever set to true, so once detected, every later call on this
		// instance returns true.
		return mock_detected;
	}


	// AreaAuthSteps //////////////////////////////////////////////////////////

	public AreaAuthError AreaAuth_start(boolean bFirst) {
		if (bFirst) {
			resetAreaAuthState();
		}

		try {
			// A fresh queue for each start drops fixes left over from an earlier attempt.
			queue = new LinkedBlockingQueue<LocationLike>();
		} catch (Throwable e) {
			e.printStackTrace();
			return AreaAuthError.MemoryError;
		}

		// Mock detection here fails the start before any listener is registered.
		try {
			cm = (ConnectivityManager) env.context.getSystemService(Context.CONNECTIVITY_SERVICE);
			lm = (LocationManager) env.context.getSystemService(Context.LOCATION_SERVICE);
			if (checkMockProvider() == true) {
				log.e("!!mock_location detected.");
				return AreaAuthError.MockLocation;
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return AreaAuthError.Resource;
		}
		return AreaAuthError.NoError;
	}

	public void AreaAuth_end() {
		// Each removal is guarded on its own, so a failure in one, such as lm already being null,
		// does not skip the other.
		try { lm.removeGpsStatusListener(satellite_listener);	} catch (Throwable e) {}
		try { removeLocationListener();	} catch (Throwable e) {}

		try {
			// A null lm makes later satellite events return early.
			lm = null;
			cm = null;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns NoError with extra_header set, or an error code; any unexpected exception ends in
	 * BadInfo.
	 */
	public AreaAuthError AreaAuth_step(AreaAuthEnv aa_env) {
		final ArrayList<String> header = new ArrayList<>();
		final ExtraLocationCallback extra_location_callback = getExtraLocationCallback();
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				final ArrayList<String> permission_missing = new ArrayList<>();
				for (final String p : permission_list) {
					// FINE_LOCATIONが拒否されている場合はCOARSE_LOCATIONのみで続行する
					if (p.equals("android.permission.ACCESS_FINE_LOCATION") && PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission( env.context, p))
						continue;
					if (ContextCompat.checkSelfPermission(env.context, p) != PackageManager.PERMISSION_GRANTED) {
						log.d("checkSelfPermission: %s", p);
						permission_missing.add(p);
					}
				}
				// On API 23 and above, any missing permission ends the step before the network
				// check.
				if (!permission_missing.isEmpty()) {
					return AreaAuthError.MissingPermission;
				}
			}
			// 最初にネットワーク接続の保有を確認します。
			aa_env.setProgress("ネットワーク接続を確認中…");
			// 新しいラジコのネットワークの仕様
			boolean has_mobile = false;
			{
				final StringBuilder sb = new StringBuilder();
				ArrayList<NetworkInfo> all_info = new ArrayList<NetworkInfo>();

				// Both branches fill the same list, so the classification below works the same on
				// every API level.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					for (Network n : cm.getAllNetworks()) {
						// X-Solvolor-Connection に含める情報
						NetworkInfo info = cm.getNetworkInfo(n);
						if (info != null)
							all_info.add(info);
					}
				} else {
					// APIレベルが低い場合。
					for (NetworkInfo n : cm.getAllNetworkInfo()) {
						// X-Solvolor-Connection に含める情報
						if (n != null)
							all_info.add(n);
					}
				}

				// 接続中のネットワークの種別を収集し、モバイル回線とそれ以外に分類する。
				boolean has_network = false;
				for (NetworkInfo info : all_info) {
					if (info == null)
						continue;
					// Connected type names are joined lowercase with commas, for example
					// "mobile,wifi". has_mobile marks a mobile type and has_network any other type.
					if (info.isConnected() == true) {
						final String typename = info.getTypeName().toLowerCase(Locale.ROOT);
						if (sb.length() > 0)
							sb.append(',');
						sb.append(typename);

						switch (info.getType()) {
						case ConnectivityManager.TYPE_MOBILE:
						case ConnectivityManager.TYPE_MOBILE_DUN:
						case ConnectivityManager.TYPE_MOBILE_HIPRI:
						case ConnectivityManager.TYPE_MOBILE_MMS:
							has_mobile = true;
							break;
						default:
							has_network = true;
						}
						log.d("type=%d,%s state=%s avail=%s connected=%s CoC=%s",
								info.getType(),
								typename,
								info.getState(),
								info.isAvailable(),
								info.isConnected(),
								info.isConnectedOrConnecting());
					}
				}
				// Names and values alternate in header, so each pair of adds must stay together;
				// this pair is added even when the string is empty.
				header.add("X-Solvolor-Connection");
				header.add(sb.toString());
				if ((has_mobile == false) && (has_network == false)) {
					log.e("!!missing network connection!!");
					// ネットワーク接続がない場合は後続処理ができない
					// 場合は最初にエラーを発行して終了する。
					return AreaAuthError.MissingConnection;
				}
			}

			final AtomicBoolean bCancelCheck = aa_env.getCancelChecker();
			auth_thread.set(null);
			// Free-location mode applies only in developer builds with no extra provider set; the
			// worker then checks once a second for cancellation or a chosen area.
			if (extra_location_callback == null && SolvolorMeta1.DEVELOPER_MODE && callback.isFreeLocationMode()) {
				auth_thread.set(aa_env.getWorkerThread());
				aa_env.setProgress(AREAAUTH_PROGRESS_SELECT);
				for (;;) {
					// 地域選択完了まで待つ
					if (bCancelCheck.get()) {
						log.d("freeloc area selection cancelled.");
						auth_thread.set(null);
						return AreaAuthError.ModuleCancelled;
					}
					// Read once into a local so the value tested is the value sent.
					final String selected_location = this.selected_location;
					if (selected_location != null) {
						header.add("X-Solvolor-Location");
						header.add(selected_location);

						this.extra_header = header;
						auth_thread.set(null);
						return AreaAuthError.NoError;
					}
					// An AreaSelect command calls notifyEx on this thread after it stores the
					// area.
					aa_env.getWorkerThread().waitEx(1000);
				}
			}

			// Passive alone does not count; GPS or network must be enabled unless an extra
			// provider is set.
			hasLocationProviderGPS = checkServiceEnabled(lm, LocationManager.GPS_PROVIDER);
			hasLocationProviderNetwork = checkServiceEnabled(lm, LocationManager.NETWORK_PROVIDER);
			hasLocationProviderPassive = checkServiceEnabled(lm, LocationManager.PASSIVE_PROVIDER);
			// Reset on each step, since only the runnables posted below set them again.
			isRegistedGPSSatelliteStatus = false;
			isRegistedLocationListenerGPS = false;
			isRegistedLocationListenerNetwork = false;
			isRegistedLocationListenerPassive = false;
			final boolean hasLocationProvider = hasLocationProviderGPS | hasLocationProviderNetwork;
			if (extra_location_callback == null && hasLocationProvider == false) {
				log.d("missing location source. gps,network,docomo.");
				return AreaAuthError.MissingLocationProvider;
			}
			if (checkMockProvider() == true) {
				log.e("!!mock_location detected.");
				return AreaAuthError.MockLocation;
			}
			log.d("hasLocationProvider GPS=%s,Network=%s,Passive=%s", hasLocationProviderGPS, hasLocationProviderNetwork, hasLocationProviderPassive);

			if (!bCancelCheck.get())
				aa_env.setProgress("位置情報を取得します…");

			ArrayList<LocationLike> location_list = new ArrayList<>();

			// Deadline example: starting at T with a mobile connection gives T+120000 ms,
			// otherwise T+6000 ms.
			final long current_time_ms = System.currentTimeMillis();
			long end_time_ms = current_time_ms;
			// モバイル回線がある場合は長めに待つ
			end_time_ms += has_mobile ? LOCATION_TIMEOUT_3G : LOCATION_TIMEOUT_WIFI;

			// Must be true before posting, because each runnable checks it on the handler thread
			// before registering.
			bAreaAuthProgress = true;
			// requestLocationUpdates without a Looper delivers on the calling thread's Looper, so
			// registering from the handler's thread sends callbacks there and not to the waiting
			// worker.
			if (hasLocationProviderGPS) {
				env.handler.post(new Runnable() {
					public void run() {
						AreaAuth_step_gps_init_main();
					}
				});
			}

			if (hasLocationProviderNetwork) {
				env.handler.post(new Runnable() {
					public void run() {
						if (bAreaAuthProgress == false)
							return;
						try {
							isRegistedLocationListenerNetwork = registLocationListener(LocationManager.NETWORK_PROVIDER);
						} catch (Throwable e) {
							log.e(e.getMessage());
							isRegistedLocationListenerNetwork = false;
						}
					}
				});
			}

			if (hasLocationProviderPassive) {
				env.handler.post(new Runnable() {
					public void run() {
						if (bAreaAuthProgress == false)
							return;
						try {
							isRegistedLocationListenerPassive = registLocationListener(LocationManager.PASSIVE_PROVIDER);
						} catch (Throwable e) {
							log.e(e.getMessage());
							isRegistedLocationListenerPassive = false;
						}
					}
				});
			}

			{
				log.i("(waiting location update.");
				AtomicBoolean bMockDetected = new AtomicBoolean(false);
		// Each pass takes one queued fix, or asks the extra provider when the queue is empty, and
		// collects valid fixes until the deadline, cancellation or a mock signal.
		loc_loop:
				while (bCancelCheck.get() == false) {
					final long current_time = System.currentTimeMillis();
					LocationLike l;
					try {
						l = queue.poll();
					} catch (Throwable e) {
						e.printStackTrace();
						return AreaAuthError.MemoryError;
					}
					// A valid fix from the extra provider ends the loop at once; an invalid one is
					// dropped so the empty-queue path runs.
					if (l == null && extra_location_callback != null) {
						// コールバックが存在する場合。
						l = extra_location_callback.getLocation();
						if (l != null) {
							if (isValidLocation(l, current_time, aa_env.getLastSuccess())) {
								log.d("get location from extra_location_callback");
								location_list.add(l);
								break;
							}
							l = null;
						}
					}

					if (l == null) {
						// A fix collected at 100 ms still lets the loop wait until 500 ms for more
						// queued fixes.
						if (location_list.size() > 0 && current_time - current_time_ms >= LOCATION_TIMEOUT_MIN)
							break loc_loop;	// すでに一通り取得済みの場合。
						if (bCancelCheck.get()) {
							break loc_loop;
						}
						if (isRegistedGPSSatelliteStatus == true) {
							aa_env.setProgress(
									String.format("GPS衛星数%s(強度%s)"
										, satellite_count
										, satellite_snr));
						} else if (isRegistedLocationListenerGPS != false) {
							aa_env.setProgress("GPS衛星数(不明)");
						} else {
							aa_env.setProgress("ネットワーク位置情報の確認中…");
						}

						// This exit sets no local flag; the check after selection then returns
						// MockLocation, unless the mobile-connection check fails first.
						if (checkMockProvider() == true) {
							break;
						}

						// 取得できない間は最大1秒待って再試行する。
						long ms = end_time_ms - System.currentTimeMillis();
						// Sleeps for the remaining time, at most 1000 ms: with 2500 ms left it
						// waits 1000, with 400 left it waits 400.
						if (ms > 0) {
							if (debug) {
								log.v("waiting location. remain=" + ms / 1000);
							}
							aa_env.getWorkerThread().waitEx(
									(ms > 1000) ? 1000 : ms);
							continue loc_loop;
						}
						// The deadline has passed with the queue empty.
						break loc_loop;
					}
					// Stale, too old relative to the last success, or inaccurate fixes, cached
					// ones included, are skipped and the loop polls again.
					if (!isValidLocation(l, current_time, aa_env.getLastSuccess())) {
						continue;
					}
					// Outside developer mode a mock fix stops the loop; it fails the step only
					// when nothing valid was collected before it.
					if (SolvolorMeta1.DEVELOPER_MODE == false && l.isFromMockProvider() == true) {
						log.e("isFromMockProvider detected.");
						bMockDetected.compareAndSet(false, true);
						break;
					}
					// 候補に追加します。
					location_list.add(l);
				}// loc_loop
				docomo_location_checker.cancel();
				log.i(")waiting location update");
				bAreaAuthProgress = false;

				if (bMockDetected.get() == true) {
					if (location_list.isEmpty() == true) {
						return AreaAuthError.MockLocation;
					}
				}
			}
			LocationLike final_loc = null;
			// Sorts by ascending accuracy value, with a missing accuracy as Float.MAX_VALUE, so
			// index 0 has the smallest; values 50, 20 and 1200 pick 20.
			if (!location_list.isEmpty()) {
				// Pick up the fix value.
				Collections.sort(location_list, new Comparator<LocationLike>() {
					public int compare(LocationLike lhs, LocationLike rhs) {
						final float lh_acc = lhs.hasAccuracy() ? lhs.getAccuracy() : Float.MAX_VALUE;
						final float rh_acc = rhs.hasAccuracy() ? rhs.getAccuracy() : Float.MAX_VALUE;
						final float diff = lh_acc - rh_acc;
						if (diff < 0)
							return -1; // accueracyが高い（数字が小さい）順にソート
						if (diff > 0)
							return 1;
						return 0;
					}
				});
				final_loc = location_list.get(0);

				log.w("[acc=%.2f old=%.2fh %s] selected."
						, final_loc.getAccuracy()
						, (System.currentTimeMillis() - final_loc.getTime()) / (1000.f * 60 * 60)
						, final_loc.getProvider());

				header.add("X-Solvolor-Location");
				// Each coordinate prints with six decimals via %f, for example
				// "12.500000,34.250000,network".
				header.add(String.format(Locale.JAPAN, "%f,%f,%s"
						, final_loc.getLatitude()
						, final_loc.getLongitude()
						, final_loc.getProvider()));
			}
			// A fix is required only when a mobile network is connected; otherwise the step can
			// succeed with just the connection header.
			if (has_mobile) {
				if (final_loc == null) {
					log.e("cannot use IP-location, missing wireless network.");
					return AreaAuthError.MissingWirelessNetwork;
				}
			}
			if (checkMockProvider() == true) {
				return AreaAuthError.MockLocation;
			}

			// Set only on success; failing paths leave the previous extra_header as it was.
			this.extra_header = header;
			return AreaAuthError.NoError;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return AreaAuthError.BadInfo;
	}

	/**
	 * Runs on the handler thread, and only while the step is waiting. The satellite listener is
	 * added only after the GPS listener has registered and fine permission is granted, and the
	 * counts are reset so progress text does not show an earlier step's values.
	 */
	void AreaAuth_step_gps_init_main() {
		if (bAreaAuthProgress == false)
			return;
		try {
			isRegistedLocationListenerGPS = registLocationListener(LocationManager.GPS_PROVIDER);
			if (isRegistedLocationListenerGPS) {
				try {
					satellite_count = 0;
					satellite_snr = 0;
					if (ActivityCompat.checkSelfPermission(env.context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
						return;
					}
					isRegistedGPSSatelliteStatus = lm.addGpsStatusListener(satellite_listener);
				} catch (Throwable e) {
					log.e(e.getMessage());
					isRegistedGPSSatelliteStatus = false;
				}
			}
		} catch (Throwable e) {
			log.e(e.getMessage());
			isRegistedLocationListenerGPS = false;
		}
	}




	// ////////////////////////////////////////////////////////////////////////

	/**
	 * API経由でMetaServiceに命令した場合はここにコールが入ります。
	 * AreaAuth途中の入力に対応可能です。
	 *
	 * @param command
	 * @param params
	 * @return
	 */
	public Bundle onReceiveMetaCommand(String command, Bundle params) {
		// Always returns an empty Bundle; only an AreaSelect command in developer builds, with
		// debug and free-location mode on, stores the area and wakes a waiting step.
		final Bundle res = new Bundle();

		// ---------------------------------------------------------------------
		// Location click.
		// ---------------------------------------------------------------------
		//
		if (SolvolorMeta1.DEVELOPER_MODE) {
			if (debug && callback.isFreeLocationMode()) {
				if ("AreaSelect".equals(command)) {
					selected_location = params.getString("location");
					log.d("selected_location=%s", selected_location);
					WorkerBase thread = auth_thread.get();
					if (thread != null) {
						thread.notifyEx();
					}
				}
			}
		}

		return res;
	}

	/** 現在有効な、位置情報取得機能が存在するかどうかを返します */
	public static boolean isProviderEnabled(Context context) {
		// Uses the same rule as the step, GPS or network with passive ignored; any failure reports
		// false.
		try {
			final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			final boolean hasLocationProviderGPS = checkServiceEnabled(lm, LocationManager.GPS_PROVIDER);
			final boolean hasLocationProviderNetwork = checkServiceEnabled(lm, LocationManager.NETWORK_PROVIDER);
			return hasLocationProviderGPS | hasLocationProviderNetwork;
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 位置情報の設定画面を開く。開けない場合はセキュリティ設定を開く。
	 *
	 * @param context
	 */
	public static void openLocationSetting(Context context) {
		// If both screens fail to start, the errors are only printed and nothing is thrown.
		try {
			final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			context.startActivity(intent);
		} catch (Throwable e) {
			e.printStackTrace();
			try {
				final Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
				context.startActivity(intent);
			} catch (Throwable e2) {
				e2.printStackTrace();
			}
		}
	}

}
