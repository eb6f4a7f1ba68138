/*
 * Handles a config download result for a job run. When the service is enabled and a new config was
 * saved (result 0), it starts or stops the log jobs according to the stored operation mode, or
 * else passes the config to AlogJobService as a parameter update. In every case it then finishes
 * the job that AlogConfigDataDlJobThread left open.
 */
package com.android.alog;

/**
 * ConfigResultListener
 */
public class JobConfigResultListener implements AlogConfigManager.ConfigResultListener
{
	public final AlogConfigDataDlJobThread thread;

	public JobConfigResultListener(final AlogConfigDataDlJobThread thread)
	{
		this.thread = thread;
	}

	public void onResult(final int resultCode)
	{
		if (AlogPreferenceUtil.getServiceEnableOnPref(thread.context))
		{
			if (resultCode == 0)
			{
				final String json = AlogPrefs.getConfigData3(thread.context);
				String parameter = json != null ? json : "{}";
				if(DataSettingBase.checkOperationMode2(thread.context, parameter))
				{
					DebugLog.logInfo("AlogConfigDataDlJobService", "Update Alog Operation!!!!");

					//Alog動作状態を現在のAlog有効状態SettingPrefsから取り出す
					final boolean isCurrentAlogOperation = AlogPrefs.getAlogOperationMode2(thread.context);
					if (isCurrentAlogOperation)
					{
						DebugLog.logWarning("AlogConfigDataDlJobService","Alog動作状態：enabledへ更新");
						final LogConfigExtended logConfig = DataSetting.parseJson(parameter);
						AlogJobService.updateLogConfig(thread.context, logConfig);
						boolean mayStartService = true;
						AlogJobService.startJobs(thread.context, logConfig, mayStartService);
					}
					else
					{
						DebugLog.logWarning("AlogConfigDataDlJobService", "Alog動作状態：pausedへ更新");
						// Stopping passes this job's own id along with the id list, and
						// ReceiverEvent is disabled so it no longer receives broadcasts.
						AlogJobService.stopJobs(thread.service.getApplicationContext(), thread.jobParameters.getJobId() ,UtilCommon.getJobIdList2(thread.context));

						DeviceInfoUtil.changeComponentEnabledState2(thread.context, "com.android.alog.ReceiverEvent", false);
					}
				}
				else
				{
					AlogJobService.updateParameter(thread.context, parameter);
				}
			}
		}
		AlogConfigManager.AlogConfigDataDlJobService.finishJobFor(thread.service, thread.jobParameters);
	}
}
