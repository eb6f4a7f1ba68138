/*
 * Runs one scheduled config job off the main thread. Depending on the job's action, it either
 * schedules the next config job and asks AlogConfigManager to start a download, or cancels any
 * running download. The job is finished here in every case except when a download actually
 * started; then JobConfigResultListener, given this thread, finishes it once the result arrives.
 * The service, job parameters and context are public fields so that listener can reach them.
 */
package com.android.alog;

import android.app.job.JobParameters;
import android.content.Context;

/**
 * ConfigDataDlJobThread
 */
public class AlogConfigDataDlJobThread extends Thread
{
	public final AlogConfigManager.AlogConfigDataDlJobService service;
	public final String actionType;
	public final JobParameters jobParameters;
	public final Context context;

	/**
	 * コンストラクタ
	 * @param service AlogConfigDataDlJobService
	 * @param actionType String
	 * @param jobParameters JobParameters
	 * @param context Context
	 */
	public AlogConfigDataDlJobThread(final AlogConfigManager.AlogConfigDataDlJobService service, final String actionType,
								final JobParameters jobParameters,
								final Context context){
		this.service = service;
		this.actionType = actionType;
		this.jobParameters = jobParameters;
		this.context = context;
	}

	/**
	 * Thread#run()
	 */
	@Override
	public void run() {
		DebugLog.logInfo("AlogConfigDataDlJobService", "start - Job Running Thread name = " + Thread.currentThread().getName());

		// ダウンロードを開始した場合、ジョブの終了は結果のリスナーで行う
		boolean finishJobHere = true;
		try
		{
			if (actionType != null)
			{
				DebugLog.logWarning("AlogConfigDataDlJobService", "onStartJob() jobID = " + jobParameters.getJobId()
						+ " action = " + actionType);
				switch (actionType)
				{
					case "config_download":
						if (AlogPreferenceUtil.getServiceEnableOnPref(context))
						{
							// ジョブ再設定
							AlogConfigManager.AlogConfigDataDlJobService.scheduleConfigDlFor(service, context);
						}
						if (DeviceInfoUtil.checkStartService2(context))
						{
							// False means the download was skipped or one is already running; no
							// result callback will come, so the job has to be finished below.
							boolean downloadStarted = AlogConfigManager.requestConfigDataDownload(context,
									new JobConfigResultListener(this));

							if (downloadStarted)
							{
								finishJobHere = false;
							}
						}
						break;
					case "cancel_config_download":
						AlogConfigManager.cancelConfigDataDownload();
						break;
					// start_config_download はジョブでは扱わない
					case "start_config_download":
					default:
						DebugLog.logInfo("AlogConfigDataDlJobService",
								"onStartJob(): run():" + "、unknown action");
						break;
				}
			}
		}
		catch (Exception e)
		{
			DebugLog.logException("AlogConfigDataDlJobService", e);
			DebugLog.logInfo("AlogConfigDataDlJobService", "Job処理中にException発生、JOB強制停止");
		}
		finally
		{
			if (finishJobHere)
			{
				AlogConfigManager.AlogConfigDataDlJobService.finishJobFor(service, jobParameters);
			}
		}
		DebugLog.logInfo("AlogConfigDataDlJobService", "end - Job Running Thread");
	}
}
