/*
 * Runs region detection for the app. The UI thread calls start, which resets the shared
 * AreaAuthResult and launches an AuthWorker thread. The worker fetches service config and campaign
 * data, then runs auth1, the module step and auth2, settles the local area (waiting for the user
 * when there are several candidates), and downloads station and region lists; each stage is
 * written into result under its lock. The worker then posts proc_end, which clears the running
 * flag, calls the module's end hook, reports onComplete unless the run is a silent restart, and
 * reposts proc_timer. proc_timer starts the next run once result's scheduled time has passed.
 */
package jp.solvolor.LibClient;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import jp.solvolor.LibBase.AreaAuthEnv;
import jp.solvolor.LibBase.AreaAuthError;
import jp.solvolor.LibBase.AreaAuthResult;
import jp.solvolor.LibBase.LoginAPIResponse;
import jp.solvolor.LibBase.OIDCToken;
import jp.solvolor.LibBase.SolvolorArea;
import jp.solvolor.LibBase.SolvolorCampaign;
import jp.solvolor.LibBase.SolvolorMeta;
import jp.solvolor.LibBase.SolvolorRegion;
import jp.solvolor.LibBase.SolvolorServiceConfig;
import jp.solvolor.LibBase.SolvolorServiceConfigManager;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.RkBase64;
import jp.solvolor.LibUtil.TextUtil;
import jp.solvolor.LibUtil.UIUtil;
import jp.solvolor.LibUtil.WorkerBase;

//
// 地域判定処理。アプリ設定の取得、auth1/auth2、放送局一覧・地域一覧の取得を行う
//
// * UIスレッド:
//   * AreaAuth のコンストラクタと start/cancel/onUIActivated/onUIDeactivated/dispose を呼ぶスレッド。
//   * onProgress/onComplete の呼び出し
//
// * ワーカースレッド:
//   * AuthWorkerクラスの中身（＝地域判定の処理）
//


public class AreaAuth {
	/**
	 * Shared log category; addLog writes every entry here as well as to the per-run auth_log
	 * buffer.
	 */
	static final LogCategory	log=new LogCategory("AreaAuth");
	
	static final boolean	DEBUG = false;
	/**
	 * Stays true until the worker first sends its launch events. It then drives launch_type from
	 * "0" to "1".
	 */
	private boolean			isFirstBoot = true;
	/**
	 * do_job compares this with elapsedRealtime since the worker began waiting. With no connection
	 * for over 60000 ms, at 666 ms per poll (about 90 polls), the job fails with
	 * AreaAuthError.Network.
	 */
	static final long CONNECTION_CHECK_TIMEOUT = 60 * 1000; // ネットワーク未接続が続いたときに処理を終了するまでの時間 (msec)


	// エリア判定イベント
	public interface Callback {
		// 進捗状況が更新された時にコールされる
		void onProgress(AreaAuthResult result);

		// 地域判定の終了時にコールされる
		void onComplete(AreaAuthResult result, boolean area_id_changed, boolean not_silent);
		
		// アプリ起動状態を返す
		boolean isAppActivated();

		/**
		 * Both are read once, in the AuthWorker constructor. The login supplies the area-free flag
		 * and the subject, and a non-empty access token adds a Bearer header to auth2.
		 */
		LoginAPIResponse getLoginAPIResponse();
		OIDCToken getOidcToken();
	}
	/**
	 * Set to null by dispose. start checks for null before it creates a worker, because the
	 * AuthWorker constructor calls it directly.
	 */
	Callback					callback;
	private SolvolorServiceConfigManager serviceConfigManager;

	/**
	 * Shared between the UI thread and the worker. Blocks that read or write several of its fields
	 * lock on this object.
	 */
	public final AreaAuthResult 		result;

	/**
	 * Cleared at each start and appended from both threads, so every access locks on the builder
	 * itself.
	 */
	final StringBuilder 		auth_log=new StringBuilder();

	Context		context;
	Handler		handler;		// メインスレッドへのポストで使う
	SolvolorMeta	app_meta;

	/**
	 * Gates the launch events together with isFirstBoot. The worker sets it when an area switch
	 * changes the station list, and setReboot lets the owner change it.
	 */
	private boolean	isReboot;

	/**
	 * Returns a snapshot of the current run's log, taken under the buffer lock.
	 */
	public String getLog() {
		synchronized (auth_log) {
			return auth_log.toString();
		}
	}

	/**
	 * Separates entries with a newline, with none before the first entry. The same format and
	 * arguments also go to the category log.
	 */
	void addLog(String format, Object... args) {
		synchronized (auth_log) {
			if(auth_log.length()>0)
				auth_log.append("\n");
			auth_log.append(String.format(format, args));
		}

		log.d(format, args);
	}

	/**
	 * Only codes other than 200 and 304 are logged, as two entries: the URL and the response code.
	 */
	void logResponseHeader(String procname, HTTPClient htc, String url, String[] reqhead) {
		// 通信成功時はログを出さない
		if (htc.rcode!=200&&htc.rcode!=304) {
			addLog("%s url=%s", procname, url);
			addLog("response: %s", htc.rcode);
		}
	}

	/**
	 * Only schedules the timer. proc_timer itself decides whether a run is due.
	 */
	public void onUIActivated() {
		handler.post(proc_timer);
	}

	/**
	 * Drops any pending timer and asks a running worker to stop without waiting. The worker still
	 * posts proc_end when it exits, and that reposts the timer.
	 */
	public void onUIDeactivated() {
		handler.removeCallbacks(proc_timer);
		cancel_async(AreaAuthError.CancelByUIDeactivated);
	}

	/**
	 * Cancels synchronously with will_restart true, so onComplete is not called. Nulling the
	 * callback afterwards makes any later start fail with CancelByDispose.
	 */
	public void dispose() {
		handler.removeCallbacks(proc_timer);
		cancel(AreaAuthError.CancelByDispose, true);
		callback=null;
	}


	/**
	 * Does nothing while a run is active. Otherwise it calls rewindTime under the result lock,
	 * then posts the timer so its checks run at once.
	 */
	public void updateAreaAuthNow() {
		synchronized (result) {
			if(is_runnning())
				return;
			result.rewindTime();
		}
		
		// タイマーを呼んでプロセスを再スタートさせる。
		handler.post(proc_timer);
	}

	/**
	 * Only takes effect when idle. onComplete is called with area_id_changed and not_silent both
	 * false, while this thread still holds the result lock.
	 */
	public void forceError(AreaAuthError re) {
		synchronized (result) {
			if (!is_runnning()) {
				result.setState_Error(re);
				if (callback != null) callback.onComplete(result,false, false);
			}
		}
	}

	public AreaAuth(Context ctx, Handler h, SolvolorMeta app, Callback evt, AreaAuthResult r, boolean isReboot, SolvolorServiceConfigManager serviceConfigManager) {
		context = ctx;
		handler = h;
		callback = evt;
		app_meta = app;
		connection_manager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		this.serviceConfigManager = serviceConfigManager;
		if(r!=null)
			result=r;
		else
			result = new AreaAuthResult();
		this.isReboot = isReboot;
	}

	/**
	 * Checks, in order: app active, not running, an area already known, scheduled time reached,
	 * network connected. Only then does it start(false). For example, a next time 5 minutes ahead
	 * reposts the timer after 300000 ms.
	 */
	final Runnable proc_timer=new Runnable() {
		@Override
		public void run() {
			// Removing pending copies first keeps at most one timer queued, whatever path posted
			// this one.
			handler.removeCallbacks(proc_timer);

			if (callback != null && callback.isAppActivated()) {
				if (is_runnning()) {
					log.d("proc_timer: AreaAuth is running..");
					return;
				}
				if (result.getLocalArea()==null) {
					// エリアが取れていない場合は自動では開始しない
					log.d("proc_timer: AreaAuth has no area. dont start auto..");

					// 1日後に再チェックする
					handler.postDelayed(proc_timer, 24 * 60 * 60 * 1000);
					return;
				}

				long cur_time = System.currentTimeMillis();
				long target_time = result.getNextTime();
				long diff = target_time - cur_time;

				if (diff > 0) {
					// まだ早い
					log.d("proc_idle: next AreaAuth is %.2f minute later", (float) (diff) / (60 * 1000));
					handler.postDelayed(proc_timer, diff);
					return;
				}

				NetworkInfo ni = connection_manager.getActiveNetworkInfo();
				if (ni == null || !ni.isConnected()) {
					// ネット接続していないので後にする
					log.d("proc_timer: Network is not connected. dont start now..");
					// Without a connection the timer polls again every 2000 ms rather than
					// starting a run that would only wait.
					handler.postDelayed(proc_timer, 2000);
					return;
				}
				start(false);
			} else {
				log.d("proc_timer: UI is not Activated.");
			}

		}

	};

	/**
	 * Backed by bRunning. start sets it before the thread starts, and only proc_end clears it.
	 */
	public boolean is_runnning() {
		return bRunning.get();
	}

	/**
	 * Marks the result cancelled (logging only when setState_Cancel returns true) and stops the
	 * worker without blocking the caller. Completion still arrives through the proc_end that the
	 * worker posts.
	 */
	public void cancel_async(AreaAuthError re) {
		if(!is_runnning())
			return;

		if(result.setState_Cancel(re))
			addLog("cancel request(async). reason=%s %s",re,app_meta.getText(re.getStringId(context)));

		if(worker!=null)
			worker.joinASync(log, "AuthWorker");
	}

	// 認証処理のキャンセル。スレッドの終了を待ってから終了処理を行う
	public void cancel(AreaAuthError re, boolean will_restart) {
		// The worker is joined before proc_end runs here, so the post the worker made on exit
		// already exists. proc_end's removeCallbacks drops that post, so end processing does not
		// run twice.
		if(!is_runnning())
			return;

		if(result.setState_Cancel(re))
			addLog("cancel request(sync). reason=%s %s",re,app_meta.getText(re.getStringId(context)));

		if(worker!=null)
			worker.joinLoop(log,"AuthWorker");

		// Held only while this direct proc_end call runs. When true, proc_end skips onComplete.
		bWillRestart.set(will_restart);

		proc_end.run();

		bWillRestart.set(false);
	}


	/**
	 * bRunning guards one run at a time. bAreaIDChanged is set when auth2 moves to another area
	 * with the same station list, passed to onComplete, then cleared.
	 */
	AtomicBoolean	bRunning=new AtomicBoolean(false);
	AtomicBoolean	bAreaIDChanged=new AtomicBoolean(false);
	/**
	 * Most recent worker. Each start replaces it, and selectArea uses it to wake the waiting
	 * thread.
	 */
	AuthWorker	worker;

	// ワーカースレッド処理の全部。sleepを含む
	class AuthWorker extends WorkerBase implements AreaAuthEnv {
		/**
		 * Passed to the HTTPClient and checked by do_job between steps and after each wait.
		 */
		final AtomicBoolean	bCancelled=new AtomicBoolean(false);
		final HTTPClient client;

		/**
		 * Download cache for the station and region list files.
		 */
		final File cache_dir=context.getFileStreamPath("areaauth-cache");
		final LoginAPIResponse login;
		final OIDCToken oidcToken;
		
		/**
		 * Copied from result at the start of do_job and exposed through getLastSuccess to the
		 * module steps that receive this worker as their AreaAuthEnv.
		 */
		long last_success;


		AuthWorker() {
			client=new HTTPClient(10000, 10, "AuthWorker", bCancelled);
			login = callback.getLoginAPIResponse();
			oidcToken = callback.getOidcToken();
		}
		
		/**
		 * The flag is set before the wakeups, so a thread woken from waitEx or interrupted already
		 * sees the cancellation when it checks.
		 */
		public void cancel() {
			// 下位の処理をキャンセルするフラグ
			bCancelled.set(true);
			// HTTPClientをキャンセル
			client.cancel();
			// 待機中のスレッドを起こす
			notifyEx();
			// スレッドに割り込む
			interrupt();
		}

		/**
		 * Environment methods for app_meta steps (checkUpdate, AreaAuth_step, prepareStationLogo,
		 * prepareCampaignImage), which get this worker as a parameter.
		 */
		public void setProgress(String txt) {
			setAuthProgress(txt);
		}

		public AtomicBoolean getCancelChecker() {
			return bCancelled;
		}

		public HTTPClient getHTTPClient() {
			return client;
		}
		
		public long getLastSuccess() {
			return last_success;
		}

		/**
		 * Catching every Throwable means proc_end is posted even after an exception. result then
		 * keeps whatever state was last set.
		 */
		public void run() {
			log.d("AreaAuth do_job start.");
			try {
				do_job();
			}
			catch(Throwable ex) {
				ex.printStackTrace();
			}
			log.d("AreaAuth do_job end.");
			handler.post(proc_end);
		}
		
		/**
		 * Values already stored in result are copied under its lock, and each non-null one skips
		 * its fetch below. A run that starts with a stored auth token, for instance, skips auth1
		 * and goes straight to the module step.
		 */
		void do_job() {
			// 認証トークン
			String auth_token;
			// ローカルエリア
			SolvolorArea local_area;
			// ローカルエリアのオプション局
			HashMap<String,String> sub_stations;
			// 全地域の放送局一覧
			HashMap<String,SolvolorStation.List> station_list_map;
			// 全放送局一覧
			SolvolorStation.List all_station_list;
			// 全地域一覧
			SolvolorRegion.List region_list;
			// アプリ設定情報
			SolvolorServiceConfig app_config;
			// アプリ情報更新チェックをスキップするフラグ
			boolean skip_appupdate;
			// アプリキャンペーン情報
			SolvolorCampaign.Map campaign_map;

			synchronized(result) {
				if(bCancelled.get())
					return;

				this.last_success=result.getLastSuccess();
				
				auth_token=result.getAuthToken();
				local_area=result.getLocalArea();
				sub_stations=result.getSubStations();
				station_list_map=result.getStationListMap();
				all_station_list=result.getAllStationList();
				region_list = result.getRegionList();
				app_config = result.getConfig();
				skip_appupdate = result.isUpdateSkipped();
				campaign_map=result.getCampaign();
			}
			
			setAuthProgress("通信状態の確認中…");

			// ネットワーク接続待ちの開始時刻
			long start_time = SystemClock.elapsedRealtime();

			// 外から止められるまでループ
			while(!bCancelled.get()) {
				NetworkInfo ni = connection_manager.getActiveNetworkInfo();
				if(ni==null)
				{
					// 何のコネクションも無いとき
					log.d("getActiveNetworkInfo returns null");
				}
				else if(!ni.isConnected())
				{
					// なんらかのコネクションはあるけどネットがつながってない 
					log.d("getActiveNetworkInfo().isConnected() == false. type=%s",ni.getTypeName());

				}
				else
				{
					// ネットワーク接続できたとき。
					log.d("network connection detected. type=%s",ni.getTypeName());

					// -1 marks the key parameters as unset until auth1 supplies them. retry counts
					// auth2 4xx responses across passes.
					int key_length=-1,key_offset=-1,retry=0;

					// キャンペーン情報、auth1、auth2 のレスポンスボディで共用する
					byte[] resp_body=null;

					// Absolute wall-clock deadline in ms before auth2 may be sent. 0 means no
					// wait.
					long	auth_wait_value=0;

					// Null until the module step succeeds. It is then kept for every later auth2
					// attempt.
					ArrayList<String> header_to_api = null;
					// 最後に送ったリクエストヘッダ
					String[] request_header = null;
					// auth2 で返された X-Solvolor-SubStation ヘッダ
					String sub_station_header = null;

					// Each pass performs the first step still missing: config, then campaign, then
					// the auth1 token, then the module headers, then auth2. continue repeats a
					// step after a wait, and break leaves for area selection and the list
					// downloads.
					for(;;) {
						if(bCancelled.get())
							return;

						if (app_config == null) {
							// アプリ設定情報取得
							setAuthProgress("アプリ設定の取得中…");
							// A null config fails the job at once, before campaign data or auth
							// are tried.
							app_config = serviceConfigManager.getConfig();
							if (app_config == null) {
								// 取得できなかった
								setAuthFail(AreaAuthError.ConfigNetworkError);
								return;
							}
							
							setAuthProgress("アプリ設定の照合中");
							// The update check runs at most once per run. skip_appupdate is stored
							// with the area, so it also suppresses the check in later runs that
							// reuse it.
							if (!skip_appupdate) {
								// アプリアップデート処理
								AreaAuthError update_rc = app_meta.checkUpdate(this,app_config);
								addLog("checkUpdate rc=%s",update_rc);
								if (update_rc != AreaAuthError.NoError && !bCancelled.get()) {
									setAuthFail(update_rc);
									return;
								}
								skip_appupdate = true;
							}
						}
						
						// キャンペーン情報の取得
						// 既に取得済みの場合はスキップ
						if (campaign_map == null) {
							// Attempted only while resp_body is null. Because the same variable
							// later holds the auth1 and auth2 bodies, retries stop once any body
							// has been received. A failed or non-parsable fetch leaves
							// campaign_map null without failing the job.
							if (resp_body == null) {
								String campaign_url = serviceConfigManager.getConfigUrl();
								resp_body=client.getHTTP(campaign_url);
								if (client.rcode < 400 && resp_body != null) {
									campaign_map = SolvolorCampaign.parse(resp_body);
								}
							}
						}
						
						if (auth_token == null) {
							//== auth1
							setAuthProgress("アプリ認証中…");

							String url = app_meta.getURL(SolvolorMeta.URL_AUTH1);
							String[] header_to_app = new String[]{
									"X-Solvolor-App", app_meta.getAppID(),
									"X-Solvolor-App-Version", app_meta.getAppVersion(),
									"X-Solvolor-User", app_meta.getInstallID(),
									"X-Solvolor-Device", app_meta.getDeviceName(),
							};
							request_header = header_to_app;

							// Lets error responses return their body for the checks below.
							// Resetting afterwards keeps later downloads from inheriting the
							// setting or the auth headers.
							client.allow_error=true;
							client.extra_header=header_to_app;
							resp_body=client.getHTTP(url);
							client.extra_header=null;
							client.allow_error=false;

							logResponseHeader("auth1",client,url,header_to_app);

							// 303 is treated like a 4xx rejection. The body text is preferred as
							// the error message, and the x-solvolor-errmsg header is used only when
							// there is no body.
							if ((client.rcode >= 400 && client.rcode < 500) || client.rcode == 303) {
								if (resp_body != null) {
									String errtext = TextUtil.decodeUTF8(resp_body);
									addLog("auth1 error %d (body)%s", client.rcode, errtext);
									result.setAuth1Error(errtext);
								} else {
									String v2 = client.getHeaderString("x-solvolor-errmsg", null);
									if(v2 != null) {
										try {
											String errtext = Uri.decode(v2);
											if(errtext != null && errtext.length() > 0) {
												addLog("auth1 error %d (x-solvolor-errmsg)%s", client.rcode, errtext);
												result.setAuth1Error(errtext);
											}
										} catch (Throwable ex)
										{
										}
									}
								}
								setAuthFail(AreaAuthError.Auth1AuthError);
								return;
							} else if(client.rcode>=100&&client.rcode!=200) {
								//==sleepして再度auth1
								waitEx(3000);
								continue;
							} else if(resp_body!=null) {
								//==auth1ok

								synchronized(result) {
									// This break leaves the for loop, and the bCancelled check
									// after the loop then returns.
									if(bCancelled.get())
										break;

									// auth後に必要な情報の取り出し
									result.parseAuth1(client);

									// tetのタイプが取れなかったらログ出す
									if(!dnl(result.getTETType())) {
										addLog("auth1 not returns tet type!");
									}

									addLog("delay_app_ms : %s",result.getAppDelay());

									{
										// auth2 を送るまでの待ち時間
										int auth_wait=client.getHeaderInt("x-solvolor-authwait",0);
										if(auth_wait>0)
										{
											addLog("auth_wait : %s",auth_wait);
											// Authwait is given in seconds and gets one extra
											// second of margin. For example, with
											// x-solvolor-authwait 5 at time T, auth2 is not sent
											// before T+6000 ms.
											auth_wait_value=System.currentTimeMillis()+1000+auth_wait*1000L;
										}
										else
										{
											auth_wait_value=0;
										}
									}

									// PartialKey用パラメータをあらかじめ抜き取っておく。
									{
										// A missing offset header defaults to 0, so the partial
										// key is still requested from offset 0. A missing or zero
										// length fails the job.
										key_length=client.getHeaderInt("x-solvolor-keylength",0);
										key_offset=client.getHeaderInt("x-solvolor-keyoffset",0);

										addLog("key length=%s offset=%s",key_length,key_offset);

										if(key_length<=0) {
											// lengthがエラー
											setAuthFail(AreaAuthError.Auth1DataError);
											return;
										}
									}

									// auth_token取得
									{
										// The token is required; without it the next pass would
										// loop on auth1.
										auth_token=client.getHeaderString("x-solvolor-authtoken",null);
										if(auth_token==null||auth_token.length()<=0) {
											addLog("auth1 did not returns token!");
											setAuthFail(AreaAuthError.Auth1TokenError);
											return;
										}
									}
								}
							} else {
								// auth1 通信orサーバー障害
								setAuthFail(AreaAuthError.Auth1NetworkError);
								return;
							}

						} else if (header_to_api == null) {
							//== api auth
							setAuthProgress("認証情報モジュールを起動します");
							// Module failure is ignored when the run was cancelled meanwhile. The
							// null-header check below then decides.
							AreaAuthError al_rc = app_meta.AreaAuth_step(this);
							addLog("module_auth rc=%s",al_rc);
							if(al_rc != AreaAuthError.NoError && !bCancelled.get())
							{
								setAuthFail(al_rc);
								return;
							}

							header_to_api = app_meta.getAPIAuthHeader();
							if(header_to_api == null) {
								setAuthFail(AreaAuthError.AppHeaderMissing);
								return;
							}
						}
						else
						{
							// For example, 2500 ms before the deadline set by auth1, this waits
							// 2500 ms and re-enters the loop, which reaches this branch again with
							// nothing left to wait.
							long wait_left = auth_wait_value - (System.currentTimeMillis());
							if(wait_left>0) {
								//== auth_wait
								waitEx(wait_left);
								continue;
							}

							//== api auth2
							log.d("auth2");
							setAuthProgress("地域判定中…");
							{
								// Headers are flat name/value pairs, with the name at each even
								// index and the value after it.
								ArrayList<String> reqhead=new ArrayList<String>();
								Collections.addAll(reqhead,
										"X-Solvolor-App", app_meta.getAppID(),
										"X-Solvolor-App-Version", app_meta.getAppVersion(),
										"X-Solvolor-User", app_meta.getInstallID(),
										"X-Solvolor-Device", app_meta.getDeviceName(),
										"X-Solvolor-AuthToken", auth_token
										);
								// Bearer token
								if (oidcToken != null
										&& oidcToken.getAccessToken() != null
										&& !oidcToken.getAccessToken().isEmpty()
								) {
									reqhead.add("Authorization");
									reqhead.add("Bearer " + oidcToken.getAccessToken());
								}

								// With auth1's defaults of -1 this is skipped. A null key from the
								// module fails the job instead of sending auth2 without it.
								if (key_offset >= 0 && key_length > 0) {
									byte[] pkey = app_meta.getAPIPartialKey(key_offset, key_length);
									if (pkey == null) {
										setAuthFail(AreaAuthError.KeyError);
										return;
									} else {
										reqhead.add("X-Solvolor-PartialKey");
										reqhead.add(RkBase64.encodeBytes(pkey));
									}
								}

								// Module headers go last, after the fixed app headers and the
								// optional Bearer and partial-key headers.
								reqhead.addAll(header_to_api);

								String url = app_meta.getURL(SolvolorMeta.URL_AUTH2);

								String[] rh2a=reqhead.toArray(new String[reqhead.size()]);
								request_header = rh2a;

								client.allow_error = true;
								client.extra_header = rh2a;
								resp_body = client.getHTTP(url);
								client.extra_header = null;
								client.allow_error = false;

								logResponseHeader("auth2", client, url, rh2a);

								// A 4xx from auth2 clears the token so the next pass redoes auth1
								// after 2 s, at most 3 times (4 auth2 requests), then fails.
								// header_to_api is kept, so the module step does not run again.
								if(client.rcode >= 400 && client.rcode < 500) {
									if(++retry > 3) {
										setAuthFail(AreaAuthError.Auth2ResponseError);
										return;
									}
									waitEx(2000);
									// auth1 からやり直す
									auth_token = null;
									continue;
								} else if(client.rcode>=100&&client.rcode!=200) {
									// サーバー障害
									if(resp_body != null)
									{
										addLog("content: %s", TextUtil.decodeUTF8(resp_body));
									}
									setAuthFail(AreaAuthError.Auth2ResponseError);
									return;
								} else if(resp_body == null) {
									setAuthFail(AreaAuthError.Auth2NetworkError);
									return;
								}

								// An empty body or one starting with "OUT" means out of area.
								// Otherwise each CRLF line starting with "JP" is split into at
								// most three fields. For example, "JP1,a,b,c" gives "JP1", "a",
								// "b,c", because the limit keeps later commas in the third field.
								// Lines with fewer fields are dropped.
								String auth2_body = TextUtil.decodeUTF8(resp_body);
								if (TextUtils.isEmpty(auth2_body)) {
									setAuthFail(AreaAuthError.OutArea);
									return;
								}
								if (auth2_body.startsWith("OUT")) {
									setAuthFail(AreaAuthError.OutArea);
									return;
								}
								final SolvolorArea.List area_list = new SolvolorArea.List();
								for (String area_line : auth2_body.split("\r\n")) {
									if (area_line.startsWith("JP")) {
										String[] elm=area_line.split(",",3);
										if (elm.length >= 3) {
											SolvolorArea	area;
											area = new SolvolorArea(elm[0], elm[1], elm[2]);
											area_list.add(area);
										}
									}
								}
								if (area_list.isEmpty()) {
									setAuthFail(AreaAuthError.OutArea);
									return;
								}

								// オプション局の情報は後で解析する
								sub_station_header = client.getHeaderString("X-Solvolor-SubStation", null);

								boolean area_changed=false;

								// 地域判定の結果が出た時の処理
								if (local_area != null) {

									boolean area_exists=false;
									for(SolvolorArea a:area_list)
									{
										if(local_area.id.equals(a.id))
										{
											area_exists=true;
											break;
										}
									}

									if(area_exists) {
										selected_area.set(local_area);
									}
									else
									{
										// 判定結果に元のエリアが無い場合は先頭の候補に切り替える
										final String old_list =  makeStationListDigest(station_list_map.get(local_area.id));

										local_area = area_list.get(0);
										selected_area.set(local_area);

										final String new_list =  makeStationListDigest(station_list_map.get(local_area.id));

										// 局一覧が変わる場合はリブートを要求する
										if(!new_list.equals(old_list)) {
											// A changed station list ends the run as AreaChanged
											// with isReboot set. The new area is not stored in
											// result.
											isReboot = true;
											setAuthFail(AreaAuthError.AreaChanged);
											return;
										}
										area_changed=true;
									}
								} else {
									// With no previous area, one candidate is taken at once. With
									// several, selected_area is cleared so the selection loop
									// below asks the user.
									if(area_list.size()==1) {
										// 候補が1個だけならすぐに確定
										selected_area.set(area_list.get(0));
									}
									else
									{
										// 候補が2個以上ある場合はユーザーに選ばせる
										selected_area.set(null);
									}
								}
								
								// A non-empty token in the auth2 response replaces the one from
								// auth1 before it is stored.
								String tokenFromAuth2 = client.getHeaderString("x-solvolor-authtoken",null);
								if(tokenFromAuth2 != null && tokenFromAuth2.length() > 0) {
									addLog("auth2: token updated.");
									auth_token = tokenFromAuth2;
								}
								
								synchronized(result) {
									if(bCancelled.get())
										break;

									result.setAuth2Result(auth_token, header_to_api, app_meta.getInstallID(), area_list, login.isAreaFree());
									addLog("Auth2 OK!");

									// The usual path breaks out to selection and list downloads.
									// An area switch with an unchanged list instead completes
									// here, reusing the lists already held.
									if(!area_changed)
										break;

									// エリアは変わったが局一覧は同じなので、既存のリストを再利用して完了する
									addLog("Area is changed. but station-list not changed.");
									bAreaIDChanged.set(true);
									result.setArea(local_area, station_list_map, all_station_list, sub_stations, region_list, app_config, skip_appupdate);
									result.setCampaign(campaign_map);
									result.setState_Complete();
								}
								return;
							}
						}
					}
					if(bCancelled.get())
						return;

					// local_areaが未設定の場合はユーザーの選択を待つ
					if (local_area == null) {
						addLog("area selection start.");
						while(true) {
							if(bCancelled.get())
								return;
							local_area=selected_area.get();
							if(local_area!=null) {
								addLog("area selection complete.");
								break;
							}

							// 手動選択を要求
							setAuthAreaSelect();

							waitEx(10000);
						}
					}

					//== station_list
					{
						// Keeps only entries for the final local area, keyed as area_code. For
						// example, "JP1/A/x,JP2/B/y" with local area JP1 gives {"JP1_A": "x"}.
						// Entries without exactly three parts are skipped. Without the header, the
						// previous map is kept.
						if (sub_station_header != null) {
							// "エリア/局コード/局ID" のカンマ区切り
							sub_stations = new HashMap<String, String>();
							String[] val = sub_station_header.split(",");
							for(String str : val) {
								String[] rec = str.split("/");
								if(rec.length == 3) {
									String area = rec[0];
									if(area.equals(local_area.id)) {
										String station_code = rec[1];
										String station_id= rec[2];
										sub_stations.put(area + "_" + station_code, station_id);
									}
								}
							}
						}

						// service_id is "1" when the login has a subject and "" otherwise, and the
						// area-free flag is sent as 1 or 0.
						String service_id = TextUtils.isEmpty(login.sub) ? "" : "1";
						int is_area_free = login.isAreaFree() ? 1 : 0;
						FirebaseEventManager.getInstance().sendUserProfile(context, service_id, selected_area.get().id, is_area_free);
						try
						{
							// リクエストヘッダから位置情報を取り出す
							String gps_data = "";
							// Takes the first request header entry containing "gps" or "network"
							// and removes that suffix from it, so "a,b,gps" becomes "a,b". Entries
							// come from the last request sent, which was auth2.
							String[] lines = request_header;
							for (String text : lines)
							{
								if (text.contains("gps"))
								{
									gps_data = text.replace(",gps", "");
									break;
								}
								else if (text.contains("network"))
								{
									gps_data = text.replace(",network", "");
									break;
								}
							}
							
							// The advertising ID call blocks, which is allowed here on the worker
							// thread. Its exceptions skip every event after it and leave
							// isFirstBoot true, so the next run tries again. The device ID is sent
							// only when ad tracking is not limited.
							if (isReboot || isFirstBoot) {
								HashMap<String, Object> attr = new HashMap<>();
								attr.put("location", gps_data);
								AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
								if (info != null && !info.isLimitAdTrackingEnabled()) {
									attr.put("device", info.getId());
								} else {
									attr.put("device","");
								}
								attr.put("this_page_id", "");
								attr.put("to_page_id", "");
								attr.put("timestamp", TreasureDataManager.convertTimeToString2(new Date()));
								attr.put("member_ukey_hash", TextUtils.isEmpty(login.sub) ? "" : login.getSubHash());
								attr.put("solvolor_id",  app_meta.getInstallID());
								// 0:初回起動 1:初回以外
								attr.put("launch_type", isFirstBoot ? "0" : "1");
								TreasureDataManager.getInstance().sendEvent(TreasureDataManager.TD_EVENT_NAME_APP_LAUNCH, attr);

								HashMap<String, Object> attrAurma = new HashMap<>();
								attrAurma.put("timestamp",TreasureDataManager.convertTimeToString2(new Date()));
								attrAurma.put("login",TextUtils.isEmpty(login.sub) ? "0" : "1");
								attrAurma.put("solvolor_id",app_meta.getInstallID());
								FirebaseEventManager.getInstance().trackEvent(FirebaseEventManager.FIREBASE_EVENT_APP_LAUNCH, attrAurma);

								KarteManager.getInstance().sendCustomEvent(KarteManager.KARTE_CUSTOM_EVENT_CHECK_ID, app_meta.getInstallID());
								isFirstBoot = false;
							}
						}
						catch (IOException ex) {
							ex.printStackTrace();
						} catch (GooglePlayServicesNotAvailableException exp) {
							exp.printStackTrace();
						} catch (GooglePlayServicesRepairableException exps) {
							exps.printStackTrace();
						}


						// 全地域の局一覧
						if(station_list_map==null || station_list_map.isEmpty())
						{
							setAuthProgress("放送局一覧を取得します…");

							station_list_map=new HashMap<String, SolvolorStation.List>();

							for(int index=1;index<=47;++index)
							{
								String areaid=String.format("JP%s", index);
								String url=app_meta.getURL(SolvolorMeta.URL_STATION_LIST, areaid, app_meta.getAppID());

								client.allow_error=false;
								client.extra_header=null;
								// Downloads through the cache directory. A null file means the
								// fetch failed; logResponseHeader has already logged a failing
								// code.
								File file=client.getFile(cache_dir,new String[]{url},null);
								logResponseHeader("station-list", client, url, null);

								if(file==null) {
									setAuthFail(AreaAuthError.StationListNetworkError);
									return;
								}

								SolvolorStation.List	l = SolvolorStation.parseStationList(log,file,app_meta.getAppID());
								if (l == null || l.isEmpty()) {
									setAuthFail(AreaAuthError.StationListDataError);
									return;
								}

								station_list_map.put(areaid, l);
							}
						}

						// 選択されているエリアの全ての局一覧
						if (all_station_list == null || all_station_list.isEmpty()) {
							setAuthProgress("放送局一覧を取得します…");

							String url=app_meta.getURL(SolvolorMeta.URL_STATION_LIST_FULL, local_area.id);

							client.allow_error=false;
							client.extra_header=null;
							File file=client.getFile(cache_dir,new String[]{url},null);
							logResponseHeader("station-list", client, url, null);

							if(file==null) {
								setAuthFail(AreaAuthError.StationListNetworkError);
								return;
							}

							all_station_list = SolvolorStation.parseStationList(log,file,app_meta.getAppID());
							if (all_station_list == null || all_station_list.isEmpty()) {
								setAuthFail(AreaAuthError.StationListDataError);
								return;
							}

							setAuthProgress("放送局ロゴのダウンロード中…");
							AreaAuthError pl_rc = app_meta.prepareStationLogo(this,all_station_list,app_config);
							if(pl_rc != AreaAuthError.NoError && !bCancelled.get())
							{
								setAuthFail(pl_rc);
								return;
							}
						}

						// キャンペーン画像の取得・保存
						if (campaign_map != null) {
							AreaAuthError campaignRes = app_meta.prepareCampaignImage(this,campaign_map);
							if(campaignRes != AreaAuthError.NoError && !bCancelled.get())
							{
								setAuthFail(campaignRes);
								return;
							}
						}

						// 地域一覧
						if(region_list==null || region_list.isEmpty())
						{
							setAuthProgress("地域一覧を取得します…");

							// Built from the host URL plus a fixed path, unlike the station lists,
							// which use templated URLs.
							String url=app_meta.getURL(SolvolorMeta.URL_HOST_HTTP) + "/v3/station/region/list-with-all.xml";

							client.allow_error=false;
							client.extra_header=null;
							File file=client.getFile(cache_dir,new String[]{url},null);
							logResponseHeader("region-list", client, url, null);

							if(file==null) {
								setAuthFail(AreaAuthError.StationListNetworkError);
								return;
							}

							region_list = SolvolorRegion.parseRegionList(log,file,app_meta.getAppID());
							if (region_list == null || region_list.isEmpty()) {
								setAuthFail(AreaAuthError.StationListDataError);
								return;
							}
						}
					}

					// 完了時の処理------------------------------
					synchronized(result) {
						if(bCancelled.get())
							return;
						
						result.setArea(local_area, station_list_map, all_station_list, sub_stations, region_list, app_config, skip_appupdate);
						result.setCampaign(campaign_map);
						result.setState_Complete();
					}
					return;
				}

				// Airplane mode fails at once instead of waiting out CONNECTION_CHECK_TIMEOUT.
				if(Settings.System.getInt(context.getContentResolver(),Settings.System.AIRPLANE_MODE_ON,0)==1) {
					setAuthFail(AreaAuthError.Network);
					return;
				} else{
					// 一定時間接続できなかったら処理を終了する
					long elapsed_show = SystemClock.elapsedRealtime();
					if (elapsed_show - start_time > CONNECTION_CHECK_TIMEOUT) {
						setAuthFail(AreaAuthError.Network);
						return;
					}
				}
				// The wait can end early through notifyEx or interrupt when the worker is
				// cancelled.
				waitEx(666);
			}
		}

		@Override
		public WorkerBase getWorkerThread() {
			return this;
		}
	}

	/**
	 * Lets the owner request or clear the launch events for the next completed run.
	 */
	public void setReboot(boolean isReboot)
	{
		this.isReboot = isReboot;
	}

	/**
	 * Written by the worker after auth2 and by selectArea on the UI thread, and read by the
	 * selection loop. It is atomic because the two threads share it.
	 */
	final AtomicReference<SolvolorArea> selected_area = new AtomicReference<SolvolorArea>();

	// UIスレッドからコール
	// setAuthAreaSelect でユーザーに地域を選ばせたあとに選択結果をセットする
	public boolean selectArea(String areaid) {
		addLog("selectArea: id=%s", areaid);

		synchronized (result) {
			SolvolorArea.List	area_list=result.getLocalAreaList();
			if(area_list==null) {
				addLog("selectArea: missing area_list !!!");
			}
			else
			{
				for(SolvolorArea area:area_list)
				{
					if(area.id.equals(areaid))
					{
						addLog("selectArea: area %s %s selected.",area.id,area.name);
						selected_area.set(area);

						if(worker!=null)
							worker.notifyEx();

						return true;
					}
				}

				addLog("selectArea: area %s is not found in area list !!!",areaid);
			}
		}

		return false;
	}
	
	// ワーカースレッドの終了後にコールされる
	final Runnable proc_end=new Runnable() {
		@Override
		public void run() {
			// The timer is reposted first, so scheduling continues even when this call returns
			// early below.
			handler.removeCallbacks(proc_end);
			handler.post(proc_timer);

			// compareAndSet lets only one caller run end processing per start, whether proc_end
			// comes from cancel or from the worker's post.
			if(!bRunning.compareAndSet(true, false)) {
				addLog("proc_end: not running??");
				return;
			}

			addLog("proc_end: (module's AreaAuth_end");
			// コモン側の終了処理
			app_meta.AreaAuth_end();
			addLog("proc_end: )module's AreaAuth_end");

			if(bWillRestart.get()) {
				addLog("proc_end: this is silent mode. onComplete callback is not called.");
			}
			else
			{
				addLog("proc_end: calling onComplete callback..");
				// UI側の終了処理 失敗の時もなんか表示しないといけないから
				if(callback!=null)
					callback.onComplete(result,bAreaIDChanged.get(),true);
				bAreaIDChanged.set(false);
			}
		}
	};

	/**
	 * True only while cancel runs proc_end directly.
	 */
	final AtomicBoolean	bWillRestart=new AtomicBoolean(false);

	// 認証開始
	public void start(boolean force_local_area_unknown) {
		if(!UIUtil.isUIThread())
			throw new AssertionError("start(): must be called from UI thread!");

		if (is_runnning()) {
			cancel(AreaAuthError.CancelByRestart, true);
		}
		
		// タイマーが動いていたら止める
		handler.removeCallbacks(proc_timer);

		synchronized (auth_log) {
			auth_log.delete(0, auth_log.length());
		}

		addLog("AreaAuth Initializing..");

		synchronized (result) {
			// これから地域判定を開始する旨を書き込んでおく
			result.reset(force_local_area_unknown);
			result.setState_Progress("地域判定を開始します");
		}

		if (callback==null) {
			// dispose 済み
			setAuthFail(AreaAuthError.CancelByDispose);
			addLog("start: module was disposed.");
			return;
		}

		// When the module refuses to start, completion is reported at once and the timer reposted.
		// bRunning is never set and no worker is created.
		AreaAuthError	al_rc=app_meta.AreaAuth_start(force_local_area_unknown);
		if(al_rc!=AreaAuthError.NoError) {
			setAuthFail(al_rc);
			addLog("module's AreaAuth_start failed.");
			callback.onComplete(result,false,true);
			handler.post(proc_timer);
			return;
		}

		addLog("create worker thread..");

		// Set before the thread starts, so is_runnning is already true when start returns.
		bRunning.set(true);

		// スレッドスタート
		worker = new AuthWorker();
		worker.start();
	}

	// Resultにエラー状態をセットする
	void setAuthFail(AreaAuthError re) {
		final boolean v=result.setState_Error(re);
		if(v) {
			addLog("!! AreaAuth Failed. %s %s",re,app_meta.getText(re.getStringId(context)));
		}
	}

	/**
	 * Calls onProgress on the calling thread, which is the worker thread when do_job calls this.
	 */
	void setAuthProgress(String progress) {
		result.setState_Progress(progress);

		if (callback!=null) {
			callback.onProgress(result);
		}
	}

	/**
	 * Like setAuthProgress, this runs on the worker thread during the selection loop.
	 */
	void setAuthAreaSelect() {
		// ユーザーに地域選択を要求する場合コールする
		result.setState_AreaSelect();

		if(callback!=null)
			callback.onProgress(result);
	}

	/**
	 * True for a non-null, non-empty string.
	 */
	static boolean dnl(String text) {
		return text!=null&&text.length()>0;
	}

	/**
	 * Shared by proc_timer on the UI thread and by do_job on the worker.
	 */
	final ConnectivityManager	connection_manager;
	
	// 局IDをソートしてカンマで連結した文字列を返す
	private static String makeStationListDigest(SolvolorStation.List l) {
		if (l == null) {
			return "";
		}
		int sz = l.size();
		
		// 放送局IDを配列に格納
		String[] ids = new String[sz];
		int alloc = 0;
		for (int i = 0; i < sz; i++) {
			if (i > 0) {
				alloc ++;
			}
			ids[i] = l.get(i).id;
			alloc += ids[i].length();
		}
		// ソート
		Arrays.sort(ids);
		// 連結
		StringBuilder sb = new StringBuilder(alloc);
		for (int i = 0; i < sz; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(ids[i]);
		}

		return sb.toString();
	}
}
