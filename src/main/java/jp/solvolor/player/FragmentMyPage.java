/*
 * Builds the My Page settings screen and sends each menu tap to its target screen, logging a click
 * event on the way. onViewCreated fills the header, the login and restore buttons, the buffer and
 * timer values and the unread badge, then sends a view event. onResume attaches the click
 * listeners and RxBus subscriptions, and onPause clears those subscriptions. Area selection,
 * station tuning and member info go through the same gate when logged in: show the progress
 * dialog, fetch user info, compare the areafree flag, optionally re-authenticate, then open the
 * screen. Child setting screens receive this fragment so they can call the SettingMenuContract
 * update methods.
 */
package jp.solvolor.player;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;

import jp.solvolor.LibBase.AuthManager;
import jp.solvolor.LibBase.LoginAPIResponse;
import jp.solvolor.LibBase.SolvolorArea;
import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.contract.SettingMenuContract;
import jp.solvolor.player.alarm.OnTimer;
import jp.solvolor.player.databinding.FragmentMyPageBinding;
import jp.solvolor.player.genre.GenreRegisterManager;
import jp.solvolor.player.model.event.AreaChangeEvent;
import jp.solvolor.player.model.event.FetchUserInfoFailedErrorEvent;
import jp.solvolor.player.model.event.FetchUserInfoFailedForbiddenEvent;
import jp.solvolor.player.model.event.RefreshTokenInvalidEvent;
import jp.solvolor.player.model.event.UpdateReadInformationListEvent;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.views.SolvolorContentFragmentBase;
import jp.solvolor.singleton.StationsByArea;

import net.openid.appauth.AuthorizationException;

public class FragmentMyPage extends SolvolorContentFragmentBase implements SettingMenuContract {
    /**
     * Created in onCreateView; every UI update in this class, including the RxBus and auth
     * callbacks, writes through it.
     */
    private FragmentMyPageBinding binding;
    /**
     * One dialog, built in setupUI and shared by the three login-gated flows; every callback
     * branch dismisses it, except the success path that goes on to requestAuth, which keeps it
     * showing until the auth callback.
     */
    private ProgressDialog progress;
    /**
     * The parent fragment, used to push the history and member info screens into the parent's
     * container instead of the activity's.
     */
    private BaseFragment baseFragment;
    /**
     * Holds the RxBus subscriptions made in onResume so that onPause can drop them together.
     */
    private CompositeDisposable compositeDisposable;

    public static FragmentMyPage newInstance() {
        return new FragmentMyPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentMyPageBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Recreated with each view; onPause uses clear(), not dispose(), so the same container can
        // take new subscriptions on the next onResume.
        compositeDisposable = new CompositeDisposable();

        try {
            // A null parent simply casts to null; a parent that is not a BaseFragment throws
            // ClassCastException, and both cases leave the field null.
            baseFragment = (BaseFragment) this.getParentFragment();
        } catch (NullPointerException | ClassCastException npe) {
            baseFragment = null;
        }

        setupUI();

        updateUnreadInfoNum();

        String screenName;
        // The screen name sent with the view event depends only on the login state at the moment
        // the view is created.
        if(env.getSolvolor().getLoginState().isLogin()) {
            screenName = "マイページ（ログイン時）";
        } else {
            screenName = "マイページ（非ログイン時）";
        }
        KarteManager.getInstance().sendViewEvent("mypage", screenName);
    }

    @Override
    public void onResume() {
        super.onResume();

        // setOnClickListener replaces any earlier listener, so running this on every resume does
        // not stack handlers.
        setupOnClick();

        // Subscribing here and clearing in onPause means area and unread-count events update the
        // header only while the fragment is resumed.
        setupRxBus();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clearing disposes the current subscriptions, so events published while paused are not
        // applied to the view.
        compositeDisposable.clear();
    }

    private void setupUI() {
        // ログイン状態の確認中ダイアログ
        progress = new ProgressDialog(env.context);
        progress.setMessage("ログイン状態の確認中");
        progress.setCancelable(true);
        progress.setCanceledOnTouchOutside(false);
        progress.setIndeterminate(false);
        progress.setOnCancelListener(null);

        binding.toolbar.tvHeaderDatePickerTitle.setText("マイページ");

        binding.toolbar.imvExpand.setVisibility(View.GONE);

        // The header shows the name of the area for the current location id; if findArea returns
        // null, the header text stays unchanged.
        SolvolorArea area = SolvolorArea.findArea(StationsByArea.getInstance().getCurrentLocationId());
        if(area != null) {
            binding.toolbar.tvHeaderPlace.setText(area.name);
        }

        // ログインするボタン
        if(env.getSolvolor().getLoginState().isLogin() & !env.getSolvolor().getLoginState().account_data.isIntermMembersTrial) {
            binding.tvLogin.setVisibility(View.GONE);
        }

        // 課金情報復元ボタン
        if(env.getSolvolor().getLoginState().isLogin()
                && (env.getSolvolor().getLoginState().account_data.isIntermMembersTrial
                || (env.getSolvolor().getLoginState().account_data.member_type != null && !env.getSolvolor().getLoginState().account_data.member_type.equals("Free")))) {
            binding.purchasedRestore.setVisibility(View.GONE);
        } else {
            binding.purchasedRestore.setVisibility(View.VISIBLE);
        }

        // The same update methods are the SettingMenuContract callbacks, so child screens refresh
        // these three values after a change.
        updateBufferTime();
        updateOffTimer();
        updateOnTimer();
    }

    private void setupOnClick() {
        // 地方選択
        binding.toolbar.locationPickerContainer.setOnClickListener((l) -> {
            // The click event records the area id that was current before the picker opens.
            String currentAreaId = StationsByArea.getInstance().getCurrentLocationId();
            HashMap<String, Object> map = new HashMap<>();
            map.put("current_area_id", currentAreaId);
            TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "area_select", getCurrentTDScreenId(), "F-1-0", map);

            // Logged-in users reach the area picker through fragmentAreaFetchUserInfoCallback, and
            // possibly fragmentAreaAuthCallback; logged-out users open it directly.
            if (env.getSolvolor().getLoginState().isLogin()) {
                progress.show();

                AuthManager.getInstance().requestFetchUserInfo(fragmentAreaFetchUserInfoCallback);

            } else {
                env.act.addFragment(V6FragmentArea.newInstance(StationsByArea.getInstance().getCurrentLocationId(), ""));
            }
        });

        // ログインリンク
        binding.tvLogin.setOnClickListener(view -> {
            TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "mypage_login", getCurrentTDScreenId(), "G-2-2", new HashMap<String, Object>());
            KarteManager.getInstance().sendCustomEvent("mypage_login");
            env.act.startLogin(getCurrentTDScreenId());
        });

        // ユーザ情報
        binding.userInfo.setOnClickListener(view -> {
            showUserInfo();
        });

        // 課金情報を復元
        binding.purchasedRestore.setOnClickListener(view -> {
            TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "restore_plan", getCurrentTDScreenId(), "", new HashMap<String, Object>());

            // A logged-in areafree account gets an error dialog instead of a billing restore;
            // every other case calls billingRestore.
            if (env.getSolvolor().getLoginState().isLogin() && env.getSolvolor().getLoginState().isAreaFree()) {
                AlertDialog dlg = new AlertDialog.Builder(env.act, R.style.MyAlertDialogStyle)
                        .setTitle(R.string.dialog_error_restore_title)
                        .setMessage(R.string.dialog_error_restore_text)
                        .setCancelable(false)
                        .setNegativeButton(R.string.close, null)
                        .create();

                env.show_dialog(dlg);
            } else {
                env.act.billingRestore();
            }
        });

        // 再生履歴
        binding.listeningHistory.setOnClickListener(view -> {
            TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "mypage_listening_history", getCurrentTDScreenId(), "J-3-0", new HashMap<String, Object>());
            // Pushed through the parent fragment, so the history screen opens inside the My Page
            // container rather than on the activity.
            baseFragment.addFragment(FragmentHistory.newInstance());
        });

        // 好きなジャンル
        binding.selectedGenre.setOnClickListener(view -> {
            TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "mypage_genre", getCurrentTDScreenId(), "A-7-1", new HashMap<String, Object>());
            env.act.addFragment(FragmentGenreRegisterProgram.newInstance(GenreRegisterManager.GenreRegisterMode.changeInMyPage));
        });

        // 通知設定(非表示)
        binding.menuNotificationSettings.setVisibility(View.GONE);
        // The listener only logs a click event and opens nothing.
        binding.menuNotificationSettings.setOnClickListener(view -> {
            HashMap<String, Object> map = new HashMap<>();
            SolvolorArea currentLocalArea = env.getSolvolor().getLocalArea();
            // With no local area, the event carries an empty current_area_id instead of leaving
            // the key out.
            if (currentLocalArea != null) {
                map.put("current_area_id", currentLocalArea.id);
            } else {
                map.put("current_area_id", "");
            }
            TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "mypage_setting_notice", getCurrentTDScreenId(), "J-4-0", map);
        });

        // ラジコバッファー
        binding.menuBufferTime.setOnClickListener(view -> {
            // Passing this lets the buffer screen call updateBufferTime here after the user picks
            // a value.
            env.act.addFragment(V6FragmentBufferTime.create(this));
            TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "mypage_buffer_time", getCurrentTDScreenId(), "G-3-0", new HashMap<String, Object>());
        });

        // オンタイマー
        binding.menuOnTimer.setOnClickListener(view -> {
            env.act.addFragment(V6FragmentOntimerList.create(this));
            TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "mypage_on_timer", getCurrentTDScreenId(), "G-4-0", new HashMap<String, Object>());
        });

        // オフタイマー
        binding.menuOffTimer.setOnClickListener(view -> {
            env.act.addFragment(V6FragmentOffTimer.create(this));
            TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "mypage_off_timer", getCurrentTDScreenId(), "G-5-0", new HashMap<String, Object>());
        });

        // 局チューニング
        binding.menuSelectStation.setOnClickListener(view -> {
            TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "mypage_tuning", getCurrentTDScreenId(), "G-6-0", new HashMap<String, Object>());
            // Same gate as area selection, but the flow runs through
            // stationSelectFetchUserInfoCallback and opens the station picker.
            if (env.getSolvolor().getLoginState().isLogin()) {
                progress.show();
                AuthManager.getInstance().requestFetchUserInfo(stationSelectFetchUserInfoCallback);
            } else {
                env.act.addFragment(V6FragmentStationSelect.newInstance(0, null));
            }
        });

        // 街情報
        binding.menuCityInfo.setOnClickListener(view -> {
            TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "mypage_town_info", getCurrentTDScreenId(), "G-8-0", new HashMap<String, Object>());
            env.act.addFragment(V6FragmentCityInfoMenu.newInstance());
        });

        // 楽しみ方
        binding.menuEnjoy.setOnClickListener(view -> {
            TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "mypage_how_to_enjoy", getCurrentTDScreenId(), "I-1-0", new HashMap<String, Object>());
            env.act.addFragment(V6FragmentEnjoy.create(false));
        });

        // ヘルプ
        binding.menuHelp.setOnClickListener(view -> {
            env.act.open_browser("http://faq.example/");
            TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "mypage_help", getCurrentTDScreenId(), "", new HashMap<String, Object>());
        });

        // アプリの詳細
        binding.menuAppDetail.setOnClickListener(view -> {
            TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "mypage_app_information", getCurrentTDScreenId(), "H-2-0", new HashMap<String, Object>());
            env.act.addFragment(V6FragmentAppDetail.create());
        });

        // プライバシーポリシー
        binding.menuPrivacy.setOnClickListener(view -> {
            TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "mypage_privacy_policy", getCurrentTDScreenId(), "H-3-0", new HashMap<String, Object>());
            env.act.addFragment(V6FragmentPrivacyPolicy.create());
        });

        // 利用規約
        binding.menuTerm.setOnClickListener(view -> {
            TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "mypage_terms_of_service", getCurrentTDScreenId(), "H-4-0", new HashMap<String, Object>());
            env.act.addFragment(V6FragmentTerm.create());
        });

        binding.menuSpCommercial.setOnClickListener(view -> {
            env.act.addFragment(FragmentSpCommercial.create());
        });

        // お知らせ画面へ遷移する
        binding.toolbar.badgeView.setOnClickListener((c) -> {
            TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "bell_notice", getCurrentTDScreenId(), "G-7-0", new HashMap<String, Object>());
            env.act.addFragment(V6FragmentInformationList.create());
        });
    }

    private void setupRxBus() {
        // The handler ignores the event's contents and re-reads the current location id from
        // StationsByArea.
        Disposable dis1 = RxBus.listen(AreaChangeEvent.class).subscribe(
                event -> {
                    SolvolorArea changedArea = SolvolorArea.findArea(StationsByArea.getInstance().getCurrentLocationId());
                    if (changedArea != null) {
                        binding.toolbar.tvHeaderPlace.setText(changedArea.name);
                    }
                },
                Throwable::printStackTrace
        );

        compositeDisposable.add(dis1);

        // Fired when the notice list read state changes, so the badge count is re-read.
        Disposable dis2 = RxBus.listen(UpdateReadInformationListEvent.class).subscribe(
                event -> updateUnreadInfoNum(),
                Throwable::printStackTrace
        );

        compositeDisposable.add(dis2);
    }

    private void updateUnreadInfoNum() {
        // The unread count comes from the local Realm store, not from a server call.
        int count = RealmOperation.getUnreadInformationNum();
        binding.toolbar.badgeView.setCount(count);
    }

    //**********************************************************************************************
    // 遷移アクション
    //**********************************************************************************************

    public void showListeningHistory() {
        // Does the same thing as the history menu listener, without the click event.
        baseFragment.addFragment(FragmentHistory.newInstance());
    }

    /**
     * When logged in, the click event is sent only once the member info screen actually opens from
     * a callback; when logged out, it is sent and the screen opens immediately.
     */
    public void showUserInfo() {
        if (env.getSolvolor().getLoginState().isLogin()) {
            progress.show();

            AuthManager.getInstance().requestFetchUserInfo(memberInfoFetchUserInfoCallback, 0, true);
        } else {
            TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "mypage_profile", getCurrentTDScreenId(), "J-2-0", new HashMap<String, Object>());
            baseFragment.addFragment(FragmentMemberInfo.newInstance());
        }
    }

    @Override
    public void updateBufferTime() {
        String bufferText = "";
        // Only 15, 30, 60 and 180 have labels; any other value, for example 45, leaves the text
        // empty.
        int buffer = env.getPlayStatus().getBufferDuration();

        switch (buffer) {
            case 15:
                bufferText = getResources().getString(R.string.buffer_15);
                break;
            case 30:
                bufferText = getResources().getString(R.string.buffer_30);
                break;
            case 60:
                bufferText = getResources().getString(R.string.buffer_60);
                break;
            case 180:
                bufferText = getResources().getString(R.string.buffer_180);
        }

        binding.currentBufferTimeValue.setText(bufferText);
    }

    @Override
    public void updateOnTimer() {
        String onTimerText = "";

        boolean isValid = false;
        // One enabled timer is enough to show "on"; an empty list or all-disabled timers show
        // "off".
        for (OnTimer onTimer : OnTimer.loadAll(env.context.getContentResolver())) {
            if (onTimer.enabled) {
                isValid = true;
            }
        }

        if (isValid) {
            onTimerText = "オン";
        } else {
            onTimerText = "オフ";
        }
        binding.currentOnTimerValue.setText(onTimerText);
    }

    @Override
    public void updateOffTimer() {
        String offTimerText = "";
        // Each case maps to the resource whose suffix is the value divided by 60, for example 5400
        // / 60 = 90 and offtimer_90; 0 shows the off label, and any unlisted value shows empty
        // text.
        int offTimer = env.getPlayStatus().getOffTimerDuration();
        switch (offTimer) {
            case 0:
                offTimerText = getResources().getString(R.string.offtimer_off);
                break;
            case 900:
                offTimerText = getResources().getString(R.string.offtimer_15);
                break;
            case 1800:
                offTimerText = getResources().getString(R.string.offtimer_30);
                break;
            case 3600:
                offTimerText = getResources().getString(R.string.offtimer_60);
                break;
            case 5400:
                offTimerText = getResources().getString(R.string.offtimer_90);
                break;
            case 7200:
                offTimerText = getResources().getString(R.string.offtimer_120);
                break;
        }

        binding.currentOffTimerValue.setText(offTimerText);
    }

    //**********************************************************************************************
    // 説明: 地域選択を開くボタンが押下されたときに呼び出す
    //**********************************************************************************************
    final AuthManager.FetchUserInfoCallback fragmentAreaFetchUserInfoCallback = new AuthManager.FetchUserInfoCallback() {
        @Override
        public void onComplete(LoginAPIResponse response, Boolean isValid) {
            // If the fetched areafree flag differs from the stored one, the account is replaced
            // and a dialog is shown instead of opening the picker, so the user has to tap again;
            // otherwise the login data is updated and isValid chooses between re-authenticating
            // first or opening now.
            if (env.getSolvolor().getLoginState().account_data.areafree != response.areafree) {
                progress.dismiss();

                env.getSolvolor().setLoginAccount(response);

                // エリアフリー状態が変わったことを通知する
                showAreafreeStateChangedDialog();
            } else {
                env.getSolvolor().getLoginState().setLoginData(response);

                if (isValid) {
                    // The progress dialog stays up here; fragmentAreaAuthCallback dismisses it.
                    AuthManager.getInstance().requestAuth(fragmentAreaAuthCallback);
                } else {
                    progress.dismiss();

                    env.act.addFragment(V6FragmentArea.newInstance(StationsByArea.getInstance().getCurrentLocationId(), ""));
                }
            }
        }

        @Override
        public void onError(LoginAPIResponse response, AuthorizationException ex) {
            progress.dismiss();

            // The response can be null, for example when the failure is an AuthorizationException.
            if (response != null) {
                Log.e("FragmentMyPage", "fetchUserInfoCallback onError. HttpStatusCode:" + response.status);
            }

            // refreshTokenが無効
            if (ex != null) {
                // Checks run in a fixed order: an exception means the refresh token is invalid,
                // then 403 means forbidden, then any other non-200 status is a general failure.
                RxBus.publish(new RefreshTokenInvalidEvent());
            } else if (response != null && response.status == 403) { // 認証APIへのアクセスがブロックされた
                RxBus.publish(new FetchUserInfoFailedForbiddenEvent());
            } else if (response != null && response.status != 200) { // その他の失敗
                RxBus.publish(new FetchUserInfoFailedErrorEvent());
            } else {
                // Reached with no exception and either a null response or status 200, and the
                // picker opens anyway.
                env.act.addFragment(V6FragmentArea.newInstance(StationsByArea.getInstance().getCurrentLocationId(), ""));
            }
        }
    };

    /**
     * Second step of the area flow: on success the picker opens; on failure the dialog closes and
     * nothing opens.
     */
    final AuthManager.AuthCallback fragmentAreaAuthCallback = new AuthManager.AuthCallback() {
        @Override
        public void onComplete(String areaId) {
            progress.dismiss();

            env.act.addFragment(V6FragmentArea.newInstance(StationsByArea.getInstance().getCurrentLocationId(), ""));
        }

        @Override
        public void onError() {
            progress.dismiss();

            Log.e("FragmentMyPage", "auth error.");
        }
    };

    //**********************************************************************************************
    // 説明: 局チューニングメニューが押下されたときに呼び出す
    //**********************************************************************************************
    final AuthManager.FetchUserInfoCallback stationSelectFetchUserInfoCallback = new AuthManager.FetchUserInfoCallback() {
        @Override
        public void onComplete(LoginAPIResponse result, Boolean isValid) {
            // Same areafree check and branching as the area flow, ending at the station picker
            // opened with 0 and null.
            if (env.getSolvolor().getLoginState().account_data.areafree != result.areafree) {
                progress.dismiss();

                env.getSolvolor().setLoginAccount(result);

                // エリアフリー状態が変わったことを通知する
                showAreafreeStateChangedDialog();
            } else {
                env.getSolvolor().getLoginState().setLoginData(result);

                if (isValid) {
                    AuthManager.getInstance().requestAuth(stationSelectAuthCallback);
                } else {
                    progress.dismiss();

                    env.act.addFragment(V6FragmentStationSelect.newInstance(0, null));
                }
            }
        }

        @Override
        public void onError(LoginAPIResponse response, AuthorizationException ex) {
            progress.dismiss();

            Log.e("FragmentMyPage", "fetchUserInfoCallback onError.");

            // Same error order as the area flow: exception, then 403, then other non-200; anything
            // else still opens the station picker.
            if (ex != null) {
                RxBus.publish(new RefreshTokenInvalidEvent());
            } else if (response != null && response.status == 403) {
                RxBus.publish(new FetchUserInfoFailedForbiddenEvent());
            } else if (response != null && response.status != 200) {
                RxBus.publish(new FetchUserInfoFailedErrorEvent());
            } else {
                env.act.addFragment(V6FragmentStationSelect.newInstance(0, null));
            }
        }
    };

    /**
     * Second step of the station flow; an auth error only logs, so the picker does not open.
     */
    final AuthManager.AuthCallback stationSelectAuthCallback = new AuthManager.AuthCallback() {
        @Override
        public void onComplete(String result) {
            progress.dismiss();

            env.act.addFragment(V6FragmentStationSelect.newInstance(0, null));
        }

        @Override
        public void onError() {
            progress.dismiss();

            Log.e("FragmentMyPage", "auth error.");
        }
    };

    //**********************************************************************************************
    // 会員情報
    //**********************************************************************************************
    final AuthManager.FetchUserInfoCallback memberInfoFetchUserInfoCallback = new AuthManager.FetchUserInfoCallback() {
        @Override
        public void onComplete(LoginAPIResponse result, Boolean isValid) {
            // Same branching again; each path that opens member info sends the "mypage_profile"
            // click event first, so each successful opening is logged once.
            if (env.getSolvolor().getLoginState().account_data.areafree != result.areafree) {
                progress.dismiss();

                env.getSolvolor().setLoginAccount(result);

                // エリアフリー状態が変わったことを通知する
                showAreafreeStateChangedDialog();
            } else {
                env.getSolvolor().getLoginState().setLoginData(result);

                if (isValid) {
                    AuthManager.getInstance().requestAuth(memberInfoAuthCallback);
                } else {
                    progress.dismiss();

                    TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "mypage_profile", getCurrentTDScreenId(), "J-2-0", new HashMap<String, Object>());
                    baseFragment.addFragment(FragmentMemberInfo.newInstance());
                }
            }
        }

        @Override
        public void onError(LoginAPIResponse response, AuthorizationException ex) {
            progress.dismiss();

            Log.e("FragmentMyPage", "fetchUserInfoCallback onError.");

            // Same error order as the other flows; the fall-through case opens member info through
            // the parent fragment.
            if (ex != null) {
                RxBus.publish(new RefreshTokenInvalidEvent());
            } else if (response != null && response.status == 403) {
                RxBus.publish(new FetchUserInfoFailedForbiddenEvent());
            } else if (response != null && response.status != 200) {
                RxBus.publish(new FetchUserInfoFailedErrorEvent());
            } else {
                TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "mypage_profile", getCurrentTDScreenId(), "J-2-0", new HashMap<String, Object>());
                baseFragment.addFragment(FragmentMemberInfo.newInstance());
            }
        }
    };

    /**
     * Last step of the member info flow; the screen opens only when auth completes.
     */
    final AuthManager.AuthCallback memberInfoAuthCallback = new AuthManager.AuthCallback() {
        @Override
        public void onComplete(String result) {
            progress.dismiss();

            TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "mypage_profile", getCurrentTDScreenId(), "J-2-0", new HashMap<String, Object>());
            baseFragment.addFragment(FragmentMemberInfo.newInstance());
        }

        @Override
        public void onError() {
            progress.dismiss();

            Log.e("FragmentMyPage", "auth error.");
        }
    };

    @Override
    public String getCurrentTDScreenId() {
        // A fixed id, passed as the screen argument of every click event sent from this fragment
        // and as the origin passed to startLogin.
        return "J-1-0";
    }
}
