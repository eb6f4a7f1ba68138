/*
 * Checks the KARTE push path, from message to tap. After KarteApp.setup, the test registers a
 * launcher activity and shows that MessageHandler.handleMessage refuses a message without KARTE
 * keys. It then passes a KARTE message through the app's FCM service host and checks the one
 * notification posted. Opening MessageReceiveActivity with the tap's intent must start the
 * launcher without the campaign extra and finish the activity. The last pending Tracker event must
 * be a message click carrying the push's event values and campaign id.
 */
package io.karte.android.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import com.google.firebase.messaging.RemoteMessage;
import io.karte.android.KarteApp;
import io.karte.android.tracking.Tracker;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A KARTE push becomes a notification; its tap tracks the click and opens the app's screen. */
@RunWith(RobolectricTestRunner.class)
public class KartePushTest {

    @Test
    public void aKartePushIsShownAndItsTapOpensTheAppAndTracksTheClick() {
        Application app = RuntimeEnvironment.getApplication();
        KarteApp.setup(app, "app-key");
        ComponentName launcher = new ComponentName(app.getPackageName(), "jp.solvolor.player.InitTermActivity");
        // Registers the launcher activity with a MAIN/LAUNCHER filter; the tap below is expected
        // to open this component.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);

        RemoteMessage other = new RemoteMessage.Builder("sender").addData("title", "x").build();
        // A message without krt_push_notification returns false, meaning MessageHandler does not
        // handle it.
        assertFalse(MessageHandler.handleMessage(app, other));

        // krt_attributes gives the title and body, and krt_event_values supplies the values the
        // click event later carries.
        RemoteMessage push = new RemoteMessage.Builder("sender")
                .addData("krt_push_notification", "true")
                .addData("krt_attributes", "{\"title\":\"New program\",\"body\":\"Starts at 9\"}")
                .addData("krt_campaign_id", "c-1")
                .addData("krt_shorten_id", "s-1")
                .addData("krt_event_values", "{\"station\":\"QRR\"}")
                .build();
        // The push goes through the app's FCM service host rather than calling MessageHandler
        // directly.
        jp.solvolor.player.start.ServiceHost.push(app, push); // through the app's declared FCM service

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("New program", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        // The tap targets MessageReceiveActivity, not the launcher, so the click is tracked before
        // the app opens.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(MessageReceiveActivity.class.getName(), tap.getComponent().getClassName());

        MessageReceiveActivity activity = Robolectric.buildActivity(MessageReceiveActivity.class, tap).create().get();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(launcher, opened.getComponent());
        // The campaign id is not forwarded to the opened screen; it appears only in the tracked
        // click.
        assertNull(opened.getStringExtra("krt_campaign_id"));
        assertTrue(activity.isFinishing());

        // The click is the newest pending event, so it is read from the end of the list.
        Map<String, Object> click = Tracker.pending().get(Tracker.pending().size() - 1);
        assertEquals("_message_click", click.get("event_name"));
        Map<?, ?> values = (Map<?, ?>) click.get("values");
        assertEquals("QRR", values.get("station"));
        assertEquals("c-1", ((Map<?, ?>) values.get("message")).get("campaign_id"));
    }
}
