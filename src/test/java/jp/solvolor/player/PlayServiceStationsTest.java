package jp.solvolor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import jp.solvolor.LibBase.PlayStopReason;
import jp.solvolor.LibBase.SolvolorPlaySpec;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.player.model.event.SendPlaybackEvent;
import jp.solvolor.player.service.PlayService;

/**
 * Job 1 (live playback service), its station keys: after the area check, the notification's play
 * with nothing played yet tunes a random station of the local area; next and previous step through
 * that area's list, round its ends.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PlayServiceStationsTest {
    private TabScreensRig rig;

    @Before
    public void setUp() throws Exception {
        App1.ui_backend = null; // a fresh process: no backend left by an earlier test
        rig = new TabScreensRig();
    }

    @After
    public void tearDown() {
        rig.stop();
        App1.ui_backend = null;
    }

    @Test
    public void playTunesALocalStationAndNextAndPreviousStepThroughTheArea() throws Exception {
        ActCustomSchema act = rig.launch();
        SolvolorStation.List local = act.solvolor.getStationList(act.solvolor.getLocalArea().id);
        List<SolvolorPlaySpec> played = new ArrayList<>();
        Disposable d = RxBus.listen(SendPlaybackEvent.class).subscribe(e -> played.add(e.getSolvolorPlaySpec()));
        PlayService service = Robolectric.buildService(PlayService.class).create().get();
        try {
            service.onStartCommand(new Intent("jp.solvolor.Player.PI_MEDIA_PLAY"), 0, 1);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, played.size());
            int at = local.findStationIndex(played.get(0).station.id);
            assertTrue(at >= 0);

            service.onStartCommand(new Intent("jp.solvolor.Player.PI_MEDIA_NEXT"), 0, 2);
            service.onStartCommand(new Intent("jp.solvolor.Player.PI_MEDIA_PREV"), 0, 3);
            service.onStartCommand(new Intent("jp.solvolor.Player.PI_MEDIA_PREV"), 0, 4);
            shadowOf(Looper.getMainLooper()).idle();
            int n = local.size();
            assertEquals(local.get((at + 1) % n).id, played.get(1).station.id);
            assertEquals(local.get(at).id, played.get(2).station.id);
            assertEquals(local.get((at - 1 + n) % n).id, played.get(3).station.id);
        } finally {
            d.dispose();
            service.stopPlay(PlayStopReason.UserControl, 0L, null);
            service.onDestroy();
        }
    }
}
