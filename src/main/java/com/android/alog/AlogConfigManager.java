/*
 * Schedules, runs and cancels the download of a JSON config over HTTPS. When the service is
 * enabled, requests become JobScheduler jobs whose action extra AlogConfigDataDlJobService hands
 * to AlogConfigDataDlJobThread. Otherwise they go to AlogConfigDataDlService, which arms an
 * AlarmManager alarm that later sends config_download back to itself. Both paths call
 * startDownloadThread, which keeps at most one ConfigDataDlThread in the static downloadThread
 * field; that thread launches an AsyncTask that POSTs app details and parses the reply. The reply
 * is checked, saved to preferences and reported by a package-scoped broadcast and the caller's
 * listener, after which downloadThread is cleared so another download may start.
 */
package com.android.alog;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * コンフィグデータのダウンロードを管理するクラス。<br>
 */
public class AlogConfigManager
{
	/** 設定ファイルダウンロード遅延乱数の最大値(構成情報ダウンロード時刻の乱数幅)[分] */
	public static int randomDelayMaxMinutes = 24 * 60 - 60;

	/** 設定ファイルダウンロード間隔[ミリ秒]。ジョブリスケジュール、アラーム設定に使う。 */
	public static int downloadIntervalMillis = 23 * 60 * 1000 * 60;

	/** 乱数ジェネレーター。 */
	public static final SecureRandom random = new SecureRandom();

	/** スレッド */
	public static ConfigDataDlThread downloadThread;

	/**
	 * downloadIntervalを取得する。
	 * @return downloadInterval
	 */
	public static int getDownloadIntervalMillis(){
		// The interval is 23 × 60 × 60 × 1000 = 82,800,000 ms, used both as job latency and as the
		// alarm span.
		return downloadIntervalMillis;
	}

	/**
	 * ConfigDataDlThreadを取得する。
	 * @return ConfigDataDlThread
	 */
	public static ConfigDataDlThread getDownloadThread(){
		return downloadThread;
	}

	/**
	 * ConfigDataDlThreadを設定する。
	 * @param thread ConfigDataDlThread
	 */
	public static void setDownloadThread(final ConfigDataDlThread thread){
		// Setting null frees the single-download slot that startDownloadThread checks before
		// creating a thread.
		downloadThread = thread;
	}

	/**
	 * JobInfo.Builderを作成する。
	 * @return JobInfo.Builder
	 */
	public static JobInfo.Builder createJobInfoBuilder(final Context context, final int jobId)
	{
		// Used by AlogConfigDataDlJobService.scheduleConfigDl; the builder targets the same job
		// component as buildJobInfoBuilder.
		return buildJobInfoBuilder(context, jobId);
	}

	public static boolean requestConfigDataDownload(final Context context,
													   final ConfigResultListener listener)
	{
		// Returns true only when a new download thread was started; false tells the caller that
		// listener will never be called for this request.
		return startDownloadThread(context, listener);
	}

	/**
	 * コンフィグデータダウンロード状態をキャンセルする。
	 */
	public static void cancelConfigDataDownload(){
		// Drops the listener and cancels the task, so a cancelled download neither saves data nor
		// reports a result.
		stopDownloadThread();
	}


	/**
	 * JobInfo.Builderを作成する。
	 * @return JobInfo.Builder
 	 */
	public static JobInfo.Builder buildJobInfoBuilder(final Context context, final int jobId) {
		DebugLog.logInfo("AlogConfigManager", "start getJobInfoBuilder(Context)");
		final JobInfo.Builder builder;
		// Every config job, whatever its action, runs in AlogConfigDataDlJobService; actions are
		// told apart only by the extras the caller adds.
		final ComponentName component = new ComponentName(context.getPackageName(), AlogConfigDataDlJobService.class.getName());

		// The builder has no latency, deadline, extras or persistence yet; callers add those
		// before scheduling.
		builder = new JobInfo.Builder(jobId, component);

		DebugLog.logInfo("AlogConfigManager", "end getJobInfoBuilder(Context)");
		return builder;
	}

	/**
	 * JobInfo.BuilderにsetPersisted()を設定する。
	 * @param context context
	 * @param builder jobInfo/Builder
	 */
	public static void setPersistedIfAllowed(final Context context, final JobInfo.Builder builder) {
		// Persistence across reboot is requested only when the service is enabled and
		// AlogJobService allows it; a job without it is dropped by JobScheduler on reboot.
		if (UtilCommon.isServiceEnabled() && AlogJobService.canPersistJob(context)) {
			DebugLog.logInfo("AlogConfigManager", "setPersisted(): set Persisted");
			builder.setPersisted(true);
		}
	}


	/**
	 * コンフィグデータダウンロードを開始する。
	 *
	 * @return boolean
	 */
	public static boolean startDownloadThread(final Context context, final ConfigResultListener listener)
	{
		boolean ret = true;
		// A job-id count of zero or less stops here with code 99. Otherwise the download goes
		// ahead only when isDomesticNetwork2 returns 0 and either background data is not allowed,
		// or it is allowed and the app is in the foreground.
		if (UtilCommon.getJobIdCount2(context) > 0)
		{
			// check network environment
			if ((DeviceInfoUtil.isDomesticNetwork2(context) == 0) &&
					((!DeviceInfoUtil.isBackgroundDataAllowed(context)) ||
					(DeviceInfoUtil.isBackgroundDataAllowed(context) && UtilCommon.isForeGround2(context))))
			{
				// create thread
				if (downloadThread == null)
				{
					// One download at a time: a non-null downloadThread means one is in flight,
					// and the else branch broadcasts code 37 and returns false.
					DebugLog.logInfo("AlogConfigManager",
							"Alog Config Data DL Start !!!");
					// The time is recorded at start as well as on success, so
					// startConfigDataCheckThread measures its 23-hour wait from the last attempt,
					// not only the last good update.
					AlogPrefs.setConfigDataDlTime3(context, System.currentTimeMillis());
					// Runs when the task ends. It maps the reply to 0 (new valid config saved), 1
					// (not modified) or -1 (any error), broadcasts that value, then calls the
					// caller's listener.
					downloadThread = new ConfigDataDlThread(context, new JsonListener()
					{
						@Override
						public void onResponse(JSONObject jsonObject)
						{
							DebugLog.logInfo("AlogConfigManager",
									"start - onDownloadResult() resultJson = " + jsonObject);
							// 終了したためスレッド再取得可にする
							if (getDownloadThread() != null)
							{
								// The slot is freed first so the caller's listener, or anything it
								// starts, can request a new download without being rejected as
								// already running.
								getDownloadThread().clear2();
								setDownloadThread(null);
							}

							int result = 0;
							if (jsonObject != null)
							{
								try
								{
									// 成功情報でダウンロードしたコンフィグデータを保存
									String resultCode = jsonObject.getString("result");
									// A reply without a string result field throws JSONException
									// and becomes error 39; an unknown value falls to the default
									// and becomes error 2.
									switch (resultCode)
									{
										case "update":
											// The whole reply object, result field included, is
											// what gets validated and stored as the config.
											String json = jsonObject.toString();
											//Jsonチェックしてパラメータが仕様に沿っているかどうか
											if (DataSetting.isValidConfigJson(json))
											{
												AlogPrefs.setConfigData3(context, json);
												//Alog内でのAPIレベル状態をAPI Level of configPrefsDataへ更新
												int apiLevel = android.os.Build.VERSION.SDK_INT;
												AlogPreferenceUtil.setApiLevelOfConfigDl(context, apiLevel);
												AlogPrefs.setConfigDataDlTime3(context, System.currentTimeMillis());
												BroadcastMessages.broadcastCatalogDownloadEnd(context,
														0, true);
											}
											else
											{
												// 不正なJsonチェック
												result = -1;
												BroadcastMessages.broadcastConfigError(context,
														40);
											}
											break;
										case "not_modified":
											result = 1;
											BroadcastMessages.broadcastCatalogDownloadEnd(context,
													0, false);
											break;
										case "param_error":
										default:
											result = -1;
											BroadcastMessages.broadcastConfigDownloadError(context,
													2);
									}
								}
								catch (JSONException e)
								{
									DebugLog.logDebug("AlogConfigManager", e.toString());
									DebugLog.logInfo("AlogConfigManager",
											"onDownloadResult(): JSONException");
									result = -1;
									BroadcastMessages.broadcastConfigError(context,
											39);
								}
							}
							else
							{
								// A null object means the task produced no parsed reply, for
								// example after a non-200 status, a network error, or a body that
								// was empty or not valid JSON.
								result = -1;
								BroadcastMessages.broadcastConfigDownloadError(context,
										38);
							}
							DebugLog.logInfo("AlogConfigManager",
									"end - onDownloadResult()");
							// setPackage keeps the broadcast inside this app, where a
							// DownloadFinishedReceiver may be listening; the listener is called
							// afterwards with the same result.
							final Intent intent = new Intent("com.android.alog.AlogConfigManager.CONFIG_DATA_DOWNLOAD_FINISHED");
							intent.putExtra("RESULT", result);
							intent.setPackage(context.getPackageName());
							context.sendBroadcast(intent);
							listener.onResult(result);
						}
					});
					// The thread only queues the AsyncTask and ends; the outcome arrives later
					// through the listener above.
					downloadThread.start();
					BroadcastMessages.broadcastCatalogDownloadStart(context,
							0);
				}
				else
				{
					DebugLog.logInfo("AlogConfigManager",
							"Already ConfigDataDl Thread Runnning SKIP!!!!!");
					BroadcastMessages.broadcastCatalogDownloadStart(context,
							37);
					ret = false;
				}
			}
			else
			{
				DebugLog.logInfo("AlogConfigManager",
						"国内以外と判定、またはデータセーバON" + "の為、問い合わせスキップ");
				// This branch means the domestic-network check passed but the
				// background-data/foreground check failed, giving code 26; code 18 is sent when
				// isDomesticNetwork2 was non-zero.
				if (DeviceInfoUtil.isDomesticNetwork2(context) == 0)
				{
					BroadcastMessages.broadcastCatalogDownloadStart(context,
							26);
				}
				else
				{
					BroadcastMessages.broadcastCatalogDownloadStart(context,
							18);
				}
				ret = false;
			}
		}
		else
		{
			DebugLog.logInfo("AlogConfigManager",
					"invalid JobID Count.");
			BroadcastMessages.broadcastCatalogDownloadStart(context,
					99);
			ret = false;
		}
		return ret;
	}

	/**
	 * コンフィグデータダウンロードを停止する。
	 */
	public static void stopDownloadThread()
	{
		// clear2 drops the listener before cancelling the task, so a stopped download reports
		// nothing.
		if (downloadThread != null)
		{
			downloadThread.clear2();
			downloadThread = null;
		}
		else
		{
			DebugLog.logInfo("AlogConfigManager",
					"stopConfigDlThread(): config dl thread is not running.");
		}
	}

	/**
	 * 指定時間後にコンフィグデータをダウンロードするよう予約する。
	 *
	 * @param context コンテキスト。
	 * @param delayTime 遅延時間。（ミリ秒）
	 * @param callback 完了通知先。nullの場合は通知しない。
	 * @return 予約できた場合true
	 */
	public final boolean downloadConfigData(final Context context, final long delayTime,
											final ConfigDownloadCallback callback)
	{
		DebugLog.logInfo("AlogConfigManager", "start downloadConfigData(Context,long): delayTime=" + delayTime);
		// With the service enabled, the delay is handled by JobScheduler; otherwise it is handed
		// to AlogConfigDataDlService, which sets an AlarmManager alarm.
		if (UtilCommon.isServiceEnabled())
		{
			// An existing config_download job counts as success and is left untouched: its timing
			// is not changed and no callback receiver is registered.
			if (AlogJobService.isJobScheduled(context, "config_download"))
			{
				return true;
			}
			final JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
			// -1 means no free id in the job-id list, so nothing is scheduled.
			int jobId = AlogJobService.getAvailableJobId(context, UtilCommon.getJobIdList2(context));
			if (jobId == -1)
			{
				DebugLog.logInfo("AlogConfigManager", "end - jobId error - downloadConfigDataPending(Context)");
				return false;
			}
			// The receiver is registered before the job is scheduled, so the finished broadcast
			// cannot arrive first; a null callback skips registration.
			if (callback != null && !setDownloadFinishedIntentReceiver(context, callback))
			{
				DebugLog.logInfo("AlogConfigManager", "end - setReceiver error. downloadConfigDataPending(Context)");
				return false;
			}
			JobInfo.Builder builder = buildJobInfoBuilder(context, jobId);
			builder.setMinimumLatency(delayTime);
			// The deadline is one second after the earliest run time; for example, a delayTime of
			// 60000 gives a window of 60000 to 61000 ms.
			builder.setOverrideDeadline(1000L + delayTime);
			builder.setExtras(AlogJobService.createExtras("config_download", null));
			setPersistedIfAllowed(context, builder);
			scheduler.schedule(builder.build());
			// Announces the expected run time together with the job id that was used.
			BroadcastMessages.broadcastNextSet(context, 1, System.currentTimeMillis() + delayTime, jobId);
		}
		else
		{
			if (callback != null && !setDownloadFinishedIntentReceiver(context, callback))
			{
				DebugLog.logInfo("AlogConfigManager", "end - setReceiver error. downloadConfigDataPending(Context)");
				return false;
			}
			// Without the service, the delay travels as an intent extra; the service ignores it if
			// its timer is already started.
			final Intent intent = new Intent(context, AlogConfigDataDlService.class);
			intent.setAction("start_config_download");
			intent.putExtra("extra_config_download_delay_time", delayTime);
			context.startService(intent);
		}
		DebugLog.logInfo("AlogConfigManager", "end downloadConfigData(Context,long)");
		return true;
	}

	/**
	 * すぐにコンフィグデータをダウンロードする。
	 */
	public boolean downloadConfigDataNow(final Context context, final ConfigDownloadCallback callback)
	{
		// A zero delay still goes through scheduling; the 1000 ms deadline makes the job run
		// within about a second.
		return downloadConfigData(context, 0L, callback);
	}

	/**
	 * ランダムな遅延時間後にコンフィグデータをダウンロードする。
	 */
	public final boolean downloadConfigDataRandomPending(final Context context, final ConfigDownloadCallback callback)
	{
		// nextInt(1380) gives 0 to 1379 minutes, so the download lands somewhere in the next 23
		// hours; for example, 600 becomes 36,000,000 ms.
		return downloadConfigData(context, TimeUnit.MINUTES.toMillis(random.nextInt(randomDelayMaxMinutes)), callback);
	}

	/**
	 * ダウンロード完了通知を受け取るレシーバーを登録する。
	 */
	public final boolean setDownloadFinishedIntentReceiver(final Context context, final ConfigDownloadCallback callback)
	{
		if (callback != null)
		{
			// Matches the action broadcast at the end of the download listener in
			// startDownloadThread.
			final IntentFilter filter = new IntentFilter("com.android.alog.AlogConfigManager.CONFIG_DATA_DOWNLOAD_FINISHED");
			final DownloadFinishedReceiver receiver = new DownloadFinishedReceiver(callback);
			receiver.setResultHandler(new DownloadFinishedReceiver.ResultHandler() {});
			// From API 34, a runtime receiver must say whether it is exported;
			// RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
			{
				context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			}
			else
			{
				context.registerReceiver(receiver, filter);
			}
			return true;
		}
		DebugLog.logInfo("AlogConfigManager", "setDownloadFinishedIntentReceiver(): callback is null.");
		return false;
	}

	/**
	 * 前回のダウンロード時刻に応じてコンフィグデータのダウンロードを予約する。
	 */
	public void startConfigDataCheckThread(final Context context)
	{
		// With no stored config, the first download is spread over a random delay; otherwise the
		// next one is timed 23 hours after the recorded download time.
		if (AlogPrefs.getConfigData3(context) == null)
		{
			DebugLog.logWarning("AlogConfigManager", "enable(): no config data.");
			if (!downloadConfigDataRandomPending(context, null))
			{
				DebugLog.logWarning("AlogConfigManager", "startConfigDataCheckThread(): downloadConfigDataRandomPending failed.");
				return;
			}
		}
		else
		{
			final long configDataDlTime = AlogPrefs.getConfigDataDlTime3(context);
			DebugLog.logWarning("AlogConfigManager", "enable(): config data is exist. configDataDlTime=" + configDataDlTime);
			final long currentTime = System.currentTimeMillis();
			// Example: with the last download at T and now T+25h, the time is past T+23h, so the
			// download runs now. At T+20h the delay is T+23h − (T+20h) = 3h, or 10,800,000 ms.
			if (currentTime > downloadIntervalMillis + configDataDlTime)
			{
				DebugLog.logWarning("AlogConfigManager",
						"enable(): コンフィグデータダウンロードから23時間経過している");
				if (!downloadConfigDataNow(context, null))
				{
					DebugLog.logWarning("AlogConfigManager", "startConfigDataCheckThread(): downloadConfigData failed.");
					return;
				}
			}
			else
			{
				DebugLog.logWarning("AlogConfigManager",
						"enable(): コンフィグデータダウンロードから23時間経過していない");
				if (!downloadConfigData(context, configDataDlTime + downloadIntervalMillis - currentTime, null))
				{
					DebugLog.logWarning("AlogConfigManager", "startConfigDataCheckThread(): downloadConfigData(pending) failed.");
				}
			}
		}
	}

	/**
	 * 予約済みのコンフィグデータダウンロードを停止する。
	 */
	public void stopConfigDataCheckThread(final Context context)
	{
		DebugLog.logInfo("AlogConfigManager", "stopConfigDataCheckThread()");
		// With the service enabled, the cancel is itself a job, and the job thread stops any
		// running download through cancelConfigDataDownload.
		if (UtilCommon.isServiceEnabled())
		{
			// The pending config_download job is removed first so no new download starts after the
			// cancel.
			if (AlogJobService.isJobScheduled(context, "config_download"))
			{
				AlogJobService.cancelJob(context, "config_download", UtilCommon.getJobIdList2(context));
			}
			if (AlogJobService.isJobScheduled(context, "cancel_config_download"))
			{
				DebugLog.logInfo("AlogConfigManager", "stopConfigDataCheckThread(): cancel schedule already scheduled.");
				return;
			}
			final JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
			int jobId = AlogJobService.getAvailableJobId(context, UtilCommon.getJobIdList2(context));
			if (jobId == -1)
			{
				DebugLog.logInfo("AlogConfigManager", "stopConfigDataCheckThread(): jobId error");
				return;
			}
			JobInfo.Builder builder = buildJobInfoBuilder(context, jobId);
			// Unlike config_download jobs, the cancel job gets no deadline and no persistence.
			builder.setMinimumLatency(0L);
			builder.setExtras(AlogJobService.createExtras("cancel_config_download", null));
			scheduler.schedule(builder.build());
		}
		else
		{
			// Without the service, this action makes AlogConfigDataDlService cancel its alarm and
			// any running download, then stop itself.
			final Intent intent = new Intent(context, AlogConfigDataDlService.class);
			intent.setAction("cancel_config_download");
			context.startService(intent);
		}
		DebugLog.logInfo("AlogConfigManager", "stopConfigDataCheckThread(): end");
	}

	/**
	 * ダウンロードリクエスト完了を通知するインタフェースクラス。
	 */
	public interface ConfigDownloadCallback {
	}

	/**
	 * コンフィグデータダウンロードスレッドクラス。
	 */
	public static class ConfigDataDlThread extends Thread
	{
		/** コンテキスト */
		public Context context;
		/** ダウンロード時のリスナー。 */
		public JsonListener resultListener;
		/** タスク */
		public ConfigDataDlTask task = null;

		/**
		 * コンストラクタ。
		 *
		 * @param context コンテキスト。
		 * @param listener ダウンロード結果のリスナー。
		 */
		public ConfigDataDlThread(final Context context, final JsonListener listener)
		{
			this.context = context;
			resultListener = listener;
		}

		/**
		 * クリアする。<br>
		 */
		public void clear2()
		{
			DebugLog.logInfo("ThreadConfigDataDL",
					"start - clear()");

			// The listener is dropped first, so an onPostExecute or onCancelled that fires
			// afterwards only logs.
			if (resultListener != null)
			{
				resultListener = null;
			}
			if (task != null)
			{
				// cancel(true) may interrupt the background read; sendPost2 also checks
				// isCancelled before and during the body read.
				task.cancel(true);
				task = null;
			}

			DebugLog.logInfo("ThreadConfigDataDL",
					"end - clear()");
		}

		/**
		 * Queues the task on the shared AsyncTask pool, so the HTTP work runs there rather than on
		 * this thread.
		 */
		public final void executeTask()
		{
			DebugLog.logInfo("ThreadConfigDataDL",
					"start - execute(String)");
			try
			{
				task = (ConfigDataDlTask)new ConfigDataDlTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			catch(Exception e)
			{
				DebugLog.logException("ThreadConfigDataDL", e);
				// If queueing fails, the listener gets null so the manager still frees the
				// download slot and reports -1 to its caller.
				try {
					if (resultListener != null) {
						resultListener.onResponse(null);
					}
					if (task != null)
					{
						task.cancel(true);
						task = null;
					}
				}
				catch (Exception e2 )
				{
					DebugLog.logException("ThreadConfigDataDL", e2);
				}
			}
			DebugLog.logInfo("ThreadConfigDataDL",
					"end - execute(String)");
		}

		/**
		 * @see Thread#run()
		 */
		@Override
		public void run()
		{
			DebugLog.logInfo("ThreadConfigDataDL", "start - run() : " + Thread.currentThread().getName());

			// run() returns as soon as the task is queued, so the end of this thread says nothing
			// about whether the download finished.
			executeTask();

			DebugLog.logInfo("ThreadConfigDataDL", "end - run()");
		}

		/**
		 * コンフィグデータダウンロードタスククラス。<br>
		 */
		public class ConfigDataDlTask extends AsyncTask<String, String, Integer>
		{
			/**
			 * The parsed reply body; it stays null unless sendPost2 reaches its end and parses a
			 * non-empty body as JSON.
			 */
			public JSONObject result;

			/**
			 * コンストラクタ。
			 */
			public ConfigDataDlTask(){
			}

			@Override
			public Integer doInBackground(String... args)
			{
				DebugLog.logInfo("ConfigDataDLTask",
						"start - ConfigDataDLTask::doInBAckground(String...)");
				result = null;
				// The return code is only logged; the listener judges success solely by whether
				// result is non-null.
				int retVal = sendPost2();
				DebugLog.logInfo("ConfigDataDLTask", "doInBackground retVal : " + retVal);
				DebugLog.logInfo("ConfigDataDLTask",
						"end - ConfigDataDLTask::doInBAckground(String...)");
				return retVal;
			}

			@Override
			public void onPostExecute(Integer result)
			{
				DebugLog.logInfo("ConfigDataDLTask",
						"start - ConfigDataDLTask::onPostExecute(String)");
				DebugLog.logInfo("ConfigDataDLTask",
						"---------- onPostExecute result : " + result);
				try
				{
					if (resultListener != null)
					{
						// AsyncTask runs this on the main thread; the parsed object, possibly
						// null, goes to the manager's listener.
						resultListener.onResponse(this.result);
					}
					else
					{
						DebugLog.logInfo("ConfigDataDLTask",
								"mDownloadResultListener = null");
					}
				}
				catch (Exception e)
				{
					DebugLog.logException("ConfigDataDLTask", e);
				}
				DebugLog.logInfo("ConfigDataDLTask",
						"end - ConfigDataDLTask::onPostExecute(String)");
			}

			@Override
			public void onCancelled()
			{
				DebugLog.logInfo("ConfigDataDLTask", "start - ConfigDataDLTask::onCancelled()");

				try
				{
					if (resultListener != null)
					{
						// After clear2 the listener is null, so a cancel from stopDownloadThread
						// reports nothing; otherwise the listener gets whatever was parsed so far.
						resultListener.onResponse(result);
					}
					else
					{
						DebugLog.logInfo("ConfigDataDLTask",
								"mDownloadResultListener = null");
					}
				}
				catch (Exception e)
				{
					DebugLog.logException("ConfigDataDLTask", e);
				}
				DebugLog.logInfo("ConfigDataDLTask", "end - ConfigDataDLTask::onCancelled()");
			}

			/**
			 * コンフィグデータダウンロードリクエストを行う。
			 *
			 * @return ダウンロードリクエストに伴うレスポンスコード。
			 */
			public final int sendPost2()
			{
				// Returns -1 for setup or unexpected errors and 3 for non-timeout I/O errors. It
				// returns 1 for a timeout before the body or a cancel right after the response,
				// the HTTP status when it is not 200, 2 for a cancel or timeout while reading, and
				// 0 once the body was read.
				DebugLog.logInfo("ConfigDataDLTask",
						"start - ConfigDataDLTask::sendPost()");
				int resultCode = -1;
				InputStream is = null;
				int read = 0;
				// The reply is read into this fixed 10,240-byte buffer; anything longer is cut off
				// when the buffer fills.
				byte[] buf = new byte[10240];

				URL url;
				try
				{
					// A malformed URL returns -1 before any connection is made.
					final String urlStr = UtilEncryptedData.getDecryptedConfigUrl(context);
					DebugLog.logInfo("ConfigDataDLTask", "URL : " + urlStr);
					url = new URL(urlStr);
				}
				catch (MalformedURLException e)
				{
					DebugLog.logException("ConfigDataDLTask", e);
					DebugLog.logDebug("ConfigDataDLTask", "end2 - ConfigDataDLTask::sendPost()");
					return resultCode;
				}

				HttpsURLConnection con;
				try
				{
					con = (HttpsURLConnection) url.openConnection();
					// Every connection uses TlsSocketFactory; a NoSuchAlgorithmException or
					// KeyManagementException from building it ends the call with -1.
					con.setSSLSocketFactory(new TlsSocketFactory());
				}
				catch (IOException e)
				{
					DebugLog.logException("ConfigDataDLTask", e);
					DebugLog.logDebug("ConfigDataDLTask", "end3 - ConfigDataDLTask::sendPost()");
					return 3;
				} catch (NoSuchAlgorithmException e) {
					DebugLog.logException("ConfigDataDLTask", e);
					DebugLog.logDebug("ConfigDataDLTask", "end3 - ConfigDataDLTask::sendPost()");
					return -1;
				} catch (KeyManagementException e) {
					DebugLog.logException("ConfigDataDLTask", e);
					DebugLog.logDebug("ConfigDataDLTask", "end3 - ConfigDataDLTask::sendPost()");
					return -1;
				}

				try
				{
					con.setRequestMethod("POST");
					con.setDoOutput(true);
					con.setDoInput(true);
					// Connecting waits up to 10 s and each read up to 20 s; a timeout surfaces
					// below as SocketTimeoutException.
					con.setConnectTimeout(10000);
					con.setReadTimeout(20000);

					con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					con.setRequestProperty("Cache-Control", "no-store");
					//APIキー設定
					String apiKey = UtilEncryptedData.getDecryptedConfigApiKey(context);
					// Without an API key, no request is sent and -1 is returned.
					if (apiKey != null)
					{
						con.setRequestProperty("x-api-key", apiKey);
					}
					else
					{
						DebugLog.logInfo("ConfigDataDLTask",
								"end - API Key Error - getHttpsURLConnection(Context,String,int)");
						return -1;
					}

				}
				catch (ProtocolException e)
				{
					con.disconnect();
					DebugLog.logException("ConfigDataDLTask", e);
					DebugLog.logDebug(
							"ConfigDataDLTask", "end - ProtocolException - ConfigDataDLTask::sendPost()");

					return -1;
				}

				// Connect.
				try
				{
					con.connect();
				}
				catch (IOException e)
				{
					con.disconnect();
					DebugLog.logDebug("ConfigDataDLTask", "connect() IOException - ConfigDataDLTask::sendPost()");
					final String timeoutName = "java.net.SocketTimeoutException";
					// Matching the exact class name treats only SocketTimeoutException itself, not
					// subclasses, as a timeout (code 1); other I/O errors give 3.
					if(timeoutName.equals(e.getClass().getName()))
					{
						DebugLog.logDebug("ConfigDataDLTask", "end7 - ConfigDataDLTask::sendPost()");
						return 1;
					}
					DebugLog.logException("ConfigDataDLTask", e);
					DebugLog.logDebug("ConfigDataDLTask", "end8 - ConfigDataDLTask::sendPost()");
					return 3;
				}
				catch (SecurityException e)
				{
					// A SecurityException here, such as one raised when the INTERNET permission is
					// missing, returns -1.
					DebugLog.logException("ConfigDataDLTask", e);
					DebugLog.logDebug("ConfigDataDLTask", "end3 - Internet Permission Error - " +
							"" + "uploadLog(String, String)");
					return -1;
				}

				// 送信
				try
				{
					OutputStream outputStream = con.getOutputStream();
					//Build json
					Map<String, Object> map = new HashMap<String, Object>();
					// The request body carries the package name, the SDK version digits without
					// dots, the platform SDK level, the app version code and, when known, the
					// stored parameterVersion.
					map.put("appName", context.getPackageName());
					String sdk = "02.20.06.00".replace(".", "");
					map.put("sdkVersion", sdk);
					map.put("apiLevel", android.os.Build.VERSION.SDK_INT);
					map.put("appVersion",
							DeviceInfoUtil.getApplicationVersionCode2(context, context.getPackageName()));

					//XMLからもparameterVersionを取得(XMLデータをもとにして条件判定するため)
					DataSetting dataSetting = new DataSetting();
					// Reads the stored config to learn its parameterVersion; the field is left out
					// when that is null.
					dataSetting.readConfigData2(context);
					String parameterVersion = dataSetting.getAlogParam().mParameterVersion;
					if (parameterVersion != null)
					{
						map.put("parameterVersion", parameterVersion);
					}

					// At least four entries were put above, so this branch always runs and a body
					// is always written.
					if (map.size() > 0)
					{
						String json = new JSONObject(map).toString();
						DebugLog.logInfo("ConfigDataDLTask", "Request JSON = " + json);
						PrintStream out = new PrintStream(con.getOutputStream());
						out.print(json);
						out.close();
					}
					// Write failures are only logged; the code still goes on to read the response
					// code.
					outputStream.close();
				} catch (IOException e) {
					DebugLog.logException("ConfigDataDLTask", e);
				}

				// Dump response.
				try
				{
					resultCode = con.getResponseCode();
					DebugLog.logInfo("ConfigDataDLTask", "Response code : " + resultCode);

					// Any status other than 200, such as 304 or 500, is returned as is; result
					// stays null, so the listener reports -1 with code 38.
					if (HttpsURLConnection.HTTP_OK != resultCode)
					{
						con.disconnect();
						DebugLog.logDebug("ConfigDataDLTask", "end6 - ConfigDataDLTask::sendPost()");
						return resultCode;
					}

					is = con.getInputStream();
				}
				catch (IOException e)
				{
					con.disconnect();
					DebugLog.logDebug("ConfigDataDLTask", "getResponseCode() IOException - ConfigDataDLTask::sendPost()");

					final String timeoutName = "java.net.SocketTimeoutException";
					if(timeoutName.equals(e.getClass().getName()))
					{
						DebugLog.logDebug("ConfigDataDLTask", "end7 - ConfigDataDLTask::sendPost()");
						return 1;
					}
					DebugLog.logException("ConfigDataDLTask", e);
					DebugLog.logDebug("ConfigDataDLTask", "end8 - ConfigDataDLTask::sendPost()");
					return 3;
				}
				catch (Exception e)
				{
					con.disconnect();
					DebugLog.logException("ConfigDataDLTask", e);
					DebugLog.logDebug("ConfigDataDLTask", "end - Exception - ConfigDataDLTask::sendPost()");
					return -1;
				}

				// キャンセルが来ていたら終了させる
				if (isCancelled())
				{
					if (is != null)
					{
						try
						{
							is.close();
						}
						catch (IOException e)
						{
							DebugLog.logDebug("ConfigDataDLTask", e.toString());
						}
					}
					con.disconnect();
					DebugLog.logInfo("ConfigDataDLTask", "end9 - ConfigDataDLTask::sendPost()");
					return 1;
				}

				// Counts the bytes received; each read fills the buffer from this offset, and
				// reading ends at end of stream or at 10,240 bytes.
				int totalLength = 0;
				try
				{
					if (is != null)
					{
						for (;;)
						{
							// バッファが満杯の場合は読み込みを終了する
							if (totalLength == buf.length)
							{
								// A full buffer ends reading even if more data is pending, so only
								// the first 10,240 bytes are decoded.
								break;
							}
							// 受信データはバッファの続きに格納する
							read = is.read(buf, totalLength, buf.length - totalLength);
							if (read != -1)
							{
								totalLength += read;

								// ダウンロード中にキャンセルが来ていたら終了させる
								if (isCancelled())
								{
									DebugLog.logInfo("ConfigDataDLTask", "end10 - ConfigDataDLTask::sendPost()");
									resultCode = 2;
									return resultCode;
								}
							}
							else
							{
								DebugLog.logInfo("ConfigDataDLTask", "contents size(complete) : " + totalLength);
								break;
							}
						}
					}
					else
					{
						DebugLog.logInfo("ConfigDataDLTask", "end11 - ConfigDataDLTask::sendPost()");
						return -1;
					}
				}
				catch (IOException e)
				{
					final String timeoutName = "java.net.SocketTimeoutException";
					if(timeoutName.equals(e.getClass().getName()))
					{
						DebugLog.logInfo("ConfigDataDLTask", "end12 - ConfigDataDLTask::sendPost()");
						resultCode = 2;
						return resultCode;
					}
					DebugLog.logException("ConfigDataDLTask", e);
					DebugLog.logInfo("ConfigDataDLTask", "end13 - ConfigDataDLTask::sendPost()");
					resultCode = 3;
					return resultCode;
				}
				catch (Exception e)
				{
					DebugLog.logException("ConfigDataDLTask", e);
					DebugLog.logDebug("ConfigDataDLTask", "end - Exception - ConfigDataDLTask::sendPost()");
					return -1;
				}
				finally
				{
					// The stream is closed and the connection dropped on every exit from the read
					// block, including the early returns above.
					if (is != null)
					{
						try
						{
							is.close();
						}
						catch (IOException e)
						{
							DebugLog.logDebug("ConfigDataDLTask", e.toString());
							DebugLog.logInfo("ConfigDataDLTask", "end15 - ConfigDataDLTask::sendPost()");
						}
					}

					con.disconnect();
				}
				String jsonStreamData = null;
				try
				{
					// Decodes exactly the bytes read; an empty body or JSON that fails to parse
					// leaves result null but still returns 0.
					jsonStreamData = new String(buf, 0, totalLength, "UTF-8");
					if (!TextUtils.isEmpty(jsonStreamData))
					{
						result = new JSONObject(jsonStreamData);
						DebugLog.logInfo("ConfigDataDLTask", "Result JSON : " + result.toString());
					}
				} catch (UnsupportedEncodingException e) {
					DebugLog.logDebug("ConfigDataDLTask", e.toString());
					DebugLog.logInfo("ConfigDataDLTask", "UnsupportedEncodingException");
				} catch (JSONException e) {
					DebugLog.logDebug("ConfigDataDLTask", e.toString());
					DebugLog.logInfo("ConfigDataDLTask", "JSONException");
				}

				DebugLog.logInfo("ConfigDataDLTask", "end - ConfigDataDLTask::sendPost()");
				resultCode = 0;
				return resultCode;
			}
		}
	}

	/**
	 * Job service for every config job: onStartJob hands the action to a worker thread, and the
	 * job stays open until finishJob is called, either by that thread or by
	 * JobConfigResultListener.
	 */
	public static class AlogConfigDataDlJobService extends JobService
	{
		/**
		 * finishJob(JobParameters)を呼び出す。
		 */
		public static void finishJobFor(final AlogConfigDataDlJobService service, final JobParameters jobParams)
		{
			// This static wrapper and the next let the worker thread and listener call instance
			// methods on the service object they were given.
			service.finishJob(jobParams);
		}

		/**
		 * scheduleConfigDl(Context)を呼び出す。
		 */
		public static void scheduleConfigDlFor(final AlogConfigDataDlJobService service, final Context context)
		{
			service.scheduleConfigDl(context);
		}

		/**
		 * onCreate()
		 */
		@Override
		public void onCreate()
		{
			DebugLog.logInfo("AlogConfigDataDlJobService", "start - onCreate()");
			DebugLog.logWarning("AlogConfigDataDlJobService",
					"Alog Ver.02.20.06.00");

			DebugLog.logInfo("AlogConfigDataDlJobService", "end - onCreate()");
		}

		/**
		 * onDestroy()
		 */
		@Override
		public void onDestroy()
		{
			DebugLog.logInfo("AlogConfigDataDlJobService", "start - onDestroy()");

			super.onDestroy();
			DebugLog.logInfo("AlogConfigDataDlJobService", "end - onDestroy()");
		}

		/**
		 * onStartJob(JobParameters)
		 */
		@Override
		public boolean onStartJob(final JobParameters jobParams)
		{
			DebugLog.logInfo("AlogConfigDataDlJobService", "start - onStartJob(JobParameters)");
			final Context context = getApplicationContext();
			// The action comes from extras built by AlogJobService.createExtras; if the key is
			// missing, the action is null and the thread just finishes the job.
			final String action = jobParams.getExtras().getString("action_type_key");

			// 起動条件判定する
			if (!UtilCommon.isApiLevelSupported())
			{
				// 起動条件NG
				DebugLog.logInfo("AlogConfigDataDlJobService",
						"end - 動作条件NG - onStartJob(JobParameters)");
				// false tells JobScheduler the work is already done, so no thread starts and no
				// jobFinished call is needed.
				return false;
			}

			final AlogConfigDataDlJobService service = this;

			// メイン処理
			new AlogConfigDataDlJobThread(service, action, jobParams, context).start();
			DebugLog.logInfo("AlogConfigDataDlJobService", "end - onStartJob(JobParameters)");
			// true keeps the job running until finishJob calls jobFinished.
			return true;
		}

		/**
		 * onStopJob(JobParameters)
		 */
		@Override
		public boolean onStopJob(final JobParameters jobParams)
		{
			DebugLog.logInfo("AlogConfigDataDlJobService", "start - onStopJob(JobParameters)");
			DebugLog.logInfo("AlogConfigDataDlJobService", "end - onStopJob(JobParameters)");
			// false asks JobScheduler not to reschedule a stopped job; the worker thread is not
			// interrupted here.
			return false;
		}

		/**
		 * jobFinished(JobParameters)
		 */
		public final void finishJob(final JobParameters jobParams)
		{
			// A null parameter is ignored.
			if (jobParams != null)
			{
				DebugLog.logInfo("AlogConfigDataDlJobService", "start jobFinished(JobParameters)");
				DebugLog.logWarning("AlogConfigDataDlJobService", "jobFinished() jobId = " + jobParams.getJobId()
						+ " action = " + jobParams.getExtras().getString("action_type_key"));
				// false requests no retry; the next run comes only from the job scheduled by
				// scheduleConfigDl.
				jobFinished(jobParams, false);
				DebugLog.logInfo("AlogConfigDataDlJobService", "end jobFinished(JobParameters)");
			}

		}

		/**
		 * scheduleConfigDl(Context)
		 */
		public final void scheduleConfigDl(final Context context)
		{
			DebugLog.logInfo("AlogConfigDataDlJobService", "start scheduleConfigDl(Context)");
			if (context == null)
			{
				DebugLog.logInfo("AlogConfigDataDlJobService", "end - param error - scheduleConfigDl(Context)");
				return;
			}

			int currentJobId = AlogJobService.getAvailableJobId(context, UtilCommon.getJobIdList2(context));
			// -1 means no free id is available, so no next run is scheduled.
			if (currentJobId == -1)
			{
				DebugLog.logInfo("AlogConfigDataDlJobService", "end - jobId error - scheduleConfigDl(Context)");
				return;
			}
			// Each config run schedules a new config_download job under a free id, 82,800,000 ms
			// (23 hours) out, with a one-second deadline window.
			JobInfo.Builder builder = AlogConfigManager.createJobInfoBuilder(context, currentJobId);
			builder.setMinimumLatency(AlogConfigManager.getDownloadIntervalMillis());
			builder.setOverrideDeadline(AlogConfigManager.getDownloadIntervalMillis() + 1000);
			builder.setExtras(AlogJobService.createExtras("config_download", null));
			AlogJobService.scheduleJob(context, builder.build());

			// ブロードキャストでJobIDを伝える
			long nextTime = System.currentTimeMillis() + AlogConfigManager.getDownloadIntervalMillis();
			BroadcastMessages.broadcastNextSet(context,
					1, nextTime, currentJobId);
			DebugLog.logInfo("AlogConfigDataDlJobService", "end scheduleConfigDl(Context)");
		}

	}

	/**
	 * ConfigResultListener
	 */
	public interface ConfigResultListener {
		/**
		 * Receives 0 for a new valid config saved, 1 for not modified, and -1 for any error.
		 */
		void onResult(int resultCode);
	}

	/**
	 * コンフィグデータダウンロードのアラームを管理するサービスクラス。<br>
	 */
	public static class AlogConfigDataDlService extends Service {

		/**
		 * Guards start_config_download so only the first request arms the alarm; it is cleared on
		 * cancel, and when a result arrives while the enable preference is off.
		 */
		public static boolean configDlTimerStarted;

		/**
		 * コンストラクタ。
		 */
		public AlogConfigDataDlService() {
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see android.app.Service#onBind(android.content.Intent)
		 */
		@Override
		public IBinder onBind(final Intent arg0) {
			return null;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
		 */
		@Override
		public int onStartCommand(final Intent intent, final int flags, final int startId) {
			DebugLog.logInfo("AlogConfigDataDlService",
					"onStartCommand(): flags=" + flags + ", startId=" + startId);

			// A null intent, as when the system restarts the service, does nothing.
			if (intent == null) {
				DebugLog.logInfo("AlogConfigDataDlService",
						"onStartCommand(): mIntent = null.");
				return START_NOT_STICKY;
			}

			final Context context = getApplicationContext();
			final String action = intent.getAction();
			// サービス起動条件（APIレベル）チェックする
			if (!UtilCommon.isApiLevelSupported()) {
				DebugLog.logInfo("AlogConfigDataDlService",
						"onStartCommand(): 動作条件NG");
				return START_NOT_STICKY;
			}

			if (action != null)
			{
				DebugLog.logWarning("AlogConfigDataDlService",
						"onStartCommand(): action = " + action);

				switch (action)
				{
					case "config_download":
						// The next alarm is armed before downloading, 23 hours out, so the cycle
						// continues even if this download fails.
						if (AlogPreferenceUtil.getServiceEnableOnPref(context))
						{
							// 次回の設定ファイルダウンロード時間設定
							scheduleConfigDlAlarm(context,
									AlogConfigManager.getDownloadIntervalMillis());
						}
						if (DeviceInfoUtil.checkStartService2(context))
						{
							boolean downloadStarted = AlogConfigManager.requestConfigDataDownload(context,
									new ConfigResultListener()
									{
										public void onResult(final int resultCode)
										{
											// The enable preference is read again when the result
											// arrives; if it is now off, the timer flag is cleared
											// so a later start_config_download can arm the alarm
											// again.
											if (AlogPreferenceUtil.getServiceEnableOnPref(context))
											{
												// Only result 0 (new config saved) acts; 1 and -1
												// leave the running state alone.
												if (resultCode == 0) {

													final String json = AlogPrefs.getConfigData3(context);
													String parameter = json != null ? json : "{}";
													// When checkOperationMode2 is true,
													// ServiceStateManagement receives the stored
													// operation mode; otherwise it is sent an ENABLE
													// action with the stored config, or "{}" if there is
													// none.
													if (DataSettingBase.checkOperationMode2(context, parameter))
													{
														DebugLog.logInfo("AlogConfigDataDlService", "Update Alog Operation!!!!");

														//Alog動作状態を現在のAlog有効状態SettingPrefsから取り出す
														final boolean operation = AlogPrefs.getAlogOperationMode2(context);
														if (operation)
														{
															DebugLog.logWarning("AlogConfigDataDlService", "Alog動作状態：enabledへ更新");
														}
														else
														{
															DebugLog.logWarning("AlogConfigDataDlService", "Alog動作状態：pausedへ更新");
														}

														final Intent startIntent = new Intent(context, ServiceStateManagement.class)
																.setAction("com.android.alog.alog_operation_check")
																.putExtra("operation_result", operation);
														// startService can throw when a background start is
														// not allowed or on permission problems; either case
														// is only logged.
														try
														{
															context.startService(startIntent);
														}
														catch (IllegalStateException e)
														{
															DebugLog.logInfo("AlogConfigDataDlService", "IllegalStateException");
														}
														catch (SecurityException e)
														{
															DebugLog.logInfo("AlogConfigDataDlService", "SecurityException");
														}
													}
													else {
														boolean success = true;
														final Intent startIntent = new Intent(context, ServiceStateManagement.class)
																.setAction("com.android.alog.ENABLE")
																.putExtra("extra_enable_config", success)
																.putExtra("extra_alog_parameter", parameter);

														try
														{
															context.startService(startIntent);
														}
														catch (IllegalStateException e)
														{
															DebugLog.logInfo("AlogConfigDataDlService", "onStartCommand(): onServiceFinished(): IllegalStateException");
														}
														catch (SecurityException e)
														{
															DebugLog.logInfo("AlogConfigDataDlService", "onStartCommand(): onServiceFinished(): SecurityException");
														}
													}
												}
											}
											else
											{
												setConfigDlTimerStarted(false);
											}
										}
									});
							// No download means no result callback; START_NOT_STICKY keeps the
							// service from being restarted for it.
							if (!downloadStarted)
							{
								DebugLog.logWarning("AlogConfigDataDlService",
										"onStartCommand(): failed to start thread");
								return START_NOT_STICKY;
							}
						}
						else
						{
							// 国内SIM以外
							DebugLog.logInfo("AlogConfigDataDlService",
									"onStartCommand(): 国内SIM以外");
							return START_NOT_STICKY;
						}
						break;
					case "start_config_download":
						// Only the first start request arms the alarm; the delay comes from the
						// intent and defaults to 23 hours.
						if (!configDlTimerStarted)
						{
							configDlTimerStarted = true;
							scheduleConfigDlAlarm(context,
									intent.getLongExtra("extra_config_download_delay_time", AlogConfigManager.getDownloadIntervalMillis()));
						}
						else
						{
							DebugLog.logInfo("AlogConfigDataDlService",
									"onStartCommand(): config dl timer already started.");
						}
						break;
					case "cancel_config_download":
						if (configDlTimerStarted)
						{
							// Cancels both the pending alarm and any download in progress; the
							// service then stops itself.
							cancelConfigDlAlarm(context);
							AlogConfigManager.cancelConfigDataDownload();
							configDlTimerStarted = false;
						}
						else
						{
							DebugLog.logInfo("AlogConfigDataDlService",
									"onStartCommand(): config dl timer is not started.");
						}
						stopSelf();
						return START_NOT_STICKY;
					default:
						DebugLog.logWarning("AlogConfigDataDlService",
								"onStartCommand(): unknown action");
						return START_NOT_STICKY;
				}
			}
			DebugLog.logInfo("AlogConfigDataDlService",
					"onStartCommand(): return START_STICKY_COMPATIBILITY");
			// Reached after config_download with a started download, after start_config_download,
			// and when the action is null.
			return START_STICKY_COMPATIBILITY;
		}

		/**
		 * Alogコンフィグダウンロード PendingIntent作成を取得する。
		 *
		 * @param context
		 *            コンテキスト。
		 * @return PendingIntent生成の結果を取得する。<br>
		 */
		public final PendingIntent createConfigDlIntent(final Context context)
		{
			final Intent intent = new Intent(context, AlogConfigDataDlService.class).setAction("config_download");
			// Request code 1 with FLAG_UPDATE_CURRENT yields a matching PendingIntent each time,
			// so a new alarm replaces the old one and cancelConfigDlAlarm can cancel the alarm
			// that scheduleConfigDlAlarm set.
			return DeviceInfoUtil.getServicePendingIntent2(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		/**
		 * Alogコンフィグダウンロードアラームを設定する。
		 *
		 * @param context
		 *            コンテキスト。
		 * @param span
		 *            間隔。（ミリ秒）
		 */
		public final void scheduleConfigDlAlarm(final Context context, final long span){
			DebugLog.logInfo("AlogConfigDataDlService",
					"setConfigDlAlarm(): span=" + span);
			final PendingIntent pendingIntent = createConfigDlIntent(context);
			final AlarmManager service = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			final long expirationTime = System.currentTimeMillis() + span;
			// RTC_WAKEUP wakes the device at the wall-clock time; a span of 82,800,000 sets it 23
			// hours from now.
			service.set(AlarmManager.RTC_WAKEUP, expirationTime, pendingIntent);

			// ブロードキャストでJobIDなしをする
			BroadcastMessages.broadcastNextSet(context,
					1, expirationTime, -1);
		}

		/**
		 * Alogコンフィグダウンロードアラームをキャンセルする。
		 *
		 * @param context
		 *            コンテキスト。
		 */
		public final void cancelConfigDlAlarm(final Context context){
			final PendingIntent pendingIntent = createConfigDlIntent(context);
			final AlarmManager service = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			service.cancel(pendingIntent);
		}

		/**
		 * @param configDlTimerStarted the configDlTimerStarted to set
		 */
		public static void setConfigDlTimerStarted(final boolean configDlTimerStarted) {
			AlogConfigDataDlService.configDlTimerStarted = configDlTimerStarted;
		}
	}

	/**
	 * コンフィグデータダウンロード完了通知を受け取るレシーバー。
	 */
	public static class DownloadFinishedReceiver extends BroadcastReceiver
	{
		public ResultHandler resultHandler;

		public DownloadFinishedReceiver(final ConfigDownloadCallback callback)
		{
		}

		/**
		 * 通知先を取得する。通知先は保持されていないため常にnull。
		 */
		public static ConfigDownloadCallback getCallback(final DownloadFinishedReceiver receiver)
		{
			return null;
		}

		public void setResultHandler(final ResultHandler handler)
		{
			resultHandler = handler;
		}

		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			// The receiver unregisters itself on the first finished broadcast, so each
			// registration handles one download.
			if (intent.getAction().equals("com.android.alog.AlogConfigManager.CONFIG_DATA_DOWNLOAD_FINISHED"))
			{
				context.unregisterReceiver(this);
				// A missing RESULT extra reads as -1.
				final int result = intent.getIntExtra("RESULT", -1);
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						// 通知先は保持されていないため、通知は行わない
						getCallback(DownloadFinishedReceiver.this);
					}
				}).start();
			}
		}

		public interface ResultHandler
		{
		}
	}
}
