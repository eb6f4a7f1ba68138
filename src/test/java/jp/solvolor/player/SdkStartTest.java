package jp.solvolor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.dalratix.android.ookdecoder.OOKDecoderNative;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.dalratix.omotenashiguidelib.OmotenashiGuide;
import jp.co.evvetro.ppsdk.core.PPSDKManager;
import jp.co.evvetro.ppsdk.core.interfaces.PP3CPPSdkState;
import jp.solvolor.LibClient.SolvolorPref;
import io.reactivex.subjects.PublishSubject;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.player.start.ServiceHost;
import jp.solvolor.soundud.SoundUDManager;
import jp.solvolor.soundud.realm.SoundUDRealmOperation;
import jp.solvolor.soundud.service.SoundUDService;

/**
 * The vendored SDKs as the main screen starts them, from the launcher (MainScreenRig): the push
 * SDK, the measurement SDK, and town info by sound for a user who turned it on before.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SdkStartTest {
    private MainScreenRig rig;
    private final Map<String, Service> services = new HashMap<>();

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        // A fresh process: no earlier test's screens listen on the app's event bus.
        Object bus = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(RxBus.class, "bus"), "actual");
        ((AtomicReference<Object>) ReflectionHelpers.getField(bus, "subscribers")).set(ReflectionHelpers.getStaticField(PublishSubject.class, "EMPTY"));
        rig = new MainScreenRig();
        // A fresh process: no guide, no sound-UD service and no push SDK of an earlier test.
        ReflectionHelpers.setStaticField(OmotenashiGuide.class, "instance", null);
        ReflectionHelpers.setStaticField(SoundUDService.class, "refService", null);
        ReflectionHelpers.setStaticField(SoundUDService.class, "isForeground", false);
        ReflectionHelpers.setStaticField(PPSDKManager.class, "instance", null);
        OmotenashiGuide.serverBaseUrl = rig.server.baseUrl();
        // The received items' store keeps its configuration (a static) from an earlier test's files.
        SoundUDRealmOperation.deleteReceivedData(Collections.emptyList());
    }

    @After
    public void tearDown() {
        if (ReflectionHelpers.getStaticField(OmotenashiGuide.class, "instance") != null) OmotenashiGuide.getInstance().stop(null);
        OmotenashiGuide.serverBaseUrl = null;
        // The process ends: no guide and no town-info service left for a later test.
        ReflectionHelpers.setStaticField(OmotenashiGuide.class, "instance", null);
        ReflectionHelpers.setStaticField(SoundUDService.class, "refService", null);
        ReflectionHelpers.setStaticField(SoundUDService.class, "isForeground", false);
        rig.stop();
    }

    /** Android runs each started service (ServiceHost). */
    private void runStartedServices() {
        ServiceHost.runStartedServices(rig.app, services);
    }

    /** The push SDK's start answers ppSdkManagerListener, which sets its geo flag. */
    @Test
    public void theMainScreenStartsThePushSdk() throws Exception {
        ActCustomSchema act = rig.start();

        assertEquals(PP3CPPSdkState.RUN, PPSDKManager.sharedManager(act).getPpSdkState());
        assertTrue(PPSDKManager.sharedManager(act).getGeoServiceFlag());
    }

    /** The user turns town info on in its page of the home tab, then a trigger is heard. */
    @Test
    public void townInfoSwitchedOnDownloadsListensAndListsWhatWasHeard() throws Exception {
        ActCustomSchema act = rig.start();
        rig.find(V6FragmentHome.class).setCurrentPosition(3);
        MainScreenRig.waitFor("the town-info page", () -> rig.find(V6FragmentCityInfo.class) != null
                && rig.find(V6FragmentCityInfo.class).isResumed());
        V6FragmentCityInfo page = rig.find(V6FragmentCityInfo.class);
        rig.tap(page.getView().findViewById(R.id.switch_city_information));
        rig.tap(rig.find(V6FragmentDialogMicPermissionReason.class).getView().findViewById(R.id.btn_submit_dialog_mic_permission));

        // The download dialog syncs the guide; then the play service is asked for
        // reception, and with the recording's focus granted the guide listens.
        MainScreenRig.waitFor("the guide listening", () -> {
            runStartedServices();
            return act.soundudManager.getState() && OmotenashiGuide.getInstance().isStarted();
        });
        // A heard trigger becomes a town-info item, which the main screen posts.
        OOKDecoderNative.feed(1, 5, 0, new byte[]{(byte) 0xab, (byte) 0xcc, 0x12, 0x34});
        MainScreenRig.waitFor("the notification", () -> {
            runStartedServices();
            for (Notification n : shadowOf((NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                if ("渋谷駅".equals(n.extras.getString(Notification.EXTRA_TITLE))) return true;
            }
            return false;
        });
        // The main screen sends the guide's log of it, with the app's install id.
        MainScreenRig.waitFor("the log upload", () -> {
            runStartedServices();
            try (InputStream in = new URL(rig.server.baseUrl() + "/oguide/api/logs").openStream()) {
                String logs = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                return logs.contains("AnnounceContentReceived") && logs.contains(act.solvolor.getMeta().getInstallID());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // A trigger the download did not bring is asked for (ContentNotFound, contentDownload) and delivered.
        OOKDecoderNative.feed(1, 5, 0, new byte[]{0x12, 0x34, 0, 0});
        MainScreenRig.waitFor("the content asked for", () -> {
            runStartedServices();
            return act.soundudManager.getReceivedData(SoundUDManager.ReadTypeEnum.All).size() == 2;
        });
        // The page offers to reload, and lists both.
        rig.tap(page.getView().findViewById(R.id.btn_reload_data));
        RecyclerView list = page.getView().findViewById(R.id.rc_city_information);
        assertEquals(2, list.getAdapter().getItemCount());
        List<String> shown = new ArrayList<>();
        for (RecyclerView.ViewHolder row : MainScreenRig.rows(list)) shown.addAll(MainScreenRig.texts(row.itemView));
        assertTrue(shown.toString(), shown.contains("次は渋谷です") && shown.contains("ハチ公口はこちらです"));
        assertTrue(act.soundudManager.getReceivedData(SoundUDManager.ReadTypeEnum.Unread).isEmpty());

        // Switched off, the guide stops listening.
        rig.tap(page.getView().findViewById(R.id.switch_city_information));
        MainScreenRig.waitFor("the guide stopped", () -> {
            runStartedServices();
            return !act.soundudManager.getState() && !OmotenashiGuide.getInstance().isStarted();
        });
    }

    /** A user who turned town info on before gets reception back as the main screen starts. */
    @Test
    public void townInfoTurnedOnBeforeListensAgainAtTheStart() throws Exception {
        SolvolorPref.getConfig(rig.app).edit().putBoolean("key_receive_town_info", true)
                .putBoolean("key_download_town_info_data", true).commit();
        ActCustomSchema act = rig.start();
        MainScreenRig.waitFor("the guide listening", () -> {
            runStartedServices();
            return act.soundudManager.getState() && OmotenashiGuide.getInstance().isStarted();
        });
    }

    /** An emergency message heard while town info is on opens the emergency dialog; close dismisses it. */
    @Test
    public void anEmergencyHeardOpensTheEmergencyDialog() throws Exception {
        ActCustomSchema act = rig.start();
        rig.find(V6FragmentHome.class).setCurrentPosition(3);
        MainScreenRig.waitFor("the town-info page", () -> rig.find(V6FragmentCityInfo.class) != null
                && rig.find(V6FragmentCityInfo.class).isResumed());
        rig.tap(rig.find(V6FragmentCityInfo.class).getView().findViewById(R.id.switch_city_information));
        rig.tap(rig.find(V6FragmentDialogMicPermissionReason.class).getView().findViewById(R.id.btn_submit_dialog_mic_permission));
        MainScreenRig.waitFor("the guide listening", () -> {
            runStartedServices();
            return act.soundudManager.getState() && OmotenashiGuide.getInstance().isStarted();
        });
        OOKDecoderNative.feed(1, 5, 0, new byte[]{0x00, 0x04, 0x00, 0x00}); // the earthquake's trigger (stubs/server/soundud)
        MainScreenRig.waitFor("the emergency dialog", () -> {
            runStartedServices();
            V6FragmentDialogEmergency d = (V6FragmentDialogEmergency) act.getSupportFragmentManager().findFragmentByTag(V6FragmentDialogEmergency.class.getName());
            return d != null && d.getView() != null;
        });
        V6FragmentDialogEmergency dialog = (V6FragmentDialogEmergency) act.getSupportFragmentManager().findFragmentByTag(V6FragmentDialogEmergency.class.getName());
        assertEquals("渋谷駅", ((android.widget.TextView) dialog.requireView().findViewById(R.id.emergency_title)).getText().toString());
        assertEquals("地震が発生しました", ((android.widget.TextView) dialog.requireView().findViewById(R.id.emergency_content)).getText().toString());
        rig.tap(dialog.requireView().findViewById(R.id.emergency_btn_close));
        assertTrue(!dialog.isAdded());
    }

    /** The microphone refused after the explanation, the refusal dialog sends the user to this app's settings. */
    @Test
    public void aRefusedMicrophoneLeadsToTheAppsSettings() throws Exception {
        ActCustomSchema act = rig.start();
        // The user has not allowed the microphone. Robolectric's package manager answers every
        // permission the app's manifest lists as granted: the microphone's is taken off its list.
        shadowOf(rig.app).denyPermissions(android.Manifest.permission.RECORD_AUDIO);
        android.content.pm.PackageInfo info = shadowOf(rig.app.getPackageManager()).getInternalMutablePackageInfo(rig.app.getPackageName());
        info.requestedPermissions = java.util.Arrays.stream(info.requestedPermissions)
                .filter(p -> !p.equals(android.Manifest.permission.RECORD_AUDIO)).toArray(String[]::new);
        rig.find(V6FragmentHome.class).setCurrentPosition(3);
        MainScreenRig.waitFor("the town-info page", () -> rig.find(V6FragmentCityInfo.class) != null
                && rig.find(V6FragmentCityInfo.class).isResumed());
        rig.tap(rig.find(V6FragmentCityInfo.class).getView().findViewById(R.id.switch_city_information));
        rig.tap(rig.find(V6FragmentDialogMicPermissionReason.class).getView().findViewById(R.id.btn_submit_dialog_mic_permission));

        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(act).getLastRequestedPermission();
        assertEquals(List.of(android.Manifest.permission.RECORD_AUDIO), List.of(asked.requestedPermissions));
        act.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        MainScreenRig.idle();
        while (shadowOf(rig.app).getNextStartedActivity() != null) continue; // what the start opened
        rig.tap(rig.find(V6FragmentDialogMicPermissionReason.class).requireView().findViewById(R.id.micro_warning_dialog_btn_setting));

        Intent settings = shadowOf(rig.app).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:jp.solvolor.player", settings.getDataString());
        assertTrue(!act.soundudManager.getState());
    }
}
