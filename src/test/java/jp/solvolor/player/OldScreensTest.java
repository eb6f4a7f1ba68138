package jp.solvolor.Player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.net.URL;

import org.json.JSONObject;

import jp.solvolor.player.MainScreenRig;
import jp.solvolor.LibBase.SolvolorServiceConfigManager;
import jp.solvolor.Player.activity.ActMain;
import jp.solvolor.Player.activity.ActShare;
import jp.solvolor.Player.activity.ActTwitterAuth;
import jp.solvolor.Player.helper.Share;
import jp.solvolor.player.App1;
import jp.solvolor.player.alarm.AlarmData;
import jp.solvolor.player.start.DeviceClock;
import jp.solvolor.player.start.ServiceHost;
import server.StandInServer;

/**
 * The older generation's screens, started by name as Android would, on a device in Tokyo with the
 * stand-in server: the splash that waits for the area check, then settings, alarm list, share and
 * login.
 */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {
    StandInServer server;
    Application app;
    DeviceClock clock;
    final java.util.TimeZone zone = java.util.TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("solvolor.config_host", server.baseUrl());
        System.setProperty("solvolor.partial_key_file", "stubs/server/base/authkey.bin");
        app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(provider, true);
            Location here = new Location(provider);
            here.setLatitude(35.69);
            here.setLongitude(139.69);
            here.setAccuracy(10);
            here.setTime(System.currentTimeMillis());
            here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(here);
        }
        ServiceHost.freeMemory(app);
        ServiceHost.trustStandInServer();
        clock = DeviceClock.start();
        ServiceHost.connectWifi(app);
        String url = server.baseUrl() + "/res/app/config/aSmartPhone7o.xml";
        // What the launcher's GetHostServerUrlTask keeps: the config file and the host list it names.
        SolvolorServiceConfigManager config = new SolvolorServiceConfigManager(url, new URL(url).openStream().readAllBytes());
        String origin = config.getConfig().get1("origin");
        config.setSolvolorHostServerUrl(new JSONObject(new String(new URL(origin).openStream().readAllBytes(), "UTF-8")));
        App1.serviceConfigManager = config;
        // Android runs each start in a new process; these tests share one JVM, so the old
        // screens' shared background of an earlier test is dropped.
        Field f = SolvolorActivityBase.class.getDeclaredField("background_worker");
        f.setAccessible(true);
        f.set(null, null);
        // nor the play service an earlier test started
        org.robolectric.util.ReflectionHelpers.setStaticField(jp.solvolor.LibService.SolvolorServiceBase.class, "refService", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(jp.solvolor.LibService.SolvolorServiceBase.class, "isStartServiceFinished", false);
    }

    /** The guide's time format, made in the zone of the JVM when its class first loaded (a process's zone). */
    private static java.text.SimpleDateFormat guideTimeFormat() throws ReflectiveOperationException {
        Field f = jp.solvolor.LibClient.SolvolorProgram.class.getDeclaredField("epg_time_format");
        f.setAccessible(true);
        return (java.text.SimpleDateFormat) f.get(null);
    }

    @After
    public void tearDown() throws Exception {
        java.util.TimeZone.setDefault(zone);
        guideTimeFormat().setTimeZone(zone);
        clock.stop();
        System.clearProperty("solvolor.config_host");
        System.clearProperty("solvolor.partial_key_file");
        App1.serviceConfigManager = null;
        // Android ends the process, and the old screens' shared background with it: its workers
        // (the info downloads) asked this test's server on in the tests after
        jp.solvolor.LibClient.SolvolorUIBackground background = org.robolectric.util.ReflectionHelpers.getStaticField(SolvolorActivityBase.class, "background_worker");
        if (background != null) background.dispose();
        server.stop();
    }

    /** The old launcher's splash: the launcher starts the area check and opens it; it ends initialized. */
    ActAreaCheck splash() throws Exception {
        ActAreaCheck splash = Robolectric.buildActivity(ActAreaCheck.class).setup().get();
        splash.env.solvolor.startAreaAuth(true);
        try {
            MainScreenRig.waitFor("the area check", splash::isFinishing);
        } catch (AssertionError e) {
            jp.solvolor.LibBase.AreaAuthResult r = splash.env.solvolor.getAreaAuthResult();
            fail("area check: " + r.getState() + " " + r.getErrorReason() + " " + r.getProgress() + " / " + ((TextView) splash.findViewById(R.id.TextView00)).getText());
        }
        return splash;
    }

    static void facebookOnThisMachine() {
        // The Facebook SDK starts only with an app id, which the app names nowhere (the manifest's
        // com.facebook.sdk.ApplicationId), and its Graph host is kept on this machine.
        FacebookSdk.setApplicationId("0");
        FacebookSdk.setFacebookDomain("localhost");
    }

    @Test
    public void theSplashEndsInitializedInTokyo() throws Exception {
        ActAreaCheck splash = splash();
        assertEquals(ActAreaCheck.RESULT_INITIALIZED, shadowOf(splash).getResultCode());
        assertEquals("JP13", splash.env.solvolor.getLocalArea().id);
    }

    @Test
    public void settingsOffTimerChoiceIsKeptAndMarked() throws Exception {
        splash();
        ActSetting setting = Robolectric.buildActivity(ActSetting.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        setting.findViewById(R.id.btnOffTimer).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        shadowOf(dialog.getListView()).performItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(30 * 60, setting.env.solvolor.getPlayStatus().getOffTimerDuration());
        setting.findViewById(R.id.btnOffTimer).performClick();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("30分(選択中)", again.getListView().getAdapter().getItem(2));
    }

    @Test
    public void alarmListShowsTheSavedAlarmAndOpensItInTheForm() throws Exception {
        splash();
        AlarmData alarm = new AlarmData();
        alarm.station_id = "TBS";
        alarm.station_name = "TBSラジオ";
        alarm.title = "Morning";
        alarm.hour = 7;
        alarm.minute = 5;
        alarm.year = 2031;
        alarm.month = 1;
        alarm.day = 6;
        alarm.sound = "チャイム";
        alarm.enabled = true;
        alarm.save(app, false);

        ActAlarmList list = Robolectric.buildActivity(ActAlarmList.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout rows = list.findViewById(R.id.llAlarmList);
        assertEquals(1, rows.getChildCount());
        assertEquals("Morning", ((TextView) rows.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.tvDetail)).getText().toString().contains("7時5分"));
        // The station's logo, from the file the area check kept (station-logo/TBS-2).
        assertNotNull(((android.widget.ImageView) rows.getChildAt(0).findViewById(R.id.ivIcon)).getDrawable());

        rows.getChildAt(0).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(AlarmData.meta.getItemURI(alarm.id), next.getData());
        ActAlarmForm form = Robolectric.buildActivity(ActAlarmForm.class, next).setup().get();
        assertEquals("Morning", ((EditText) form.findViewById(R.id.etTitle)).getText().toString());
        assertEquals("TBSラジオ", ((TextView) form.findViewById(R.id.tvStationName)).getText().toString());
    }

    @Test
    public void aTweetWithoutALinkedAccountGoesToTheSignInPage() throws Exception {
        splash();
        Intent intent = new Intent(app, ActShare.class);
        Share.Type.TwitterTweet.putIntentExtra(intent, "share_type");
        intent.putExtra("share_text", "【TBSラジオ：Morning】");
        facebookOnThisMachine();
        ActShare share = Robolectric.buildActivity(ActShare.class, intent).setup().get();
        EditText text = share.findViewById(R.id.text_input);
        assertEquals("【TBSラジオ：Morning】\n#solvolor", text.getText().toString());

        share.findViewById(R.id.btnSend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ActTwitterAuth.class.getName(), next.getComponent().getClassName());
        assertEquals(Share.Type.TwitterTweet, Share.Type.getIntentExtra(next, "share_type", Share.Type.Error));
    }

    @Test
    public void loginFormSignsInAndClosesTheLoginScreen() throws Exception {
        ActLogin login = Robolectric.buildActivity(ActLogin.class).setup().get();
        login.findViewById(R.id.btnLoginForm).performClick();
        android.app.Dialog form = login.login_form.login_dialog;
        assertNotNull(form);
        ((EditText) form.findViewById(R.id.etMailAddress)).setText("listener1@example.jp");
        ((EditText) form.findViewById(R.id.etPassword)).setText("solvolor-pass1");
        form.findViewById(R.id.btnLogin).performClick();
        MainScreenRig.waitFor("the login", login::isFinishing);

        assertEquals("listener1@example.jp", login.env.solvolor.getLoginState().mail_address);
    }

    /**
     * The old launcher opened with a station's link: ActRoot starts the area check, then opens the
     * old main screen, which plays the station and shows its schedule with the header player.
     */
    @Test
    public void theOldLauncherOpensTheMainScreenOnTheLinkedStation() throws Exception {
        // A device in Tokyo keeps Tokyo time (the schedule's on-air marks read the device's zone).
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Tokyo"));
        guideTimeFormat().setTimeZone(java.util.TimeZone.getDefault()); // as if loaded in Tokyo
        Intent launch = new Intent(app, ActRoot.class).setData(Uri.parse("solvolor://solvolor.jp/TBS?area=JP13"));
        ActivityController<ActRoot> root = Robolectric.buildActivity(ActRoot.class, launch).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ActAreaCheck.class.getName(), next.getComponent().getClassName());
        ActAreaCheck splash = Robolectric.buildActivity(ActAreaCheck.class, next).setup().get();
        MainScreenRig.waitFor("the area check", splash::isFinishing);

        root.pause().resume();
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(ActMain.class.getName(), next.getComponent().getClassName());
        facebookOnThisMachine();
        ActMain main = Robolectric.buildActivity(ActMain.class, next).setup().get();
        MainScreenRig.waitFor("the schedule", () -> main.getSupportFragmentManager().findFragmentById(R.id.container_main_content) != null);
        assertEquals("TBS", main.env.solvolor.getPlayStatus().getStation().id);
        // The header player's program: what is heard on the station (the program on air at the
        // play status's pseudo time, now less the live delay), from the area's guide.
        MainScreenRig.waitFor("the program heard", () -> main.getCurrentProgram() != null
                && heardOn(main).equals(main.getCurrentProgram().title));
        // The schedule: a page a station of the area, the station's rows with the one on air marked.
        androidx.viewpager.widget.ViewPager pager = main.findViewById(R.id.program_schedule_pager);
        MainScreenRig.waitFor("the stations' schedules", () -> pager.getAdapter() != null && pager.getChildCount() > 0);
        assertEquals(4, pager.getAdapter().getCount());
        // its mark follows the same time (the schedule's timer moves it every 15 seconds)
        java.util.List<String> tbs = MainScreenRig.titlesOf("TBS");
        MainScreenRig.waitFor("the mark on the program heard", () -> heardOn(main).equals(markedOn(pager, tbs)));
    }

    /** The old guide's program of TBS at the main screen's pseudo time: the stand-in's data (stubs/server/api/programs.json). */
    private static String heardOn(ActMain main) {
        try {
            return MainScreenRig.onAirTitle("TBS", main.env.solvolor.getPlayStatus().getPseudoTime());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The TBS row (one of TBS's titles) the schedule marks as on air (a disabled cell). */
    private static String markedOn(androidx.viewpager.widget.ViewPager pager, java.util.List<String> tbs) {
        String marked = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            android.widget.ListView list = pager.getChildAt(i).findViewById(R.id.program_schedule_page_list);
            for (int row = 0; row < list.getCount(); row++) {
                View cell = list.getAdapter().getView(row, null, list);
                String title = ((TextView) cell.findViewById(R.id.programs_cell_title)).getText().toString();
                if (tbs.contains(title) && !cell.isEnabled()) marked = title;
            }
        }
        return marked;
    }

    /**
     * The old main screen with no station yet opens the station picker; the station picked there
     * is what the main screen plays when it comes back.
     */
    @Test
    public void theOldMainScreenPlaysTheStationPickedInThePicker() throws Exception {
        splash();
        facebookOnThisMachine();
        ActivityController<ActMain> main = Robolectric.buildActivity(ActMain.class).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(jp.solvolor.Player.activity.ActStationSelect.class.getName(), next.getComponent().getClassName());
        jp.solvolor.Player.activity.ActStationSelect picker = Robolectric.buildActivity(jp.solvolor.Player.activity.ActStationSelect.class, next).setup().get();
        MainScreenRig.waitFor("the picker's pages", () -> picker.getRegion(0) != null
                && picker.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof jp.solvolor.Player.activity.StationPageFragment && f.getView() != null));
        jp.solvolor.Player.activity.StationPageFragment page = (jp.solvolor.Player.activity.StationPageFragment) picker.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof jp.solvolor.Player.activity.StationPageFragment && f.getArguments().getInt("page_idx") == 0).findFirst().get();
        android.widget.ListView stations = page.getListView();
        int row = -1;
        for (int i = 0; i < stations.getCount(); i++) if ("QRR".equals(picker.getRegion(0).station_list.get(i).id)) row = i;
        shadowOf(stations).performItemClick(row);
        assertTrue(picker.isFinishing());

        main.pause().resume();
        MainScreenRig.waitFor("the picked station's play", () -> main.get().env.solvolor.getPlayStatus().getStation() != null);
        assertEquals("QRR", main.get().env.solvolor.getPlayStatus().getStation().id);
        // and loads the station's feeds from this test's server, which ends with the test
        MainScreenRig.waitFor("the picked station's feeds", () -> !main.get().getSupportLoaderManager().hasRunningLoaders());
    }

    /** The station picker opens on the page that holds the last station (ABC: the third, 近畿). */
    @Test
    public void thePickerOpensOnTheLastStationsPage() throws Exception {
        splash();
        Intent it = new Intent(app, jp.solvolor.Player.activity.ActStationSelect.class).putExtra("station_id", "ABC");
        jp.solvolor.Player.activity.ActStationSelect picker = Robolectric.buildActivity(jp.solvolor.Player.activity.ActStationSelect.class, it).setup().get();
        MainScreenRig.waitFor("the picker's pages", () -> picker.getRegion(2) != null);
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) picker.findViewById(R.id.vpStationPages)).getCurrentItem());
    }

    /** The old memo list shows a song kept as a memo, under the day it was kept. */
    @Test
    public void theOldMemoListShowsAKeptSong() throws Exception {
        splash();
        jp.solvolor.LibClient.SolvolorStationFeed.Item song = new jp.solvolor.LibClient.SolvolorStationFeed.Item();
        song.type = "music";
        song.title = "Morning Song";
        song.artist = "The Band";
        song.stamp = "20261215091500";
        song.station_id = "TBS";
        assertEquals(jp.solvolor.LibClient.SolvolorMemo.OK, jp.solvolor.LibClient.SolvolorMemo.add(app, song));

        ActMemoList memo = Robolectric.buildActivity(ActMemoList.class).setup().get();
        android.widget.ListView rows = memo.findViewById(R.id.lvMemoList);
        assertEquals(2, rows.getCount());
        View day = rows.getAdapter().getView(0, null, rows);
        assertEquals(View.VISIBLE, day.findViewById(R.id.tvDate).getVisibility());
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("Morning Song", ((TextView) row.findViewById(R.id.tvSongTitle)).getText().toString());
        assertEquals("The Band", ((TextView) row.findViewById(R.id.tvSongArtist)).getText().toString());
    }

    /**
     * The now-on-air screen, started by name: a tap on a station of its station list plays the
     * station, and its panels show what the stand-in has for it: the program on air, the songs and
     * the topic of its feed, the area's program list, whose row opens the program's detail.
     */
    @Test
    public void theNowOnAirPanelsShowThePickedStation() throws Exception {
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Tokyo"));
        guideTimeFormat().setTimeZone(java.util.TimeZone.getDefault());
        splash();
        ServiceHost.hostMediaBrowserService(app, jp.solvolor.player.service.PlayService.class);
        ActivityController<ActNowOnAir> controller = Robolectric.buildActivity(ActNowOnAir.class).setup();
        ActNowOnAir host = controller.get();
        MainScreenRig.waitFor("the station list", () -> !host.panel_station_list.station_list.isEmpty());
        int idx = 0;
        while (!"TBS".equals(host.panel_station_list.station_list.get(idx).station_id)) idx++;
        android.widget.ListView stations = (android.widget.ListView) host.panel_station_list.inpanel_view;
        View row = stations.getAdapter().getView(idx / 2, null, stations);
        row.layout(0, 0, 400, 100);
        // the half of the row that was touched picks the station
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, idx % 2 == 1 ? 300 : 100, 50, 0));
        stations.performItemClick(row, idx / 2, 0);
        // Android starts the play service with the play's intent; it tells the screens the play started
        MainScreenRig.waitFor("the play's start", () -> shadowOf(app).peekNextStartedService() != null);
        jp.solvolor.LibService.SolvolorServiceBase service = (jp.solvolor.LibService.SolvolorServiceBase) org.robolectric.util.ReflectionHelpers
                .<java.lang.ref.WeakReference<android.app.Service>>getStaticField(jp.solvolor.LibService.SolvolorServiceBase.class, "refService").get();
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        MainScreenRig.waitFor("the station's play", () -> host.env.solvolor.getPlayStatus().isPlayingLive("TBS"));

        // the program heard: the program of the stand-in's data (stubs/server/api/programs.json) at the play's pseudo time
        String onAir = MainScreenRig.onAirTitle("TBS", host.env.solvolor.getPlayStatus().getPseudoTime());
        MainScreenRig.waitFor("the program on air", () -> host.panel_program_now.program_info != null && host.panel_program_now.program_info.program_title != null);
        assertEquals(onAir, host.panel_program_now.program_info.program_title);

        // the feed: the songs in the music panel, the station's topic in the topics panel
        MainScreenRig.waitFor("the feed", () -> host.panel_topics.adapter.getCount() > 0 && host.panel_topics.adapter.getItem(0).evid != null);
        assertEquals("TBSラジオ の番組情報", host.panel_topics.adapter.getItem(0).desc);
        assertEquals(3, host.panel_music.adapter.getCount());
        View song = host.panel_music.adapter.getView(0, null, host.panel_music.listview);
        String title = ((TextView) song.findViewById(R.id.Listartisttitle)).getText().toString();
        assertTrue(title, new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/server/panels/songs.json")), "UTF-8").contains("\"" + title + "\""));

        // the program list: the area's guide for the station; the row on air opens its detail
        android.widget.ListView programs = host.panel_program_list.listview;
        String marked = MainScreenRig.onAirTitle("TBS", System.currentTimeMillis());
        MainScreenRig.waitFor("the program list", () -> programs.getCount() > 1);
        int on = -1;
        for (int i = 0; i < programs.getCount(); i++) {
            if (marked.equals(((jp.solvolor.LibClient.SolvolorProgram.Item) programs.getItemAtPosition(i)).title)) on = i;
        }
        programs.performItemClick(programs.getAdapter().getView(on, null, programs), on, 0);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ActProgramDetail.class.getName(), next.getComponent().getClassName());
        ActProgramDetail detail = Robolectric.buildActivity(ActProgramDetail.class, next).setup().get();
        assertEquals(marked, ((TextView) detail.findViewById(R.id.tvTitle)).getText().toString());
        // Android ends the play with the process; these tests share one JVM
        host.env.solvolor.play_stop(jp.solvolor.LibBase.PlayStopReason.UserControl);
        MainScreenRig.waitFor("the play's stop", () -> !host.env.solvolor.getPlayStatus().isPlaying());
        controller.pause().stop().destroy();
        service.onDestroy();
    }

    /**
     * The program list screen, opened by the now-on-air screen's program list panel: the playing
     * station's programs of the day; its arrow shows the next station's (the area's list of
     * stubs/server/base/areas.json: NAT1, TBS, QRR, LFR), whose listen button plays it and goes back
     * to the now-on-air screen.
     */
    @Test
    public void theProgramListScreenMovesToTheNextStationAndPlaysIt() throws Exception {
        splash();
        ActivityController<ActNowOnAir> host = Robolectric.buildActivity(ActNowOnAir.class).setup();
        host.get().env.solvolor.play_start("JP13", host.get().env.solvolor.findStationFromID("TBS"), null, 0, 0, 0, 0);
        host.get().panel_program_list.root.findViewById(R.id.btnProgramList).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ActProgramList.class.getName(), next.getComponent().getClassName());
        ActivityController<ActProgramList> list = Robolectric.buildActivity(ActProgramList.class, next).setup();
        android.widget.ListView rows = list.get().findViewById(R.id.lvProgramList);
        String tbs = MainScreenRig.titlesOf("TBS").get(0), qrr = MainScreenRig.titlesOf("QRR").get(0); // each day's first (05:00)
        MainScreenRig.waitFor("TBS's programs", () -> rows.getCount() > 1
                && tbs.equals(((jp.solvolor.LibClient.SolvolorProgram.Item) rows.getItemAtPosition(0)).title));

        list.get().findViewById(R.id.btnStationRight).performClick();
        MainScreenRig.waitFor("QRR's programs", () -> rows.getCount() > 1
                && qrr.equals(((jp.solvolor.LibClient.SolvolorProgram.Item) rows.getItemAtPosition(0)).title));
        list.get().findViewById(R.id.btnProgramListen).performClick();
        assertEquals("QRR", list.get().env.solvolor.getPlayStatus().getStation().id);
        assertEquals(ActNowOnAir.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        list.pause().stop().destroy();
        host.pause().stop().destroy();
    }
}
