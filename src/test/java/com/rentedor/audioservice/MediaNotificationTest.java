/*
 * Builds one playback notification directly with MediaNotificationBuilder, without the service.
 * The item comes from MediaItemMessage.fromMap, the single pause action from
 * MediaButtonIntentFactory, and the MediaStyle from a lambda that wraps a new ExoPlayer in a
 * MediaSession. The test then reads the notification's extras, its channel, and the first action's
 * pending intent.
 */
package com.rentedor.audioservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import androidx.core.app.NotificationCompat;
import androidx.media3.session.MediaStyleNotificationHelper;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The playback notification as the Dart side feeds it: the current item arrives as a map, a
 * pause control as icon/label/action bit; the user sees the item and a pause button whose tap
 * is a pause broadcast to the media-button receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaNotificationTest {

    @Test
    public void notificationShowsTheItemAndPauseButtonSendsThePauseKey() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> item = new HashMap<>();
        item.put("id", "station/TBS");
        item.put("title", "Morning Show");
        item.put("artist", "TBS Radio");
        // The map has only id, title and artist; title and artist are the fields checked below.
        MediaItemMessage mediaItem = MediaItemMessage.fromMap(item);

        // A control as the Dart side gives it: a "drawable/" icon name, a label and the PAUSE bit;
        // its last argument is null.
        AudioService.ControlInfo pause = new AudioService.ControlInfo(
                "drawable/about_solvolor", "Pause",
                PlaybackActions.MediaAction.PAUSE.toBitmask(), null);
        MediaButtonIntentFactory intents =
                new MediaButtonIntentFactory(app, new AudioService.ActionMapper());
        // A non-null action shows that the factory turns the PAUSE bit into a notification action.
        NotificationCompat.Action pauseAction = intents.createAction(pause);
        assertNotNull(pauseAction);

        Notification notification = new MediaNotificationBuilder(app,
                NotificationChannelHelper.getChannelId(app), true, true, -1, new int[] {0},
                Collections.singletonList(pauseAction), null,
                intents.createDeletePendingIntent(), mediaItem, null, true, 90_000L, 120_000L,
                () -> new MediaStyleNotificationHelper.MediaStyle(
                        new androidx.media3.session.MediaSession.Builder(app,
                                new androidx.media3.exoplayer.ExoPlayer.Builder(app).build())
                                .build())).build();

        // The item's title becomes the notification's title, and its artist becomes the text.
        assertEquals("Morning Show",
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("TBS Radio",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The channel id is the package name plus ".channel", and NotificationManager holds that
        // channel once the notification is built.
        assertEquals(app.getPackageName() + ".channel", notification.getChannelId());
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel(app.getPackageName() + ".channel"));

        assertEquals("Pause", notification.actions[0].title.toString());
        // The action's PendingIntent is read through its shadow: a tap broadcasts the pause action
        // string to MediaButtonReceiver.
        Intent tap = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals(MediaButtonReceiver.class.getName(), tap.getComponent().getClassName());
        assertEquals("com.rentedor.audioservice.intent.action.ACTION_NOTIFICATION_PAUSE",
                tap.getAction());
    }
}
