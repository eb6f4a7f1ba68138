/*
 * Posts one emergency and one normal notice through NotificationUtils on the Robolectric
 * application, then reads them back from the shadow NotificationManager. It checks that the
 * boolean picks the channel and that title and text pass through. It also checks that a null title
 * is replaced by the app's name, that a tap opens InitTermActivity in the app's package, and that
 * each channel plays a raw sound of the app.
 */
package jp.solvolor.player.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import jp.solvolor.player.R;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilsTest {

    @Test
    public void townInformationIsPostedOnItsChannelWithItsSoundAndOpensTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        // init is given the application before any send; the channels and notifications are later
        // read from this application's NotificationManager.
        NotificationUtils.init(app);

        // The last argument picks the channel: true posts on SoundUD_Emergency and false on
        // SoundUD_Normal, as the lookups below expect.
        NotificationUtils.sendNotification("避難情報", "高台へ避難してください", true);
        NotificationUtils.sendNotification(null, "お店のお知らせ", false);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        // Exactly two are posted, so the second send did not replace the first.
        assertEquals(2, posted.size());

        // Notifications are looked up by channel id rather than by posting order.
        Notification emergency = find(posted, "SoundUD_Emergency");
        assertEquals("避難情報", emergency.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("高台へ避難してください", emergency.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The intent saved in the content PendingIntent is the one a tap would start.
        Intent tap = shadowOf(emergency.contentIntent).getSavedIntent();
        assertEquals(app.getPackageName(), tap.getComponent().getPackageName());
        assertEquals("jp.solvolor.player.InitTermActivity", tap.getComponent().getClassName());

        // Without a title the app's name stands in.
        Notification normal = find(posted, "SoundUD_Normal");
        assertEquals(app.getString(R.string.AppName), normal.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // The channels play the app's own raw sounds.
        NotificationChannel emergencyChannel = nm.getNotificationChannel("SoundUD_Emergency");
        NotificationChannel normalChannel = nm.getNotificationChannel("SoundUD_Normal");
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.emergency), emergencyChannel.getSound());
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.normal), normalChannel.getSound());
        // openRawResource throws if no such raw resource is packaged, so this proves the sound
        // file is there.
        assertNotNull(app.getResources().openRawResource(R.raw.emergency));
    }

    /**
     * Returns the first posted notification on the channel; an AssertionError naming the channel
     * fails the test when none is found.
     */
    private static Notification find(List<Notification> posted, String channel) {
        for (Notification n : posted) {
            if (channel.equals(n.getChannelId())) {
                return n;
            }
        }
        throw new AssertionError("no notification on " + channel);
    }
}
