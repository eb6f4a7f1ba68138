package jp.solvolor.player.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.solvolor.LibBase.PlayStopReason;
import jp.solvolor.LibBase.SolvolorPlaySpec;
import jp.solvolor.LibBase.SolvolorStation;

/**
 * The live playback service: a stop of a live station leaves the media notification with
 * prev / play / next on PlayService and a tap that opens the app's launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayServiceTest {

    @Test
    public void aStoppedLiveStationLeavesPrevPlayNextInTheNotification() {
        Application app = RuntimeEnvironment.getApplication();
        PlayService service = Robolectric.buildService(PlayService.class).create().get();
        SolvolorPlaySpec spec = new SolvolorPlaySpec();
        spec.station = new SolvolorStation();
        spec.station.id = "TBS";
        spec.station.name = "TBS Radio";

        service.stopPlay(PlayStopReason.UserControl, 0L, spec);
        shadowOf(Looper.getMainLooper()).idle();

        Notification n = shadowOf(service).getLastForegroundNotification();
        assertNotNull(n);
        assertEquals(3, NotificationCompat.getActionCount(n));
        String[] actions = {PlayService.PI_MEDIA_PREV, PlayService.PI_MEDIA_PLAY, PlayService.PI_MEDIA_NEXT};
        for (int i = 0; i < 3; i++) {
            Intent sent = shadowOf(n.actions[i].actionIntent).getSavedIntent();
            assertEquals(actions[i], sent.getAction());
            assertEquals(PlayService.class.getName(), sent.getComponent().getClassName());
        }
        // The tap opens the app: the component SolvolorMeta1 names is an activity of the manifest.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("jp.solvolor.player.InitTermActivity",
                app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
    }
}
