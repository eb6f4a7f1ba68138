package jp.co.evvetro.ppsdk.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.app.job.JobScheduler;
import android.content.pm.ResolveInfo;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import com.rentedor.audioservice.AudioServicePlugin;
import jp.solvolor.player.MainActivity;
import jp.solvolor.player.SolvolorPPNoticeReceiver;

/** A push reaches the SDK from the app's declared FCM service and is shown; its tap reaches the app's receiver. */
@RunWith(RobolectricTestRunner.class)
public class PP3NNoticeServiceTest {

    @Before
    public void newProcess() throws Exception {
        // One SDK manager a process: each test is a new process with its own Application.
        java.lang.reflect.Field instance = jp.co.evvetro.ppsdk.core.PPSDKManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        AudioServicePlugin.disposeFlutterEngine();
    }

    @Test
    public void pushIsShownAndItsTapReachesTheNoticeReceiver() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle data = new Bundle();
        data.putString("notification_id", "n-7");
        data.putString("notification_title", "Traffic");
        data.putString("notification_message", "Road closed near the station");
        data.putString("trigger_id", "12");
        jp.solvolor.player.start.ServiceHost.push(app, new RemoteMessage(data));
        ShadowLooper.idleMainLooper();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("jp.evvetro.ppsdk3.android.notice.ChannelId", notification.getChannelId());
        assertEquals("Traffic", notification.extras.getString(Notification.EXTRA_TITLE));
        // Without a label in the app's settings the channel is named after the app.
        String label = app.getString(app.getApplicationInfo().labelRes);
        assertEquals(label + "からのお知らせ", nm.getNotificationChannel(notification.getChannelId()).getName().toString());

        // The tap opens the app; the Flutter host's activity hands the intent to the SDK (MainActivity.onResume).
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        Intent tapped = new Intent(opened);
        Robolectric.buildActivity(MainActivity.class, opened).setup();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertTrue(scheduler.getPendingJob(1) != null);
        // What the job scheduler runs for the queued work.
        Robolectric.buildService(PP3NNoticeService.class).create().get().onHandleWork(tapped);
        Intent click = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (PPNoticeReceiver.ACTION_NOTICE_DID_CLICK.equals(sent.getAction())) click = sent;
        }
        assertEquals("n-7", click.getStringExtra("notification_id"));
        assertEquals(12, click.getIntExtra("trigger_id", -1));
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(click, 0);
        assertEquals(SolvolorPPNoticeReceiver.class.getName(), receivers.get(0).activityInfo.name);
    }
}
