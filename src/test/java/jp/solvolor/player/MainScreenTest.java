package jp.solvolor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import app.valnerio.core.BbManager;
import jp.solvolor.LibBase.PlayStopReason;
import jp.solvolor.LibClient.PreferencesUtils;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibClient.PlayCommandTest.DeviceAudioTrack;

/**
 * The main screen, from the launcher: the area check against the stand-in server (a device
 * in Tokyo), then the tab shell; each tab opens its root screen, and back on a tab's first screen
 * asks whether to exit.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainScreenTest {
    private TabScreensRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new TabScreensRig();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    private static void openTab(ActCustomSchema act, int tabId, Class<?> screen) throws InterruptedException {
        act.findViewById(tabId).performClick();
        MainScreenRig.waitFor(screen.getSimpleName(), () -> screen.isInstance(act.getFragmentController().currentFragment()));
    }

    @Test
    public void areaCheckThenTheTabsAndBackAsksToExit() throws Exception {
        ActCustomSchema act = rig.launch();
        assertTrue(act.getFragmentController().fullScreenFragment() instanceof V6MainMenuDirectionalFragment);
        assertEquals("JP13", act.solvolor.getLocalArea().id);
        assertTrue(act.getFragmentController().rootFragment() instanceof V6FragmentHomeRoot);
        assertTrue(act.getFragmentController().currentFragment() instanceof V6FragmentHome);

        openTab(act, R.id.ll_program_guide_container, V6FragmentProgramGuide.class);
        assertTrue(act.getFragmentController().rootFragment() instanceof V6FragmentProgramGuideRoot);
        openTab(act, R.id.ll_lookup_container, V6FragmentSearchForm.class);
        openTab(act, R.id.ll_my_favorite_container, V6FragmentMyFavorite.class);
        openTab(act, R.id.ll_my_page_container, FragmentMyPage.class);
        openTab(act, R.id.ll_home_container, V6FragmentHome.class);

        // Back on a tab's first screen goes back through the tabs, then asks whether to exit.
        ShadowAlertDialog.reset();
        for (int i = 0; i < 8 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            act.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(exit);
        assertEquals(rig.app.getString(R.string.ExitDialog_Confirm), shadowOf(exit).getTitle().toString());
    }

    /** A link names a screen (ActCustomSchema.dispatch_url); the main screen opens on it. */
    @Test
    public void linkOpensTheSearchTab() throws Exception {
        ActCustomSchema act = rig.launch(Uri.parse("solvolor://solvolor.jp/move_screen/search"));
        MainScreenRig.waitFor("the search tab", () -> act.getFragmentController().currentFragment() instanceof V6FragmentSearchForm);
        assertTrue(act.getFragmentController().rootFragment() instanceof V6FragmentLookUpRoot);
    }

    /** A push with a link (neither KARTE's nor the push SDK's) is shown; its tap opens the launcher on the link. */
    @Test
    public void aLinkPushIsShownAndItsTapOpensTheLink() throws Exception {
        android.os.Bundle data = new android.os.Bundle();
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "今夜の特集");
        data.putString("link_url", "solvolor://solvolor.jp/move_screen/search");
        jp.solvolor.player.start.ServiceHost.push(rig.app, new com.google.firebase.messaging.RemoteMessage(data));
        java.util.List<android.app.Notification> shown = shadowOf((android.app.NotificationManager)
                rig.app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals("今夜の特集", shown.get(0).extras.getString(android.app.Notification.EXTRA_TITLE));
        ActCustomSchema act = TabScreensRig.tabs(rig.start(shadowOf(shown.get(0).contentIntent).getSavedIntent()));
        MainScreenRig.waitFor("the search tab", () -> act.getFragmentController().currentFragment() instanceof V6FragmentSearchForm);
    }

    /**
     * Links that name the other screens, opened while the main screen runs: each opens its
     * tab and page, My Page's history, the area picker, or the password-changed notice.
     */
    @Test
    public void linksOpenTheirScreens() throws Exception {
        ActCustomSchema act = rig.launch();
        int[] homePages = {4, 2, 6};
        String[] homeLinks = {"topics", "you", "popular_program"};
        for (int i = 0; i < homeLinks.length; i++) {
            rig.open(Uri.parse("solvolor://solvolor.jp/move_screen/" + homeLinks[i]));
            int page = homePages[i];
            MainScreenRig.waitFor(homeLinks[i], () -> act.getFragmentController().currentFragment() instanceof V6FragmentHome
                    && ((V6FragmentHome) act.getFragmentController().currentFragment()).viewPager.getCurrentItem() % 7 == page);
        }
        String[] favoriteLinks = {"mylist_program", "mylist_music"};
        for (int i = 0; i < favoriteLinks.length; i++) {
            rig.open(Uri.parse("solvolor://solvolor.jp/move_screen/" + favoriteLinks[i]));
            int page = i;
            MainScreenRig.waitFor(favoriteLinks[i], () -> act.getFragmentController().currentFragment() instanceof V6FragmentMyFavorite
                    && ((V6FragmentMyFavorite) act.getFragmentController().currentFragment()).viewPager.getCurrentItem() == page);
        }
        rig.open(Uri.parse("solvolor://solvolor.jp/move_screen/history_program"));
        MainScreenRig.waitFor("the history", () -> act.getFragmentController().currentFragment() instanceof FragmentHistory);
        rig.open(Uri.parse("solvolor://solvolor.jp/move_screen/area_select"));
        MainScreenRig.waitFor("the area picker", () -> act.getFragmentController().fullScreenFragment() instanceof V6FragmentArea);
        rig.open(Uri.parse("solvolor://solvolor.jp/password_updated"));
        MainScreenRig.waitFor("the password changed notice",
                () -> act.getSupportFragmentManager().findFragmentByTag("FragmentPasswordChangeCompletionDialog") instanceof FragmentPasswordChangeCompletionDialog);
    }

    /** A station's link opens the detail of the program on air on it, to play. */
    @Test
    public void stationLinkOpensTheProgramOnAir() throws Exception {
        ActCustomSchema act = rig.launch();
        MainScreenRig.waitFor("the programs on air", () -> V6MinimizePlayer.getInstance().getLiveProgramMap() != null);
        rig.open(Uri.parse("solvolor://solvolor.jp/TBS"));
        MainScreenRig.waitFor("the program's detail", () -> act.getFragmentController().currentFragment() instanceof V6FragmentHomeDetailProgram);
        V6FragmentHomeDetailProgram detail = (V6FragmentHomeDetailProgram) act.getFragmentController().currentFragment();
        assertEquals("TBS", detail.showing_program.station_id);
        assertEquals(MainScreenRig.onAirTitle("TBS"), detail.showing_program.title);
    }

    /**
     * The player's links: play names a station (its live detail opens and plays it), the
     * next station follows the local area's list from the last one played, and stop stops it.
     */
    @Config(shadows = DeviceAudioTrack.class)
    @Test
    public void playerControlLinksPlayTheNextStationAndStop() throws Exception {
        ActCustomSchema act = rig.launch();
        MainScreenRig.waitFor("the programs on air", () -> V6MinimizePlayer.getInstance().getLiveProgramMap() != null);
        SolvolorStation.List local = act.solvolor.getStationList(act.solvolor.getLocalArea().id);
        String next = local.get((local.findStationIndex("TBS") + 1) % local.size()).id;

        rig.open(Uri.parse("solvolor://solvolor.jp/player_control/play?station_id=TBS"));
        MainScreenRig.waitFor("TBS playing", () -> act.solvolor.getPlayStatus().isPlaying()
                && "TBS".equals(act.solvolor.getPlayStatus().getStation().id));
        rig.open(Uri.parse("solvolor://solvolor.jp/player_control/station_next"));
        MainScreenRig.waitFor(next + " playing", () -> act.solvolor.getPlayStatus().isPlaying()
                && next.equals(act.solvolor.getPlayStatus().getStation().id));
        assertEquals(next, ((V6FragmentHomeDetailProgram) act.getFragmentController().currentFragment()).showing_program.station_id);

        rig.open(Uri.parse("solvolor://solvolor.jp/player_control/stop"));
        MainScreenRig.waitFor("the stop", () -> !act.solvolor.getPlayStatus().isPlaying());
        assertEquals(PlayStopReason.UserControl, act.solvolor.getPlayStatus().getStopReason());
    }

    /** A shared link names a station and a past time; the main screen opens that program's time-free detail. */
    @Test
    public void sharedLinkOpensTheProgramOfItsTime() throws Exception {
        ActCustomSchema act = rig.launch();
        java.time.ZonedDateTime at = java.time.ZonedDateTime.now(java.time.ZoneId.of("Asia/Tokyo")).minusDays(1).withHour(10).withMinute(30).withSecond(0);
        rig.open(Uri.parse("solvolor://solvolor.jp/share?sid=TBS&t=" + at.format(java.time.format.DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))));
        MainScreenRig.waitFor("the program's detail", () -> act.getFragmentController().currentFragment() instanceof V6FragmentHomeDetailProgram
                && ((V6FragmentHomeDetailProgram) act.getFragmentController().currentFragment()).showing_program != null);
        jp.solvolor.LibBase.SolvolorProgram.Item shown = ((V6FragmentHomeDetailProgram) act.getFragmentController().currentFragment()).showing_program;
        assertEquals("TBS", shown.station_id);
        long t = at.toInstant().toEpochMilli();
        assertTrue(shown.time_start <= t && t < shown.time_end);
    }

    /** The KARTE and Treasure Data links turn each one's sending off, then on again, and say so. */
    @Test
    public void dataSendingLinksOptOutAndIn() throws Exception {
        rig.launch();
        String[] states = {"disable", "enable"};
        for (String state : states) {
            boolean on = state.equals("enable");
            rig.open(Uri.parse("solvolor://solvolor.jp/karte?send_status=" + state));
            assertEquals(!on, io.karte.android.KarteApp.isOptOut());
            said("KARTE for Appへのデータ転送を" + (on ? "有効" : "無効") + "にしました。");
            rig.open(Uri.parse("solvolor://solvolor.jp/treasuredata?send_status=" + state));
            assertEquals(on, jp.solvolor.LibClient.SolvolorPref.getConfig(rig.app).getBoolean("td_event_disable", !on));
            said("Arm Treasure Data CDPへのデータ転送を" + (on ? "有効" : "無効") + "にしました。");
        }
    }

    /** The last dialog says the message; the user closes it. */
    private static void said(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * With location and Bluetooth not granted, the start explains each before asking; once
     * both are granted the area check runs to the tabs, and the beacon SDK has been told to start.
     */
    @Test
    public void permissionReasonsAtStartThenTheTabs() throws Exception {
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        shadowOf(rig.app).denyPermissions(location);
        shadowOf(rig.app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        ActCustomSchema act = rig.start(rig.app.getPackageManager().getLaunchIntentForPackage(rig.app.getPackageName()));
        grantAsked(act, FragmentLocationPermissionReason.class);
        grantAsked(act, FragmentBluetoothPermissionReason.class);
        TabScreensRig.tabs(act);
        assertTrue(BbManager.getInstance(rig.app).getStarted());
    }

    /** The reason screen shows; the user taps on, and Android grants what the app then asks. */
    private void grantAsked(ActCustomSchema act, Class<?> reason) throws InterruptedException {
        MainScreenRig.waitFor(reason.getSimpleName(), () -> reason.isInstance(act.getFragmentController().fullScreenFragment()));
        act.getFragmentController().fullScreenFragment().requireView().findViewById(R.id.permission_button).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(act).getLastRequestedPermission();
        shadowOf(rig.app).grantPermissions(asked.requestedPermissions);
        act.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
    }

    /** On the first start the main screen shows the app's feature pages; the user pages through and skips them, and they stay closed. */
    @Test
    public void firstStartShowsTheFeaturePagesUntilSkipped() throws Exception {
        PreferencesUtils.putBoolean(rig.app, "firstStart", true);
        ActCustomSchema act = rig.start(rig.app.getPackageManager().getLaunchIntentForPackage(rig.app.getPackageName()));
        MainScreenRig.waitFor("the feature pages", () -> act.getFragmentController().fullScreenFragment() instanceof FragmentAppFeature
                && act.getFragmentController().fullScreenFragment().getView() != null);
        android.view.View pages = act.getFragmentController().fullScreenFragment().requireView();
        pages.findViewById(R.id.next).performClick();
        pages.findViewById(R.id.next).performClick();
        assertEquals(2, ((androidx.viewpager2.widget.ViewPager2) pages.findViewById(R.id.pager)).getCurrentItem());
        pages.findViewById(R.id.close).performClick();
        TabScreensRig.tabs(act);
        assertFalse(PreferencesUtils.getBoolean(rig.app, "firstStart", true));
    }

    /** A day after the first start, a user not logged in is asked for a profile; the one saved is stored. */
    @Test
    public void aDayLaterTheProfileIsAskedAndSaved() throws Exception {
        PreferencesUtils.putLong(rig.app, "KEY_FIRST_START_TIME_MILLIS", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        ActCustomSchema act = rig.start(rig.app.getPackageManager().getLaunchIntentForPackage(rig.app.getPackageName()));
        MainScreenRig.waitFor("the profile page", () -> act.getFragmentController().fullScreenFragment() instanceof FragmentUserProfile
                && act.getFragmentController().fullScreenFragment().getView() != null);
        android.view.View page = act.getFragmentController().fullScreenFragment().requireView();
        ((android.widget.RadioButton) page.findViewById(R.id.gender_woman)).setChecked(true);
        ((android.widget.EditText) page.findViewById(R.id.birth_month)).setText("1990/04");
        page.findViewById(R.id.save_button).performClick();
        TabScreensRig.tabs(act);
        assertEquals(2, jp.solvolor.player.realm.RealmOperation.getUserProfile().getGender());
        assertEquals("199004", jp.solvolor.player.realm.RealmOperation.getUserProfile().getBirthMonth());
    }

    /** The out-of-area end from the launcher: auth2 finds no area for a device in New York; the area check says so. */
    @Test
    public void outsideJapanTheAreaCheckSaysOutOfArea() throws Exception {
        android.location.LocationManager lm = (android.location.LocationManager) rig.app.getSystemService(android.content.Context.LOCATION_SERVICE);
        for (String provider : new String[]{android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER}) {
            android.location.Location there = new android.location.Location(provider);
            there.setLatitude(40.71);
            there.setLongitude(-74.00);
            there.setAccuracy(10);
            there.setTime(System.currentTimeMillis());
            there.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(there);
        }
        ShadowAlertDialog.reset();
        ActCustomSchema act = rig.start(rig.app.getPackageManager().getLaunchIntentForPackage(rig.app.getPackageName()));
        MainScreenRig.waitFor("the area check's error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(jp.solvolor.LibBase.AreaAuthError.OutArea, act.solvolor.getAreaAuthResult().getErrorReason());
        assertEquals(rig.app.getString(R.string.AreaAuthError_OutArea), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** From the start: the launcher moves an older version's settings ("Player" file) into the current one once; area auth carries the old install id. */
    @Test
    public void theLauncherMovesTheOlderSettingsAndAuthUsesTheirInstallId() throws Exception {
        jp.solvolor.LibUtil.ConfigurationFileSP.getInstance(rig.app.getFileStreamPath("solvolor_pref.jp.solvolor.Player").getPath(), false)
                .edit().putString("install_id", "old-id").commit();
        jp.solvolor.LibClient.SolvolorPref.getConfig(rig.app).edit().putString("install_id", "new-id").commit();

        ActCustomSchema act = rig.launch();

        assertEquals("old-id", act.solvolor.getAreaAuthResult().getInstallID());
        assertTrue(jp.solvolor.LibClient.SolvolorPref.getConfig(rig.app).getBoolean(jp.solvolor.LibClient.SolvolorPref.KEY_MIGRATION_FINISHED, false));
    }
}
