package com.android.alog;

import android.app.Notification;
import android.content.Context;

import module.ModuleBase;
import app.norvalix.ModuleIntent;

/**
 * Class to be called from an external module.
 *
 *
 * @hide
 */
public abstract class AlogModuleInterface2 extends ModuleBase {
    /**
     * The context.
     *
     * @hide
     */
    protected Context mContext = null;

    /**
     * Log tag
     *
     * @hide
     */
    protected static final String LOG_TAG = "AlogModuleInterface";

    /**
     * Initializes processing.
     * <p>
     * Stores the context of the calling module.
     *
     * @param context @context is substituted for the context of the calling
     *                module
     * @param notification not used
     * @return none
     * @hide
     */
    @Override
    public void init(Context context, @SuppressWarnings("unused") boolean isFinalized, @SuppressWarnings("unused") Notification notification) {
        // Other methods pass mContext to AlogLib and AlogPrefs, so init must run first.
        // isFinalized and notification are ignored.
        DebugLog.logWarning(LOG_TAG, "init(): context = " + context);

        mContext = context;
    }

    /**
     * Not used.
     *
     * @hide
     */
    public int requestAction(@SuppressWarnings("unused") ModuleIntent intent) {
        throw null;
    }

    /**
     * Sets the module number of the JobScheduler ID
     *
     * @param jobId number specifying JobScheduler ID
     * @return 0
     * @hide
     */
    @Override
    public int setJobModuleNumber(int jobId) {
        DebugLog.logWarning(LOG_TAG, "setJobModuleNumber(): moduleNumber = " + jobId);
        // Each call also resets the job count to 8.
        AlogPrefs.setJobModuleNumber3(mContext, jobId);
        AlogPrefs.setJobCount3(mContext, 8);

        return 0;
    }

    /**
     * Gets the module information.
     *
     */
    public String getModuleInfo() {
        DebugLog.logWarning(LOG_TAG, "getModuleInfo()");

        StringBuilder sb = new StringBuilder();
        sb.append("Alog");

        sb.append(", ");
        sb.append("com.android.alog");

        sb.append(", ");
        sb.append("02.20.06.00");

        sb.append(", ");
        sb.append(getUserAgreement());

        return sb.toString();
    }

    /**
     * Gets the consent of the user.
     *
     * @return false: Disabled Alog function<br>
     *    true: Enabled Alog function<br>
     * @hide
     */
    @Override
    public boolean getUserAgreement() {
        DebugLog.logWarning(LOG_TAG, "getUserAgreement()");
        // With a null mContext, isEnable returns false.
        return AlogLib.getInstance().isEnable(mContext);
    }

    /**
     * Sets the consent of the user.
     *
     * @param agreement
     *                  <ul>
     *                  <li>False - Disable</li>
     *                  <li>True - Enable</li>
     *                  </ul>
     * @return 0 success, 1 argument error, 3 other error
     * @hide
     */
    @Override
    public int setUserAgreement(boolean agreement) {
        DebugLog.logWarning(LOG_TAG, "setUserAgreementStatus(): " + agreement);

        // Returns early when the state already matches. With a null mContext the check is skipped,
        // enable3 or disable return -1, and the result is 1.
        if (mContext != null && AlogLib.getInstance().isEnable(mContext) == agreement) {
            DebugLog.logWarning(LOG_TAG, "setUserAgreementStatus(): already set");
            return 0;
        }

        int alogLibResult;
        if (agreement) {
            alogLibResult = AlogLib.getInstance().enable3(mContext);
        } else {
            alogLibResult = AlogLib.getInstance().disable(mContext);
        }

        DebugLog.logWarning(LOG_TAG, "setUserAgreement(): alogLibResult = " + alogLibResult);

        // Maps 0 to 0 and -1 to 1. Every other code, such as -2, -4 or -99, becomes 3.
        switch (alogLibResult) {
            case 0:
                return 0;

            case -1:
                return 1;

            default:
                return 3;
        }
    }
}
