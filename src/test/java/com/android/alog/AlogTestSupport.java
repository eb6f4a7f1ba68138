package com.android.alog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.Context;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.telephony.TelephonyManager;

import app.norvalix.KLoP2Manager;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import server.AlogRoutes;
import server.StandInServer;

/** What the SDK's tests share: the stand-in server, a Japanese SIM, consent, and running a job. */
final class AlogTestSupport {

    private AlogTestSupport() {
    }

    /** Starts the stand-in server and points the SDK at it through its server setting. */
    static StandInServer startServer(Context context) throws Exception {
        StandInServer server = StandInServer.start();
        System.setProperty("javax.net.ssl.trustStore", AlogRoutes.trustStorePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        context.getSharedPreferences("alog", Context.MODE_PRIVATE).edit()
                .putString("alog_server_setting", AlogRoutes.serverSetting()).commit();
        return server;
    }

    /** A ready SIM of a Japanese operator (MCC 440). */
    static void domesticSim(Context context) {
        TelephonyManager tm = context.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimOperator("44010");
        shadowOf(tm).setNetworkOperator("44010");
    }

    /** The module host starts the SDK and the user agrees, as Klop2Plugin drives it. */
    static void agree(Application app) {
        KLoP2Manager.modules.clear();
        KLoP2Manager.moduleClassNames.clear();
        KLoP2Manager.init(app, false, null);
        KLoP2Manager.setUserAgreement(true);
    }

    static JobInfo pendingJob(Context context, String action) {
        for (JobInfo job : context.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            if (action.equals(job.getExtras().getString("action_type_key"))) {
                return job;
            }
        }
        return null;
    }

    /** The JobParameters the system hands a service for that job. */
    static JobParameters parameters(JobInfo job) {
        return ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(IBinder.class, null),
                ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, job.getId()),
                ClassParameter.from(PersistableBundle.class, job.getExtras()),
                ClassParameter.from(Bundle.class, new Bundle()),
                ClassParameter.from(ClipData.class, null),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(Uri[].class, null),
                ClassParameter.from(String[].class, null),
                ClassParameter.from(Network.class, null));
    }
}
