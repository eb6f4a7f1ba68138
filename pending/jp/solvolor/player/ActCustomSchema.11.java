package jp.solvolor.player;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import dagger.android.support.HasSupportFragmentInjector;

import io.karte.android.KarteApp;
import java.util.HashMap;
import java.util.Random;
import jp.solvolor.LibBase.AuthManager;
import jp.solvolor.LibBase.SolvolorArea;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.LibUtil.HelperEnvUI;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.contract.ExchangeSolvolorSessionContract;
import jp.solvolor.contract.InAppBillingContract;
import jp.solvolor.contract.LocalStationContract;
import jp.solvolor.contract.MainContract;
import jp.solvolor.contract.SessionContract;
import jp.solvolor.player.loader.CurrentProgramInfo;
import jp.solvolor.player.model.LastChannelDTO;
import jp.solvolor.player.model.event.DispatchUrlLiveEvent;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.view.MainDirectionalMenu;
import jp.solvolor.singleton.StationsByArea;

/**
 * Activity that receives dispatched URLs and routes them to live or time-shift playback and to the
 * home, search, my page, favorites and area screens. Most screen openers wait for the root
 * fragment before touching the fragment stack.
 */
public class ActCustomSchema extends BaseActivity implements HasSupportFragmentInjector,
        MainContract.MainView, ExchangeSolvolorSessionContract.SessionExchangeView,
        SessionContract.ActCustomSchemaSessionCallback,
        LocalStationContract.LocalStationView, InAppBillingContract.InAppBillingView {

    static final LogCategory log = new LogCategory("RkAct");
    static final Random random = new Random();

    /**
     * Static, so it is shared by every instance. When it is null, a resumed dispatch_url_live
     * shows the campaign dialog and stops without opening a detail screen.
     */
    public static V6MainMenuDirectionalFragment mainMenuDirectionalFragment;
    public SolvolorManager solvolor;

    public HelperEnvUI env;
    private FragmentController fragmentController;
    private ProgressDialog progress;

    public boolean is_resumed;

    /**
     * Target of the latest dispatch. The live path stores mode, area-or-region and station here
     * before branching; the time-shift path stores targetNew.
     */
    int modeNew;
    String aorNew;
    String stationNew;
    long targetNew;

    final AuthManager.FetchUserInfoCallback userinfoUpdatedFetchUserInfoCallback;
    final AuthManager.FetchUserInfoCallback fetchUserInfoCallback;

    /**
     * The dispatch_url_timeshift implementation posts to env.handler before touching the UI.
     */
    public interface PlayTimeShiftCallback {
        void onError(String msg);
    }

    private void setTDEventEnable(Uri uri) {
        // Skipped entirely while a dialog is up, so the setting is not changed either.
        if (env.dialog_manager.isShowing()) return;

        String value = uri.getQueryParameter("send_status");
        // Without a send_status parameter nothing changes and no dialog is shown.
        if (value != null) {
            String message = "";
            if (value.equals("enable")) {
                TreasureDataManager.getInstance().setEventEnable(getApplicationContext(), true);
                message = "Arm Treasure Data CDP\u3078\u306E\u30C7\u30FC\u30BF\u8EE2\u9001\u3092\u6709\u52B9\u306B\u3057\u307E\u3057\u305F\u3002";
            }
            else if (value.equals("disable")) {
                TreasureDataManager.getInstance().setEventEnable(getApplicationContext(), false);
                message = "Arm Treasure Data CDP\u3078\u306E\u30C7\u30FC\u30BF\u8EE2\u9001\u3092\u7121\u52B9\u306B\u3057\u307E\u3057\u305F\u3002";
            }

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(message);
            alert.setPositiveButton("OK",null);

            env.show_dialog(alert);
        }
    }

    private void setKarteEventEnable(Uri uri) {
        // Same guard as setTDEventEnable: while a dialog is showing, opt-in state is left
        // untouched.
        if (env.dialog_manager.isShowing()) return;

        String value = uri.getQueryParameter("send_status");
        if (value != null) {
            String message = "";
            if (value.equals("enable")) {
                KarteApp.optIn();
                message = "KARTE for App\u3078\u306E\u30C7\u30FC\u30BF\u8EE2\u9001\u3092\u6709\u52B9\u306B\u3057\u307E\u3057\u305F\u3002";
            }
            else if (value.equals("disable")) {
                KarteApp.optOut();
                message = "KARTE for App\u3078\u306E\u30C7\u30FC\u30BF\u8EE2\u9001\u3092\u7121\u52B9\u306B\u3057\u307E\u3057\u305F\u3002";
            }

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(message);
            alert.setPositiveButton("OK",null);

            env.show_dialog(alert);
        }
    }

    /**
     * Returns false with no side effects for an empty or unknown station id, or for target_time <=
     * 0.
     */
    boolean dispatch_url_timeshift(String station_id, long target_time, boolean need_play, String scheme) {
        final SolvolorStation station = TextUtils.isEmpty(station_id) ? null : solvolor.findStationFromID(station_id);

        if(station == null) {
            log.d("dispatch_url_timeshift: station_id not valid. %s", station_id);
            return false;
        }

        if(target_time <= 0) {
            log.d("dispatch_url_timeshift: target_time not valid. %s", target_time);
            return false;
        }

        if(need_play) {
            // Scaled by 1000 in long arithmetic, so a delay of 3 becomes 3000. Playback starts
            // whether or not the activity is resumed.
            playTimeShift(station.id, station.delay * 1000L, target_time,
                    new PlayTimeShiftCallback() {
                        @Override public void onError(final String msg) {
                            env.handler.post(new Runnable() { @Override public void run() {
                                // is_resumed is read when the posted runnable runs, not when the
                                // error arrives.
                                if (is_resumed) { env.show_toast(true, msg); }
                                else { sayBackgroundBootError(msg); }
                            }});
                        }
                    });
        }

        // Stored before branching. A resumed activity opens the detail now; otherwise the screen
        // is saved for later.
        targetNew = target_time;
        if(is_resumed)
            openTimeShiftDetailFromSchema(
                    10, station.id, null,
                    target_time, true, scheme);
        else
            saveNewScreenTimeShift(
                    10, station.id, null,
                    target_time, true, scheme);
        return true;
    }


    /**
     * Moves from the last played channel by delta within that channel's area or region list,
     * keeping the current play state.
     */
    private boolean dispatch_url_live_delta(int delta) {
        LastChannelDTO lastchannelDto = RealmOperation.getLastChannelRealmDTO();
        if (lastchannelDto == null) return false;
        String station_id = lastchannelDto.solvolorStation.id;
        if (station_id == null) return false;

        // No area id is given, so the lookup is driven by the station alone.
        SolvolorManager.AreaOrRegion aor = solvolor.strictAreaOrRegion(null, station_id, 0);
        if (aor == null) return false;

        int i = aor.station_list.findStationIndex(station_id);
        if (i == -1) return false;

        // step through the station list, wrapping around at both ends
        i = (i + aor.station_list.size() + delta) % aor.station_list.size();
        SolvolorStation station = aor.station_list.get(i);

        // The new station plays only if something is playing now.
        boolean need_play = solvolor.getPlayStatus().isPlaying();

        return dispatch_url_live(station.id, aor.getAreaOrRegionId(), false, need_play, true);
    }
    private boolean dispatch_url_live_random(boolean quiet_test, boolean need_play) {
        SolvolorArea area = solvolor.getLocalArea();
        SolvolorStation.List station_list = solvolor.getStationList(area.id);

        // Also guards nextInt, which throws for a bound of 0.
        if (station_list.isEmpty()) {
            log.d("missing station list in area %s", area.id);
            return false;
        }

        int i = random.nextInt(station_list.size());
        SolvolorStation station = station_list.get(i);

        return dispatch_url_live(station.id, area.id, quiet_test, need_play, false);
    }

    boolean dispatch_url_live(final String station_id, String area_id, boolean quiet_test, final boolean need_play, final boolean setnow) {
        if(station_id == null)
            return false;
        log.d("dispatch_url: live url? station_id=%s", station_id);
        // A quiet test only confirms that a station id is present; no lookup or navigation
        // happens.
        if(quiet_test)
            return true;
        // The manager is created lazily, because the lookup below needs it.
        if(solvolor == null)
            initSolvolorManager();
        final SolvolorManager.AreaOrRegion aor = solvolor.strictAreaOrRegion(area_id, station_id, 0);
        // An unknown station or area combination shows a toast and fails.
        if(aor == null) {
            env.show_toast(true, "\u9078\u5c40URL\u306e\u653e\u9001\u5c40\u6307\u5b9a\u304c\u7121\u52b9\u3067\u3059");
            return false;
        }

        // retry until the root fragment is available
        if (getFragmentController().rootFragment() == null) {
            new Handler().postDelayed(() -> dispatch_url_live(station_id, area_id, quiet_test, need_play, setnow), 10L);
            // This call reports false even when a later retry succeeds. Each retry repeats the
            // lookups above.
            return false;
        }

        this.stationNew = station_id;
        this.aorNew = aor.getAreaOrRegionId();
        // 9 when the lookup resolved an area, 11 when it resolved only a region.
        this.modeNew = (aor.area != null)
                ? 9
                : 11;

        if(is_resumed) {
            if(null == mainMenuDirectionalFragment) {
                showCampaignDialog(stationNew, "image_before_simul_play");

                return true;
            }
            Fragment currentFragment = getFragmentController().currentFragment();
            CurrentProgramInfo current_live = V6MinimizePlayer.getInstance().getLiveProgramMap();
            // Without live program data for the station there is nothing to open, so a toast is
            // shown and false is returned.
            if( current_live == null) {
                env.show_toast(true, "オンタイマーでの再生に失敗しました");
                return false;
            }

            SolvolorProgram.Item item = current_live.get(stationNew);
            if(item == null) {
                env.show_toast(true, "オンタイマーでの再生に失敗しました");
                return false;
            }
            if(currentFragment instanceof V6FragmentHomeDetailProgram) {
                V6FragmentHomeDetailProgram v6FragmentHomeDetailProgram = (V6FragmentHomeDetailProgram) currentFragment;
                SolvolorProgram.Item show_program = v6FragmentHomeDetailProgram.showing_program;
                // Each flag includes the one before it, so the condition below reduces to
                // blue_state. Playback starts in place only when the detail screen already shows
                // this program (same station and start time) in its isblue state. Otherwise a new
                // detail fragment is pushed.
                boolean is_same_station = item.station_id.compareTo(show_program.station_id) == 0;
                boolean is_same_program = is_same_station && item.time_start == show_program.time_start;
                boolean blue_state = is_same_program && v6FragmentHomeDetailProgram.isblue();
                if(is_same_station && is_same_program && blue_state) {
                    playLiveDetail(stationNew, aorNew, item, need_play, setnow);
                }
                else {
                    V6FragmentHomeDetailProgram fragment =
                            V6FragmentHomeDetailProgram.newInstance(this.modeNew, stationNew, item, this.aorNew, true, true, 1, true );
                    ((BaseFragment) getFragmentController().rootFragment()).addFragment(fragment);
                }
            }else {
                // From any other screen: notify listeners and drop the full-screen layer before
                // pushing the detail.
                RxBus.publish(new DispatchUrlLiveEvent());
                fragmentController.clearFullScreenFragment();
                V6FragmentHomeDetailProgram fragment =
                        V6FragmentHomeDetailProgram.newInstance( this.modeNew, stationNew, item, this.aorNew, true, true, 1, true );
                ((BaseFragment) getFragmentController().rootFragment()).addFragment(fragment);
            }
        }else {
            // In the background the target is only saved, and no campaign dialog is shown.
            saveNewScreenLive(this.modeNew, this.stationNew, this.aorNew);
            return true;
        }
        // Reached by both resumed paths that push or play the detail.
        showCampaignDialog(stationNew, "image_before_simul_play");

        return true;
    }

    /**
     * The open* methods share one pattern. Each polls every 10 ms until the root fragment exists,
     * then dismisses any emergency dialog so it does not cover the target, clears the full-screen
     * layer and switches the bottom navigation tab.
     */
    private void openTopics() {
        if (fragmentController.rootFragment() == null) {
            new Handler().postDelayed(this::openTopics, 10L);
            return;
        }
        Fragment emergencyDialog = getSupportFragmentManager().findFragmentByTag(V6FragmentDialogEmergency.class.getName());
        if(emergencyDialog != null){
            ((V6FragmentDialogEmergency) emergencyDialog).dismiss();
        }
        fragmentController.clearFullScreenFragment();
        fragmentController.replaceButtonNavigationFragment(MainDirectionalMenu.MenuItem.HOME,true);
        Fragment currentFragment = fragmentController.currentFragment();
        if(currentFragment instanceof V6FragmentHome){
            ((V6FragmentHome)currentFragment).setCurrentPosition(4);
        }
    }

    private void openToYou() {
        if (fragmentController.rootFragment() == null) {
            new Handler().postDelayed(this::openToYou, 10L);
            return;
        }
        Fragment emergencyDialog = getSupportFragmentManager().findFragmentByTag(V6FragmentDialogEmergency.class.getName());
        if(emergencyDialog != null){
            ((V6FragmentDialogEmergency) emergencyDialog).dismiss();
        }
        fragmentController.clearFullScreenFragment();
        fragmentController.replaceButtonNavigationFragment(MainDirectionalMenu.MenuItem.HOME,true);
        Fragment currentFragment = fragmentController.currentFragment();
        if(currentFragment instanceof V6FragmentHome){
            ((V6FragmentHome)currentFragment).setCurrentPosition(2);
        }
    }

    private void openPopularProgram() {
        if (fragmentController.rootFragment() == null) {
            new Handler().postDelayed(this::openPopularProgram, 10L);
            return;
        }
        Fragment emergencyDialog = getSupportFragmentManager().findFragmentByTag(V6FragmentDialogEmergency.class.getName());
        if(emergencyDialog != null){
            ((V6FragmentDialogEmergency) emergencyDialog).dismiss();
        }
        fragmentController.clearFullScreenFragment();
        fragmentController.replaceButtonNavigationFragment(MainDirectionalMenu.MenuItem.HOME,true);
        Fragment currentFragment = fragmentController.currentFragment();
        if(currentFragment instanceof V6FragmentHome){
            ((V6FragmentHome)currentFragment).setCurrentPosition(6);
        }
    }

    private void openSearch() {
        if (fragmentController.rootFragment() == null) {
            new Handler().postDelayed(this::openSearch, 10L);
            return;
        }
        Fragment emergencyDialog = getSupportFragmentManager().findFragmentByTag(V6FragmentDialogEmergency.class.getName());
        if(emergencyDialog != null){
            ((V6FragmentDialogEmergency) emergencyDialog).dismiss();
        }
        fragmentController.clearFullScreenFragment();
        fragmentController.replaceButtonNavigationFragment(MainDirectionalMenu.MenuItem.LOOK_UP,true);
    }

    private void openHistoryProgram() {
        if (fragmentController.rootFragment() == null) {
            new Handler().postDelayed(this::openHistoryProgram, 10L);
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(MainDirectionalMenu.MenuItem.MY_PAGE.getTag());
        // When my page does not exist yet, this one-shot listener catches the back stack change
        // caused by the tab switch below. If the page is already current, the direct call after
        // the switch handles it.
        if(null == fragment) {
            // once the my page fragment lands on the back stack, show the listening history there
            getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    int count = getSupportFragmentManager().getBackStackEntryCount();
                    String name = null;
                    if(count != 0) {
                        name = getSupportFragmentManager().getBackStackEntryAt(count - 1).getName();
                    }

                    if(null != name && name.equals(MainDirectionalMenu.MenuItem.MY_PAGE.getTag())) {
                        Fragment myPageFragment = fragmentController.currentFragment();
                        if(myPageFragment instanceof FragmentMyPage) {
                            ((FragmentMyPage) myPageFragment).showListeningHistory();
                        }
                    }

                    // Removed after the first change, whether or not the top entry was my page.
                    getSupportFragmentManager().removeOnBackStackChangedListener(this);
                }
            });

        }
        Fragment emergencyDialog = getSupportFragmentManager().findFragmentByTag(V6FragmentDialogEmergency.class.getName());
        if(emergencyDialog != null){
            ((V6FragmentDialogEmergency) emergencyDialog).dismiss();
        }
        fragmentController.clearFullScreenFragment();
        // The click event is sent before the tab switch.
        TreasureDataManager.getInstance().sendClickEvent(solvolor,"mypage", "", "J-1-0", new HashMap<String, Object>());
        fragmentController.replaceButtonNavigationFragment(MainDirectionalMenu.MenuItem.MY_PAGE,true);
        Fragment myPageFragment = fragmentController.currentFragment();
        if(myPageFragment instanceof FragmentMyPage) {
            ((FragmentMyPage) myPageFragment).showListeningHistory();
        }
    }

    private void openMemberInfo() {
        if (fragmentController.rootFragment() == null) {
            new Handler().postDelayed(this::openMemberInfo, 10L);
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(MainDirectionalMenu.MenuItem.MY_PAGE.getTag());
        // Same one-shot listener as openHistoryProgram, but it shows user info.
        if(null == fragment) {
            // once the my page fragment lands on the back stack, show the user info there
            getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    int count = getSupportFragmentManager().getBackStackEntryCount();
                    String name = null;
                    if(count != 0) {
                        name = getSupportFragmentManager().getBackStackEntryAt(count - 1).getName();
                    }

                    if(null != name && name.equals(MainDirectionalMenu.MenuItem.MY_PAGE.getTag())) {
                        Fragment myPageFragment = fragmentController.currentFragment();
                        if(myPageFragment instanceof FragmentMyPage) {
                            ((FragmentMyPage) myPageFragment).showUserInfo();
                        }
                    }

                    getSupportFragmentManager().removeOnBackStackChangedListener(this);
                }
            });

        }
        Fragment emergencyDialog = getSupportFragmentManager().findFragmentByTag(V6FragmentDialogEmergency.class.getName());
        if(emergencyDialog != null){
            ((V6FragmentDialogEmergency) emergencyDialog).dismiss();
        }
        fragmentController.clearFullScreenFragment();
        TreasureDataManager.getInstance().sendClickEvent(solvolor,"mypage", "", "J-1-0", new HashMap<String, Object>());
        fragmentController.replaceButtonNavigationFragment(MainDirectionalMenu.MenuItem.MY_PAGE,true);
        Fragment myPageFragment = fragmentController.currentFragment();
        if(myPageFragment instanceof FragmentMyPage) {
            ((FragmentMyPage) myPageFragment).showUserInfo();
        }
    }

    private void openAriaSelect() {
        if (fragmentController.rootFragment() == null) {
            new Handler().postDelayed(this::openAriaSelect, 10L);
            return;
        }
        Fragment emergencyDialog = getSupportFragmentManager().findFragmentByTag(V6FragmentDialogEmergency.class.getName());
        if(emergencyDialog != null){
            ((V6FragmentDialogEmergency) emergencyDialog).dismiss();
        }

        fragmentController.clearFullScreenFragment();

        String currentAreadId = StationsByArea.getInstance().getCurrentLocationId();
        final HashMap<String, Object> attributes = new HashMap<>();
        attributes.put("current_area_id", currentAreadId);
        TreasureDataManager.getInstance().sendClickEvent(solvolor,"area_select", "", "F-1-0", attributes);
        // A logged-in user's info is fetched first behind the progress dialog. Otherwise the area
        // screen opens at once for the current location id.
        if (solvolor.getLoginState().isLogin()) {
            progress.show();
            AuthManager.getInstance().requestFetchUserInfo(fetchUserInfoCallback);
        } else {
            addFragment(V6FragmentArea.newInstance(currentAreadId, null));
        }
    }

    /**
     * Public entry point. It refetches user info only when member info is the current fragment,
     * and first closes an edit-user-info full screen if one is open.
     */
    public void updateMemberInfo() {
        if (fragmentController.rootFragment() == null) {
            new Handler().postDelayed(this::updateMemberInfo, 10L);
            return;
        }
        Fragment emergencyDialog = getSupportFragmentManager().findFragmentByTag(V6FragmentDialogEmergency.class.getName());
        if(emergencyDialog != null){
            ((V6FragmentDialogEmergency) emergencyDialog).dismiss();
        }
        Fragment fullScreenFragment = fragmentController.fullScreenFragment();
        // Both fragments are read before the full-screen layer is cleared, so the checks below see
        // the state as it was on entry.
        Fragment currentFragment = fragmentController.currentFragment();
        if (fullScreenFragment instanceof FragmentEditUserInfo){
            fragmentController.clearFullScreenFragment();
        }
        if(currentFragment instanceof FragmentMemberInfo){
            progress.show();
            AuthManager.getInstance().requestFetchUserInfo(userinfoUpdatedFetchUserInfoCallback);
        }
    }

    private void openMyListProgram() {
        if (fragmentController.rootFragment() == null) {
            new Handler().postDelayed(this::openMyListProgram, 10L);
            return;
        }
        Fragment emergencyDialog = getSupportFragmentManager().findFragmentByTag(V6FragmentDialogEmergency.class.getName());
        if(emergencyDialog != null){
            ((V6FragmentDialogEmergency) emergencyDialog).dismiss();
        }
        fragmentController.clearFullScreenFragment();
        fragmentController.replaceButtonNavigationFragment(MainDirectionalMenu.MenuItem.MY_FAVORITE,true);
        Fragment myFavoriteFragment = fragmentController.currentFragment();
        if(myFavoriteFragment instanceof V6FragmentMyFavorite) {
            int currentPosition = 0;
            ((V6FragmentMyFavorite) myFavoriteFragment).setCurrentPosition(currentPosition);
        }
    }

}
