package jp.solvolor.player;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import androidx.fragment.app.Fragment;
import com.appsflyer.AppsFlyerLib;
import dagger.android.support.HasSupportFragmentInjector;
import java.util.HashMap;
import java.util.Iterator;

import javax.inject.Inject;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibUtil.HelperEnvUI;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.contract.ExchangeSolvolorSessionContract;
import jp.solvolor.contract.InAppBillingContract;
import jp.solvolor.contract.LocalStationContract;
import jp.solvolor.contract.MainContract;
import jp.solvolor.contract.SessionContract;
import jp.solvolor.player.expansion.Handlers.ObjectCallHandler;
import jp.solvolor.player.loader.CurrentProgramInfo;
import jp.solvolor.player.loader.LoadCallback;
import jp.solvolor.player.loader.LoadResult;
import jp.solvolor.player.loader.ProgramListLoader;
import jp.solvolor.player.view.MainDirectionalMenu;
import jp.solvolor.presenter.MainPresenter;

/**
 * Activity that routes incoming requests to the live, area-free, time-free and program detail
 * screens, and sends launch, login, playback and tutorial events to AppsFlyer.
 */
public class ActCustomSchema extends BaseActivity implements HasSupportFragmentInjector, MainContract.MainView,
        ExchangeSolvolorSessionContract.SessionExchangeView, SessionContract.ActCustomSchemaSessionCallback,
        LocalStationContract.LocalStationView, InAppBillingContract.InAppBillingView {
    static final LogCategory log = new LogCategory("RkAct");
    public boolean isReboot;
    public HelperEnvUI env;
    public boolean is_resumed;
    public SolvolorManager solvolor;
    public ProgramListLoader program_list_loader;
    @Inject
    public MainPresenter presenter;
    String stationTFNew;
    String aorTFNew;
    long targetNew;
    ObjectCallHandler<String> onProgramDetailChangeHandler;
    ObjectCallHandler<String> onTimeFreeDetailHandler;
    String stationNew;
    String aorNew;
    private FragmentController fragmentController;
    String shareUrlNew;
    /**
     * Static, so it is shared across activity instances. Every use checks it for null first.
     */
    public static V6MainMenuDirectionalFragment mainMenuDirectionalFragment;

    private void showDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle("位置情報の使用許可");
        builder.setMessage("ラジコは、あなたの今いるエリア内の放送局が聴けるサービスです。\nラジコを利用するには、位置情報が必要です。\nアプリの権限で位置情報を有効にしてください。");
        builder.setPositiveButton("アプリ情報", (dialog, which) -> {
            // The package name is fixed here, not taken from the context.
            showInstalledAppDetails(this, "jp.solvolor.Player");
        });
        builder.setNegativeButton("終了", (dialog, which) -> {
            exit_app("permission request not granted.");
        });
        // Not cancelable: the user has to choose either app info or exit.
        builder.setCancelable(false);
        AlertDialog dlg = builder.create();
        env.show_dialog(dlg);
        // Records the error dialog view with Karte each time it is shown.
        KarteManager.getInstance().sendViewEvent("dialog_error_location_based_service", "（ダイアログ）位置情報エラー");
    }

    public void showCampaignDialog(String url, String message) {
        Dialog dlg = V6DlgCampaign.create(this, url, message);
        if (dlg != null) {
            dlg.show();
        }
    }


    public void showBluetoothPermissionReason() {

        if (!is_resumed) {
            // Defers the fragment change until the activity is resumed by retrying every 10 ms.
            // There is no retry limit.
            new Handler().postDelayed(() -> showBluetoothPermissionReason(), 10);
            return;
        }

        // Avoids stacking a second reason screen when one is already full screen.
        if (fragmentController.fullScreenFragment() instanceof FragmentBluetoothPermissionReason) return;
        replaceFragment(FragmentBluetoothPermissionReason.newInstance());
    }

    /**
     * アプリの詳細画面
     */
    public static void showInstalledAppDetails(Context context, String packageName) {
        Intent intent = new Intent();
        final int apiLevel = Build.VERSION.SDK_INT;
        // API 9 and later open the app details settings screen with a package: URI. Older levels
        // start the settings component directly.
        if (apiLevel >= 9) {              // above 2.3
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", packageName, null);
            intent.setData(uri);
        } else {                           // below 2.3
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            // The extra key depends on the API level: "pkg" on level 8, the long key below that.
            final String appPkgName = (apiLevel == 8 ? "pkg" : "com.android.settings.ApplicationPkgName");
            intent.putExtra(appPkgName, packageName);
        }
        context.startActivity(intent);
    }

    public void openLiveTop(String station_id, int tab_index, int other_tab_index) {
        // The launch event is skipped only when isReboot is set. The flag is then cleared, so
        // later calls do track.
        if(!isReboot) trackAppLunch(solvolor.getAreaAuthResult().getInstallID());
        isReboot = false;
        App1.ui_backend.area_auth.setReboot(false);
        {
            SolvolorFragmentBase f_other = page_pop_to_main(other_tab_index);

            // A non-null shareUrlNew keeps the current fragment in place. It is consumed here, so
            // the next call replaces the fragment again.
            if(shareUrlNew == null) {
                replaceFragment(V6MainMenuDirectionalFragment.newInstance());
            } else {
                shareUrlNew = null;
            }

            // When tab_index is 9, the fragment popped for other_tab_index is raised above its
            // siblings.
            if (tab_index == 9 && f_other != null) {
                View v = f_other.getView();
                if (v != null) v.bringToFront();
            }
        }
        presenter.setEnablePrepareData(true);
    }

    public void openAreaFreeTop(String url, String station_id, int tab_index, int other_tab_index) {
        SolvolorFragmentBase f_other = page_pop_to_main(other_tab_index);

        page_replace(V6MainMenuDirectionalFragment.newInstance(), tab_index);

        if (tab_index == 9 && f_other != null) {
            View v = f_other.getView();
            if (v != null) v.bringToFront();
        }
    }

    public void openTimefreeTop(String url, String station_id, long target_time, int tab_index, int other_tab_index) {
        SolvolorFragmentBase f_other = page_pop_to_main(other_tab_index);

        page_replace(V6MainMenuDirectionalFragment.newInstance(), tab_index);

        if (tab_index == 9 && f_other != null) {
            View v = f_other.getView();
            if (v != null) v.bringToFront();
        }
    }

    public void openLiveDetail(int mode, String station_id, String area_region_id, boolean is_rooted_from_notify) {
        // Acts only when the request came from a notification and both ids are present. It
        // branches on whether the requested area equals the local area.
        if(is_rooted_from_notify && station_id != null && area_region_id != null) {
            SolvolorStation station = solvolor.findStationFromID(station_id);
            if(station != null) {
                String name_area = solvolor.getLocalArea().id;
                if (name_area.equals(area_region_id)) {
                    if( mainMenuDirectionalFragment != null) {
                        // With no program in the mini player the detail screen is opened directly.
                        // Otherwise the target is stored in stationNew/aorNew and passed on
                        // through onProgramDetailChangeHandler.
                        if (V6MinimizePlayer.getInstance().getProgram() == null) {
                            SolvolorProgram.Item program = getLiveSolvolorProgramItemOrShowError(station_id);
                            if (program != null) {
                                V6FragmentHomeDetailProgram page_new = V6FragmentHomeDetailProgram.newInstance(mode, station_id, program, area_region_id, true, true, 1, true );
                                ((BaseFragment) getFragmentController().rootFragment()).addFragment(page_new);
                            }
                        } else {
                            stationNew = station_id;
                            aorNew = area_region_id;
                            onProgramDetailChangeHandler.onCall(null);
                        }
                    }
                } else {
                    // A station outside the local area opens for area-free logins. Otherwise it
                    // opens only if the station also appears in the local area's station list.
                    if (station.areafree) {
                        if( solvolor.getLoginState().isAreaFree()) {
                            if (V6MinimizePlayer.getInstance().getProgram() == null) {
                                // Deferred to a later pass of the message loop, so
                                // mainMenuDirectionalFragment is checked again when the runnable
                                // actually runs.
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if( mainMenuDirectionalFragment != null) {
                                            SolvolorProgram.Item program = getLiveSolvolorProgramItemOrShowError(station_id);
                                            if (program != null) {
                                                V6FragmentHomeDetailProgram page_new = V6FragmentHomeDetailProgram.newInstance(mode, station_id, program, area_region_id, true, true, 1, true);
                                                mainMenuDirectionalFragment.setSelectedTab(MainDirectionalMenu.MenuItem.HOME);
                                                ((BaseFragment) getFragmentController().rootFragment()).addFragment(page_new);
                                            }
                                        }
                                    }
                                });
                            } else {
                                stationNew = station_id;
                                aorNew = area_region_id;
                                onProgramDetailChangeHandler.onCall(null);
                            }
                        } else {
                            if (solvolor.getStationList(name_area).findStation(station_id) != null){
                                if (V6MinimizePlayer.getInstance().getProgram() == null) {
                                    new Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if( mainMenuDirectionalFragment != null) {
                                                SolvolorProgram.Item program = getLiveSolvolorProgramItemOrShowError(station_id);
                                                if(program != null) {
                                                    V6FragmentHomeDetailProgram page_new = V6FragmentHomeDetailProgram.newInstance(mode, station_id, program, area_region_id, true, 1);

                                                    mainMenuDirectionalFragment.setSelectedTab(MainDirectionalMenu.MenuItem.HOME);
                                                    ((BaseFragment) getFragmentController().rootFragment()).addFragment(page_new);
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    stationNew = station_id;
                                    aorNew = area_region_id;
                                    onProgramDetailChangeHandler.onCall(null);
                                }
                            }
                        }
                    }
                }
            }

        }

        // This part runs even when the notification block above already opened a detail or handed
        // one off.
        Fragment fragment = fragmentController.currentFragment();
        if( fragment instanceof V6FragmentHomeDetailProgram) {
            V6FragmentHomeDetailProgram fd6pi = (V6FragmentHomeDetailProgram) fragment;
            fd6pi.resetPrerollChecked();
            fd6pi.flickToLive(mode, station_id, area_region_id, true);
        } else {
            SolvolorProgram.Item program = getLiveSolvolorProgramItemOrShowError(station_id);
            if(program != null) {
                V6FragmentHomeDetailProgram page_new = V6FragmentHomeDetailProgram.newInstance(mode, station_id, program, area_region_id, true, true, 1, true);
                if ( V6MinimizePlayer.getInstance().getProgram() == null) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if( mainMenuDirectionalFragment != null) {
                                ((BaseFragment) getFragmentController().rootFragment()).addFragment(page_new);
                            }
                        }
                    });
                } else {
                    stationNew = station_id;
                    aorNew = area_region_id;
                    // Here the handler is only registered with the mini player, while the
                    // notification branches above invoke onProgramDetailChangeHandler directly.
                    V6MinimizePlayer.getInstance().setProgramDetailChangeHandler(onProgramDetailChangeHandler);
                }
            }
        }
    }

    /**
     * Returns null when the live program map is missing, station_id is null, or the station has no
     * entry. It shows a toast when resumed, otherwise a background boot error. Callers must handle
     * null.
     */
    private SolvolorProgram.Item getLiveSolvolorProgramItemOrShowError(String station_id) {
        CurrentProgramInfo live_program_map = V6MinimizePlayer.getInstance().getLiveProgramMap();
        if (live_program_map != null && station_id != null) {
            SolvolorProgram.Item program = live_program_map.get(station_id);
            if (program != null) return program;
            if( is_resumed) {
                env.show_toast(true, "番組情報を取得できません");
            } else {
                sayBackgroundBootError("番組情報を取得できません");
            }
            return null;
        }
        if( is_resumed) {
            env.show_toast(true, "番組情報を取得できません");
        } else {
            sayBackgroundBootError("番組情報を取得できません");
        }
        return null;
    }

    public void openTimeShiftDetailFromSchema(int mode, String station_id, String area_region_id, long target_time, boolean is_rooted_from_list, String url) {
        // Makes sure the main menu fragment exists before popping to main and selecting tabs.
        if( mainMenuDirectionalFragment == null) {
            replaceFragment(V6MainMenuDirectionalFragment.newInstance());
        }

        // If the popped fragment is already a detail screen, it is reused and flicked to the
        // time-shift target instead of a new one being loaded.
        SolvolorFragmentBase f_notuser = page_pop_to_main(8);
        if (f_notuser instanceof V6FragmentHomeDetailProgram) {
            V6FragmentHomeDetailProgram fd_notuser6 = (V6FragmentHomeDetailProgram) f_notuser;
            fd_notuser6.resetPrerollChecked();
            fd_notuser6.disclaimer_closed = false;
            fd_notuser6.flickToTimeShift(mode, station_id, area_region_id, target_time, is_rooted_from_list, "openTimeShiftDetail", url, "", false);
        } else {
            // Pending target values are recorded only while the mini player has no program. A
            // non-null shareUrlNew then makes openLiveTop skip its fragment replacement.
            if (V6MinimizePlayer.getInstance().getProgram() == null) {
                stationTFNew = station_id;
                aorTFNew = area_region_id;
                targetNew = target_time;
                shareUrlNew = url;
            }
            program_list_loader.addRequest(station_id, target_time, new LoadCallback() {
                @Override
                public void onError(int error_code) {
                    if( is_resumed ) {
                        env.show_toast(true, "番組情報を取得できません");
                    } else {
                        sayBackgroundBootError("番組情報を取得できません");
                    }
                }

                @Override
                public void onDataLoaded(LoadResult loadResult) {
                    SolvolorProgram.Station rps = ProgramListLoader.castResult(loadResult);
                    // A missing result or program_date is treated the same as a load error.
                    if (rps == null || rps.program_date == null) {
                        if( is_resumed ) {
                            env.show_toast(true, "番組情報を取得できません");
                        } else {
                            sayBackgroundBootError("番組情報を取得できません");
                        }
                        return;
                    }

                    // find the program airing at target_time
                    SolvolorProgram.Item program = null;
                    Iterator<SolvolorProgram.Item> it = rps.iterator();
                    while (it.hasNext()) {
                        SolvolorProgram.Item i = it.next();
                        // Half-open match [time_start, time_end): a target on a boundary belongs
                        // to the later program. With programs 5:00–6:00 and 6:00–7:00, a target of
                        // 6:00 selects the second. If nothing matches, program stays null and
                        // createTimeShift receives null.
                        if (i.time_start <= target_time && target_time < i.time_end) {
                            program = i;
                            break;
                        }
                    }

                    V6FragmentHomeDetailProgram fd_detail6 = V6FragmentHomeDetailProgram.createTimeShift(mode, station_id, area_region_id, target_time, program, is_rooted_from_list, url, 1);
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // Keeps re-posting itself every 10 ms until the activity is resumed
                            // and the root fragment is V6FragmentHomeRoot. There is no retry
                            // limit, so it runs until both hold.
                            if(!is_resumed) {
                                new Handler(Looper.getMainLooper()).postDelayed(this, 10);
                                return;
                            }

                            if (mainMenuDirectionalFragment != null && mainMenuDirectionalFragment.getCurrentTab() != MainDirectionalMenu.MenuItem.HOME) {
                                mainMenuDirectionalFragment.setSelectedTab(MainDirectionalMenu.MenuItem.HOME);
                            }

                            BaseFragment baseFragment = (BaseFragment) getFragmentController().rootFragment();
                            if (baseFragment instanceof V6FragmentHomeRoot) {
                                if( is_resumed ) {
                                    baseFragment.addFragment(fd_detail6);
                                } else {
                                    new Handler(Looper.getMainLooper()).postDelayed(this, 10);
                                }
                            } else {
                                new Handler(Looper.getMainLooper()).postDelayed(this, 10);
                            }
                        }
                    };

                    // Posted on the main looper so the fragment work runs on the UI thread
                    // whichever thread delivered the load callback.
                    new Handler(Looper.getMainLooper()).post(runnable);
                }
            });
        }
    }

    public void openTimeShiftDetail(int mode, String station_id, String area_region_id, long target_time, boolean is_rooted_from_list, String url) {
        SolvolorFragmentBase f_notuser = page_pop_to_main(8);
        if (f_notuser instanceof V6FragmentHomeDetailProgram) {
            V6FragmentHomeDetailProgram fd_notuser6 = (V6FragmentHomeDetailProgram) f_notuser;
            fd_notuser6.resetPrerollChecked();
            fd_notuser6.disclaimer_closed = false;
            fd_notuser6.flickToTimeShift(mode, station_id, area_region_id, target_time, is_rooted_from_list, "openTimeShiftDetail", url, "", false);
        } else {
            // The program list is loaded only when the mini player is empty. Otherwise the target
            // is stored and handed off through onTimeFreeDetailHandler.
            if (V6MinimizePlayer.getInstance().getProgram() == null) {
                program_list_loader.addRequest(station_id, target_time, new LoadCallback() {
                    @Override
                    public void onError(int error_code) {
                        if( is_resumed ) {
                            env.show_toast(true, "番組情報を取得できません");
                        } else {
                            sayBackgroundBootError("番組情報を取得できません");
                        }
                    }

                    @Override
                    public void onDataLoaded(LoadResult loadResult) {
                        SolvolorProgram.Station rps = ProgramListLoader.castResult(loadResult);
                        if (rps == null || rps.program_date == null) {
                            if( is_resumed ) {
                                env.show_toast(true, "番組情報を取得できません");
                            } else {
                                sayBackgroundBootError("番組情報を取得できません");
                            }
                            return;
                        }
                        // find the program airing at target_time
                        SolvolorProgram.Item program = null;
                        Iterator<SolvolorProgram.Item> it = rps.iterator();
                        while (it.hasNext()) {
                            SolvolorProgram.Item i = it.next();
                            if (i.time_start <= target_time && target_time < i.time_end) {
                                program = i;
                                break;
                            }
                        }
                        V6FragmentHomeDetailProgram fd_detail6 = V6FragmentHomeDetailProgram.createTimeShift(mode, station_id, area_region_id, target_time, program, is_rooted_from_list, url, 1);

                        // A no-argument Handler uses the calling thread's looper. Unlike
                        // openTimeShiftDetailFromSchema, this adds the fragment without waiting
                        // for resume or checking the root fragment type.
                        new Handler().post(() -> {
                            if( mainMenuDirectionalFragment != null) {
                                mainMenuDirectionalFragment.setSelectedTab(MainDirectionalMenu.MenuItem.HOME);
                            }
                            ((BaseFragment) getFragmentController().rootFragment()).addFragment(fd_detail6);
                        });
                    }
                });
            } else {
                stationTFNew = station_id;
                aorTFNew = area_region_id;
                targetNew = target_time;
                shareUrlNew = url;
                V6MinimizePlayer.getInstance().setTimeFreeDetailChangeHandler(onTimeFreeDetailHandler);
            }
        }
    }

    /**
     * The install ID is sent as the solvolor_id parameter of the app_launch event.
     */
    public void trackAppLunch(String install_id){
        HashMap<String,Object> m = new HashMap<String, Object>();
        m.put("solvolor_id",install_id);
        AppsFlyerLib.getInstance().logEvent(env.act.getApplicationContext(), "app_launch", m);
    }

    public void trackPlayStartLive(){
        track_sub("live_audience", solvolor.getAreaAuthResult().getInstallID());
        log.d("live_audience");
    }

    public void trackPlayStartTimeFree(){
        track_sub("time_free_audience", solvolor.getAreaAuthResult().getInstallID());
    }

    public void trackShare(String by, SolvolorStation station, long epoc){
        track_sub("share", null);
    }

    public void trackLogin(String solvolor_id, String paid_member){
        HashMap<String,Object> m = new HashMap<String, Object>();
        m.put("solvolor_id",solvolor_id);
        m.put("paid_member",paid_member);
        AppsFlyerLib.getInstance().logEvent(env.act.getApplicationContext(), "login", m);
    }

    public void trackTutorialComplete(){
        HashMap<String, Object> m = new HashMap<String, Object>();
        AppsFlyerLib.getInstance().logEvent(env.act.getApplicationContext(), "tutorial_complete", m);
    }

    public void trackTutorialNonComplete(int step){
        HashMap m = new HashMap();
        // The step is appended to the event name, so step 3 logs "tutorial_non_complete_3".
        AppsFlyerLib.getInstance().logEvent(env.act.getApplicationContext(), "tutorial_non_complete_" + step, m);
    }
}
