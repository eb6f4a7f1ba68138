package jp.solvolor.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.karte.android.tracking.Tracker;
import io.reactivex.disposables.Disposable;
import jp.solvolor.LibBase.PlayStopReason;
import jp.solvolor.LibBase.SolvolorPlaySpec;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.player.model.event.SendPlaybackEvent;
import jp.solvolor.player.start.AdvertisingId;
import jp.solvolor.player.start.ServiceHost;

/**
 * AudienceOne and the launch events from the launcher, on a device whose ad
 * service gives an advertising id and which has a browser: the main screen's start opens the
 * browser once on AudienceOne's measurement link with the id; back from it, the area check's end
 * sends the launch events (Treasure Data's app_launch to the stand-in, KARTE's check_id); a play
 * carries AudienceOne's data, which the play service's AudienceOneSender posts.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = AdvertisingId.class, instrumentedPackages = "com.google.android.gms.ads.identifier")
public class AudienceOneStartTest {
    private TabScreensRig rig;
    private ActCustomSchema act;

    @Before
    public void setUp() throws Exception {
        rig = new TabScreensRig();
        ServiceHost.installBrowser(rig.app);
        Tracker.clear(); // a fresh process: nothing queued for KARTE yet
    }

    @After
    public void tearDown() throws Exception {
        if (act != null) {
            act.solvolor.play_stop(PlayStopReason.UserControl);
            MainScreenRig.waitFor("the play's stop", () -> !act.solvolor.getPlayStatus().isPlaying());
        }
        rig.stop();
    }

    @Test
    public void theBrowserOpensOnAudienceOnesLinkAndAPlayCarriesItsData() throws Exception {
        act = rig.start(rig.app.getPackageManager().getLaunchIntentForPackage(rig.app.getPackageName()));
        Intent[] browser = new Intent[1];
        MainScreenRig.waitFor("the browser", () -> {
            Intent next = shadowOf(rig.app).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) browser[0] = next;
            return browser[0] != null;
        });
        Uri link = browser[0].getData();
        assertEquals("pp.d2-apps.net", link.getHost());
        assertEquals(AdvertisingId.ID, link.getQueryParameter("adid"));
        assertEquals(AdvertisingId.ID, Uri.parse(link.getQueryParameter("r")).getQueryParameter("cid"));

        rig.back();
        TabScreensRig.tabs(act);
        String installId = act.solvolor.getAreaAuthResult().getInstallID();
        MainScreenRig.waitFor("the launch events", () -> launchEvent(installId) && tdLaunchEvent(installId));

        List<SolvolorPlaySpec> played = new ArrayList<>();
        Disposable d = RxBus.listen(SendPlaybackEvent.class).subscribe(e -> played.add(e.getSolvolorPlaySpec()));
        try {
            act.solvolor.play_start("JP13", act.solvolor.findStationFromID("TBS"), MainScreenRig.onAirTitle("TBS"), 0L, 0L, 0, 0);
            MainScreenRig.waitFor("the play", () -> !played.isEmpty());
        } finally {
            d.dispose();
        }
        JSONObject data = new JSONObject(played.get(0).audience_one_param);
        assertEquals(AdvertisingId.ID, data.getString("idfa"));
        assertEquals("TBS", data.getString("station"));
        assertEquals("JP13", data.getString("area_id"));
        assertEquals("nonmember", data.getString("member"));
        assertEquals(installId, data.getString("uid"));
    }

    /** Treasure Data's app_launch, uploaded to the stand-in: the device's ad id and the install id. */
    private static boolean tdLaunchEvent(String installId) {
        for (com.google.gson.JsonObject e : server.BaseRoutes.tdEvents()) {
            if ("l0_mobile_sdk.events".equals(e.get("_table").getAsString()) && "app_launch".equals(e.get("event_name").getAsString())
                    && AdvertisingId.ID.equals(e.get("device").getAsString()) && installId.equals(e.get("solvolor_id").getAsString())) return true;
        }
        return false;
    }

    private static boolean launchEvent(String installId) {
        for (Map<String, Object> e : Tracker.pending()) {
            if ("check_id".equals(e.get("event_name")) && installId.equals(((Map<?, ?>) e.get("values")).get("solvolor_id"))) return true;
        }
        return false;
    }
}
