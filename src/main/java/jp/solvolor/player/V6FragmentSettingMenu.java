/*
 * Shows the app's settings menu screen and turns each menu row's tap into a navigation step plus
 * an analytics click event. onViewCreated binds the views, creates the disposable container and
 * fills the buffer-time, on-timer, off-timer and login rows from the shared env state. Each
 * onResume subscribes one merged, throttled click stream, and onPause clears it, so taps are
 * handled only while the fragment is resumed. The logout row opens a confirm dialog; confirming
 * starts the logout through LoginState and, when it completes, clears stored area and station data
 * and switches the app to anonymous login.
 */
package jp.solvolor.player;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.solvolor.LibClient.LoginState;
import jp.solvolor.LibClient.ReproEventManager;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.contract.SettingMenuContract;
import jp.solvolor.player.alarm.OnTimer;
import jp.solvolor.player.pager.home.HomePagerAdapter;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.view.MenuSettingView;
import jp.solvolor.singleton.StationsByArea;

@SuppressLint("ParcelCreator")
public class V6FragmentSettingMenu extends SolvolorFragmentBase implements SettingMenuContract {
    @BindView(R.id.tvTime)
    public TextView tvHeaderTitle;

    @BindView(R.id.llScrollInner)
    public LinearLayout logoutContainer;
    @BindView(R.id.tvPremium)
    public TextView tvEmail;
    @BindView(R.id.tv_collapse_tags)
    public TextView tvLogin;
    @BindView(R.id.tv_content)
    public TextView tvLogout;

    @BindView(R.id.imvChecked)
    public ImageView imvClose;
    @BindView(R.id.lvAreaList)
    public MenuSettingView bufferTimeSettingView;
    @BindView(R.id.media_actions)
    public MenuSettingView onTimerSettingView;
    @BindView(R.id.masked)
    public MenuSettingView offTimerSettingView;
    @BindView(R.id.menu_city_info)
    public MenuSettingView menuTunning;
    @BindView(R.id.lvInformationList)
    public MenuSettingView menuCityInfo;
    @BindView(R.id.menu_bufferTime)
    public MenuSettingView menuTopic;
    @BindView(R.id.main_menu)
    public MenuSettingView menuEnjoy;
    @BindView(R.id.manualOnly)
    public MenuSettingView menuHelping;
    @BindView(R.id.lottie_layer_name)
    public MenuSettingView menuAppDetail;
    @BindView(R.id.member_status)
    public MenuSettingView menuPrivacy;
    @BindView(R.id.menu_appDetail)
    public MenuSettingView menuTerm;
    @BindView(R.id.member_status_title)
    public MenuSettingView menuPrivacyInformation;

    /**
     * Holds the click subscription made in setupOnClick; it is created once per view in
     * onViewCreated and emptied in onPause.
     */
    private CompositeDisposable compositeDisposable;

    public static V6FragmentSettingMenu newInstance() {
        return new V6FragmentSettingMenu();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v6_frag_howto_images, container, false);
    }

    /**
     * Binding must come before setupUI, because setupUI reads the bound fields and would hit null
     * views otherwise.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        compositeDisposable = new CompositeDisposable();
        setupUI();
    }

    /**
     * Subscribes on every resume because onPause clears the previous subscription; the "menu"
     * tracking event is therefore sent each time the screen comes back to the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        setupOnClick();
        ReproEventManager.getInstance().trackEvent(env.getSolvolor(), "menu", new HashMap<>());
    }

    @Override
    public void onPause() {
        // clear() disposes the current subscription but leaves the container usable, so the next
        // onResume can add a new one to the same object.
        compositeDisposable.clear();
        super.onPause();
    }

    /**
     * Maps the buffer duration from the play status onto its label through a fixed switch. Any
     * value outside 15, 30, 60 and 180 matches no case and leaves the empty string, so a duration
     * of 45 would set a blank selection text.
     */
    @Override
    public void updateBufferTime() {
        String bufferTopTitle = "";
        int duration = env.getPlayStatus().getBufferDuration();
        switch (duration) {
            case 15:
                bufferTopTitle = getResources().getString(R.string.btn_share_limit);
                break;

            case 30:
                bufferTopTitle = getResources().getString(R.string.buffer_180);
                break;

            case 60:
                bufferTopTitle = getResources().getString(R.string.buffer_30);
                break;

            case 180:
                bufferTopTitle = getResources().getString(R.string.buffer_15);
                break;
        }
        bufferTimeSettingView.setSelectionText(bufferTopTitle);
    }

    /**
     * Shows the on label if at least one stored OnTimer is enabled, stopping at the first enabled
     * one; an empty list or a list where none is enabled shows the off label.
     */
    @Override
    public void updateOnTimer() {
        boolean checkEnable = false;
        List<OnTimer> list = OnTimer.loadAll(env.context.getContentResolver());
        for (OnTimer ontimer : list) {
            if (ontimer.enabled) {
                checkEnable = true;
                break;
            }
        }
        if (checkEnable) {
            onTimerSettingView.setSelectionText("オン");
        } else {
            onTimerSettingView.setSelectionText("オフ");
        }
    }

    /**
     * Picks the label for the off-timer duration from six exact values (0, 900, 1800, 3600, 5400,
     * 7200). Any other value, such as 600, keeps the empty string and the row shows no selection
     * text.
     */
    @Override
    public void updateOffTimer() {
        String offtimerTitle = "";
        int offTimer = env.getPlayStatus().getOffTimerDuration();
        switch (offTimer) {
            case 0:
                offtimerTitle = getResources().getString(R.string.offtimer_15);
                break;

            case 900:
                offtimerTitle = getResources().getString(R.string.notification_info_channel_id);
                break;

            case 1800:
                offtimerTitle = getResources().getString(R.string.notification_info_channel_name);
                break;

            case 3600:
                offtimerTitle = getResources().getString(R.string.oauth_restart);
                break;

            case 5400:
                offtimerTitle = getResources().getString(R.string.off);
                break;

            case 7200:
                offtimerTitle = getResources().getString(R.string.mylist_delete_confirm);
                break;
        }

        offTimerSettingView.setSelectionText(offtimerTitle);
    }

    /**
     * Fills every row's current value once per view creation; later changes reach these rows only
     * through the public update methods.
     */
    private void setupUI() {
        tvHeaderTitle.setText("メニュー");
        updateBufferTime();
        updateOnTimer();
        updateOffTimer();
        // Only login_type 1 hides the login row and shows the logout container with the mail
        // address; for any other type the visibility set in the layout is left as it is.
        if (env.getSolvolor().getLoginState().login_type == 1) {
            tvLogin.setVisibility(View.GONE);
            logoutContainer.setVisibility(View.VISIBLE);
            tvEmail.setText(env.getSolvolor().getLoginState().mail_address);
        }
    }

    /**
     * Maps each row's click stream to that row's view id so that one merged stream and one switch
     * can handle all fifteen rows.
     */
    private void setupOnClick() {
        List<Observable<Integer>> menuSelectionObservable = new ArrayList<>();
        menuSelectionObservable.add(RxView.clicks(tvLogin).map((Object v) -> R.id.tv_collapse_tags));

        menuSelectionObservable.add(RxView.clicks(tvLogout).map((Object v) -> R.id.tv_content));
        menuSelectionObservable.add(RxView.clicks(imvClose).map((Object v) -> R.id.imvChecked));
        menuSelectionObservable.add(RxView.clicks(bufferTimeSettingView).map((Object v) -> R.id.lvAreaList));
        menuSelectionObservable.add(RxView.clicks(onTimerSettingView).map((Object v) -> R.id.media_actions));
        menuSelectionObservable.add(RxView.clicks(offTimerSettingView).map((Object v) -> R.id.masked));
        menuSelectionObservable.add(RxView.clicks(menuTunning).map((Object v) -> R.id.menu_city_info));
        menuSelectionObservable.add(RxView.clicks(menuCityInfo).map((Object v) -> R.id.lvInformationList));
        menuSelectionObservable.add(RxView.clicks(menuTopic).map((Object v) -> R.id.menu_bufferTime));
        menuSelectionObservable.add(RxView.clicks(menuEnjoy).map((Object v) -> R.id.main_menu));
        menuSelectionObservable.add(RxView.clicks(menuHelping).map((Object v) -> R.id.manualOnly));
        menuSelectionObservable.add(RxView.clicks(menuAppDetail).map((Object v) -> R.id.lottie_layer_name));
        menuSelectionObservable.add(RxView.clicks(menuPrivacy).map((Object v) -> R.id.member_status));
        menuSelectionObservable.add(RxView.clicks(menuTerm).map((Object v) -> R.id.menu_appDetail));
        menuSelectionObservable.add(RxView.clicks(menuPrivacyInformation).map((Object v) -> R.id.member_status_title));
        // throttleFirst lets the first tap through and drops every tap from any row for the next
        // second, so a quick double tap cannot add the same fragment twice or open two screens at
        // once.
        Disposable disposable = Observable.merge(menuSelectionObservable).throttleFirst(1, TimeUnit.SECONDS).subscribe((Integer action) -> {
            String eventName = "", actionName = "";
            switch (action) {
                case R.id.main_menu:
                    env.act.addFragment(V6FragmentEnjoy.create(false));
                    eventName = "menu_how_to_enjoy";
                    actionName = "I-1-0";
                    break;

                // The close button first tells the live page to show itself again, but only when
                // the current fragment is the home screen and its pager's current page is the live
                // fragment, and then goes back; it returns early, so no trailing click event is
                // sent.
                case R.id.imvChecked:
                    Fragment frmgCurrent = env.act.getFragmentController()
                            .currentFragment();
                    if (frmgCurrent instanceof V6FragmentHome) {
                        Fragment frmPlayerCurrent = ((HomePagerAdapter) ((V6FragmentHome) frmgCurrent).viewPager.getAdapter())
                                .getCurrentFragment();
                        if (frmPlayerCurrent instanceof V6FragmentLive) {
                            ((V6FragmentLive) frmPlayerCurrent).onShowThisPage();
                        }
                    }
                    env.act.onBackPressed();
                    return;

                case R.id.tv_collapse_tags:
                    env.act.addFragment(V6FragmentLoginForm.newInstance());
                    eventName = "menu_login";
                    actionName = "G-2-0";
                    break;

                // Logout sends its own click event with different arguments and then returns,
                // which skips the shared event at the end of the switch.
                case R.id.tv_content:
                    TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "logout", "G-2-1", "G-2-1", new HashMap<>());
                    showDialogLogout();
                    return;

                case R.id.lvAreaList:
                    // Passes this fragment, which implements SettingMenuContract, into the
                    // buffer-time screen; the on-timer and off-timer screens below get it the same
                    // way.
                    env.act.addFragment(V6FragmentBufferTime.create(this));
                    eventName = "menu_buffer_time";
                    actionName = "G-3-0";
                    break;

                case R.id.media_actions:
                    env.act.addFragment(V6FragmentOntimerList.create(this));
                    eventName = "menu_on_timer";
                    actionName = "G-4-0";
                    break;

                case R.id.masked:
                    env.act.addFragment(V6FragmentOffTimer.create(this));
                    eventName = "menu_off_timer";
                    actionName = "G-5-0";
                    break;

                case R.id.menu_city_info:
                    // The station picker is opened with 0 and null as its arguments.
                    V6FragmentStationSelect frmSelectCity = V6FragmentStationSelect.newInstance(0, null);
                    env.act.addFragment(frmSelectCity);
                    eventName = "menu_tuning";
                    actionName = "G-6-0";
                    break;

                case R.id.lvInformationList:
                    env.act.addFragment(V6FragmentCityInfoMenu.newInstance());
                    eventName = "menu_town_info";
                    actionName = "G-8-0";
                    break;

                case R.id.menu_bufferTime:
                    env.act.addFragment(V6FragmentInformationList.create());
                    eventName = "menu_notice";
                    actionName = "G-7-0";
                    break;

                case R.id.lottie_layer_name:
                    env.act.addFragment(V6FragmentAppDetail.create());
                    eventName = "menu_app_information";
                    actionName = "H-2-0";
                    break;

                case R.id.member_status:
                    env.act.addFragment(V6FragmentPrivacyPolicy.create());
                    eventName = "menu_privacy_policy";
                    actionName = "H-3-0";
                    break;

                case R.id.menu_appDetail:
                    env.act.addFragment(V6FragmentTerm.create());
                    eventName = "menu_terms_of_service";
                    actionName = "H-4-0";
                    break;

                case R.id.member_status_title:
                    env.act.addFragment(V6FragmentPrivacyPolicyInformation.create());
                    eventName = "menu_informative_data_policy";
                    actionName = "H-5-0";
                    break;
                // Opens the help page in an external activity rather than adding a fragment, and
                // sends an empty action name.
                case R.id.manualOnly:
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://faq.example/")));
                    eventName = "menu_help";
                    actionName = "";
                    break;

            }
            // Reached by every case except close and logout, and also by an id no case matches,
            // which would send empty event and action names.
            TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, eventName, "G-1-0", actionName, new HashMap<>());
        });
        compositeDisposable.add(disposable);
    }

    /**
     * Builds a confirm dialog with a centered text view as its content; only the positive button
     * starts the logout, and the negative button just records the cancel event.
     */
    private void showDialogLogout() {
        TextView title = new TextView(getContext());
        title.setText("ログアウトしますか？");
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 100, 0, 50);

        AlertDialog dialog = new AlertDialog.Builder(env.act, R.style.MyAlertDialogStyle)
                .setView(title)
                .setPositiveButton("続ける", (dialog1, which) -> {
                    TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "logout_continue", "G-2-1", "A-0-0", new HashMap<>());
                    final ProgressDialog dlg = new ProgressDialog(env.act);
                    // The user can cancel the progress dialog with back but not by tapping outside
                    // it; cancelling goes through the listener set below.
                    dlg.setCancelable(true);
                    dlg.setCanceledOnTouchOutside(false);
                    dlg.setIndeterminate(true);

                    Intent push = new Intent("event_logout");
                    dlg.setMessage("ログアウト処理中");

                    push.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    push.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    // startLogout returns a canceller, and the progress dialog's cancel listener
                    // calls it, which should lead to the onCancelled path that dismisses the
                    // dialog.
                    final LoginState.Canceller canceller = env.getSolvolor().getLoginState().startLogout(
                            new LoginState.LogoutUICallback() {
                                @Override
                                public void onCancelled() {
                                    dlg.dismiss();
                                    env.show_toast(true, "中断されました");
                                }

                                @Override
                                public void onError(final String errmsg) {
                                    dlg.dismiss();
                                    env.show_toast(true, errmsg);
                                }

                                // On success the steps run in a fixed order: the stored last area,
                                // the current location id and the cached station list are cleared,
                                // and two preference flags are removed. Only then is the login set
                                // to anonymous and the area check restarted, so the new check
                                // starts from empty area state.
                                @Override
                                public void onComplete() {
                                    dlg.dismiss();
                                    env.act.trackLogout();

                                    RealmOperation.deleteLastArea();
                                    StationsByArea.getInstance().setCurrentLocationId("");
                                    StationsByArea.getInstance().getStations().clear();

                                    SharedPreferences.Editor e = env.getSolvolor().pref().edit();
                                    e.remove("areafree_disclaimer_shown").remove("suppress_login_ok_warning");
                                    e.apply();

                                    env.getSolvolor().setLoginAnonymous();
                                    env.restartAreaCheck();
                                }
                            });

                    // The listener is set after startLogout because it needs the returned
                    // canceller; the dialog is shown only after that, so a cancel can always reach
                    // the canceller.
                    dlg.setOnCancelListener(dialog2 -> canceller.cancel());
                    dlg.show();
                })
                .setNegativeButton("キャンセル", (dialog12, which) -> TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "logout_cancel", "G-2-1", "G-1-0", new HashMap<>()))
                .create();

        // The dialog is shown through env rather than through dialog.show().
        env.show_dialog(dialog);
    }
}
