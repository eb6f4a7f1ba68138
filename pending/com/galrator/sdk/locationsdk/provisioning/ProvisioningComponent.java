package com.galrator.sdk.locationsdk.provisioning;

import android.content.Context;
import android.support.annotation.Nullable;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.google.gson.Gson;
import com.galrator.sdk.locationsdk.Utilities;
import com.galrator.sdk.locationsdk.dispatcher.Callback;
import com.galrator.sdk.locationsdk.dispatcher.Component;
import com.galrator.sdk.locationsdk.dispatcher.Signal;
import com.galrator.sdk.locationsdk.network.NetworkRequest;
import com.galrator.sdk.locationsdk.network.NetworkResponse;
import com.galrator.sdk.locationsdk.utils.Logger;

/**
 * The provisioning retriever.
 * This component is responsible for retrieving provisioning data either from vendor
 * or default. On retrieving done, notify all registered listener.
 */
public class ProvisioningComponent extends Component {

    // indicate that the next message input from NetworkComponent is the retrieved provisioning json
    private static final String NETWORK_REQUEST_SOURCE = "provisioning_request";

    // the recently retrieved provisioning data
    @Nullable
    private ProvisioningData mProvisioningData = null;

    // the last provisioning request sent to retrieve json data from network
    @Nullable
    private ProvisioningRequest mLastProvisioningRequest = null;

    private Component.Port pProvisioningOutput;
    private Component.Port pNetworkRequestOutput;
    private Context mContext;

    // to make sure only try to retrieve default provisioning once
    private boolean requestedDefault;


    /**
     * Only the application context is kept, since it is held for the component's lifetime and
     * handed to the job scheduler.
     */
    public ProvisioningComponent(Context context) {
        setName("GTProvisioningComponent");
        Logger.logDebug(getName(), "created " + getName());
        mContext = context.getApplicationContext();
        addInputs();
        addOutputs();
    }

    /**
     * Set the last ProvisioningRequest.
     * This method is necessary to re-retrieve provisioning data with a REUSE request.
     * @param lastProvisioningRequest The latest provisioning request used to retrieve provisioning data
     *                                from network.
     */
    public void setProvisionRequest(ProvisioningRequest lastProvisioningRequest) {
        // Must be called before open. Both onOpen and a REUSE request do nothing but log while
        // this is null.
        mLastProvisioningRequest = lastProvisioningRequest;
    }

    private void addInputs() {
        addInput("com.gt.sdk.topic.retrieveProvisioning", ProvisioningRequest.class, new Callback() {
            @Override
            public void onEvent(Object source, String name, Object event) {
                ProvisioningRequest prov = (ProvisioningRequest) event;
                switch (prov) {
                    case DEFAULT:
                    case VENDOR:
                        retrieveProvisioning(prov);
                        break;
                    case REUSE:
                        // REUSE posts the stored request, not REUSE itself, so the URL is built
                        // from that request's kind and access key.
                        if (Utilities.isNotNull(mLastProvisioningRequest)) {
                            /* any time call retrieve provisioning data from network with ProvisioningRequest.REUSE,
                             * allows to try again ProvisioningRequest.DEFAULT when fail to get
                             * vendor's provisioning data
                             */
                            requestedDefault = false;
                            retrieveProvisioning(mLastProvisioningRequest);
                        } else {
                            Logger.logError(getName(), "!!! No previous request, abort current data request");
                        }
                        break;
                    default:
                        Logger.logDebug(getName(), "!!! Wrong. not valid provisioning request");
                        break;
                }
            }
        });

        // body of the signal does not have meaning (any body is ok),
        // input means request to retrieve ProvisioningData from source entity
        addInput("com.gt.sdk.topic.requestProvisioningData", Signal.class, new Callback() {
            @Override
            public void onEvent(Object source, String name, Object event) {
                Logger.logDebug(getName(), "Received request provisioning data from source: " + event);
                // Before the first successful fetch the request is only logged; no fetch is
                // started here.
                if (Utilities.isNotNull(mProvisioningData)) {
                    // broadcast the last retrieved ProvisioningData
                    pProvisioningOutput.post(mProvisioningData);
                } else {
                    Logger.logDebug(getName(), "!!! No provisioning found. try to send a retrieve provisioning request.");
                }
            }
        });

        addInput("com.gt.sdk.topic.networkResponse", NetworkResponse.class, new Callback() {
            @Override
            public void onEvent(Object source, String name, Object event) {
                NetworkResponse response = (NetworkResponse) event;

                // Network responses for every component arrive on this topic; only those tagged
                // with this component's source are handled.
                if (!NETWORK_REQUEST_SOURCE.equals(response.request.source)) return;

                if (response.result == NetworkResponse.Result.SUCCESS) {
                    Logger.logInfo(getName(), "! Provisioning data has been retrieved");
                    Gson gson = new Gson();
                    // Gson builds the object through its no-arg constructor, so keys missing from
                    // the JSON keep the field defaults. JSON keys must match the field names.
                    ProvisioningData provisioningData = gson.fromJson(response.body, ProvisioningData.class);
                    mProvisioningData = provisioningData;
                    pProvisioningOutput.post(provisioningData);
                } else {
                    // Only a missing resource triggers the fallback; other failures are logged and
                    // the previous data stays in place.
                    if (response.failReason == NetworkResponse.FailReason.RESOURCE_NOT_FOUND) {
                        // The flag allows one DEFAULT attempt, so a missing default file cannot
                        // cause an endless request loop.
                        if (!requestedDefault) {
                            Logger.logInfo(getName(), "! Fail to retrieve vendor's provisioning data, using default provisioning");
                            retrieveProvisioning(ProvisioningRequest.DEFAULT);
                            requestedDefault = true;

                        } else {
                            Logger.logInfo(getName(), "! Fail to retrieve default provisioning data, using local provisioning");
                        }
                    } else {
                        Logger.logError(getName(), "network is not available when update provisioning data");
                    }

                }
            }
        });
    }


    private void addOutputs() {
        pProvisioningOutput = addOutput("com.gt.sdk.topic.provisioningData", ProvisioningData.class);
        pNetworkRequestOutput = addOutput("com.gt.sdk.topic.networkRequest", NetworkRequest.class);

    }

    private void retrieveProvisioning(ProvisioningRequest request) {
        // The request's kind picks the path, e.g. VENDOR with key "abc" gives
        // ".../sdk/native/vendor/android/3.0/abc.json".
        NetworkRequest networkRequest = new NetworkRequest(null, "https://cdn.locsdk.example/sdk/native/" + request.getUrl(), null, NETWORK_REQUEST_SOURCE);
        pNetworkRequestOutput.post(networkRequest);
    }

    @Override
    protected void onOpen() {
        // Opening fetches at once and then schedules the periodic refresh; without a request
        // neither happens.
        if (Utilities.isNotNull(mLastProvisioningRequest)) {
            retrieveProvisioning(mLastProvisioningRequest);
            setUpRefreshingJobSchedule();
        } else {
            Logger.logError(getName(), "!!! Provisioning request hasn't set yet, fail to open \"ProvisioningComponent\"");
        }
    }

    /**
     * Setup a recurring job to check if new provisioning data available (about every 12 hours).
     */
    private void setUpRefreshingJobSchedule() {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(mContext));
        // A fixed tag with replaceCurrent means reopening replaces the scheduled job instead of
        // adding another. The window is 43140 to 43200 seconds, just under 12 hours.
        Job myJob = dispatcher.newJobBuilder()
                .setService(ProvisioningJobService.class)
                .setTag("refreshingProvisioningJob")
                .setRecurring(true)
                .setLifetime(1)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .setTrigger(Trigger.executionWindow(12 * 60 * 60 - 60, 12 * 60 * 60))
                .setReplaceCurrent(true)
                .setConstraints(2)
                .build();
        // mustSchedule throws if the driver cannot schedule the job.
        dispatcher.mustSchedule(myJob);
    }

}
