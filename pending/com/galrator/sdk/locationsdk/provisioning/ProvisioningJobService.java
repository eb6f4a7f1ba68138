/*
 * Runs as the recurring refresh job that ProvisioningComponent schedules, and posts a REUSE
 * request so the component fetches again with its last stored request.
 */
package com.galrator.sdk.locationsdk.provisioning;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.galrator.sdk.locationsdk.dispatcher.Dispatcher;
import com.galrator.sdk.locationsdk.utils.Logger;

/**
 * The JobService to check new version provisioning data available.
 */
public class ProvisioningJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Logger.logDebug("GT" + this.getClass().getSimpleName(), "!Refreshing provisioning.");
        Dispatcher.instance().post(this, "com.gt.sdk.topic.retrieveProvisioning", ProvisioningRequest.REUSE);
        // Returning false tells the dispatcher the job is already finished, because posting the
        // request is its only work.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return true;
    }
}
