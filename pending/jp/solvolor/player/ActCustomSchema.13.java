package jp.solvolor.player;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import dagger.android.support.HasSupportFragmentInjector;
import java.util.HashMap;
import java.util.Iterator;

import javax.inject.Inject;

import jp.valnerio.manager.BbManager;
import jp.solvolor.LibBase.AuthManager;
import jp.solvolor.LibBase.LoginAPIResponse;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibClient.AsyncTaskCompat;
import jp.solvolor.LibClient.PreferencesUtils;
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
import jp.solvolor.player.expansion.Handlers.ObjectCallHandler;
import jp.solvolor.player.loader.LoadCallback;
import jp.solvolor.player.loader.LoadResult;
import jp.solvolor.player.loader.ProgramListLoader;
import jp.solvolor.player.model.event.FetchUserInfoFailedErrorEvent;
import jp.solvolor.player.model.event.FetchUserInfoFailedForbiddenEvent;
import jp.solvolor.player.model.event.RefreshTokenInvalidEvent;
import jp.solvolor.player.view.MainDirectionalMenu;
import jp.solvolor.presenter.SessionActPresenter;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.browser.BrowserDescriptor;
import net.openid.appauth.browser.BrowserSelector;

public class ActCustomSchema extends BaseActivity
        implements HasSupportFragmentInjector, MainContract.MainView, ExchangeSolvolorSessionContract.SessionExchangeView,
        SessionContract.ActCustomSchemaSessionCallback, LocalStationContract.LocalStationView, InAppBillingContract.InAppBillingView {

    static final LogCategory log = new LogCategory("RkAct");
    public HelperEnvUI env;
    public SolvolorManager solvolor;

    /**
     * These fields are set by playTimeShift after a program passes every check.
     */
    long targetNew;

    String shareUrlNew;
    String stationNew;
    String aorNew;
    String stationTFNew;
    String aorTFNew;
    ObjectCallHandler<String> onTimeFreeDetailHandler;

    public ProgramListLoader program_list_loader;
    //region Inject Dependency
    @Inject
    public SessionActPresenter sessionActPresenter;

    // endregion

    public static V6MainMenuDirectionalFragment mainMenuDirectionalFragment;
    private ProgressDialog progress;
    private FragmentController fragmentController;

    /**
     * The work runs on a parallel AsyncTask. Every failure is reported only through
     * callback.onError with a user-facing message, and nothing is returned.
     */
    void playTimeShift(String station_id, long delay, long target_time, PlayTimeShiftCallback callback) {
        AsyncTaskCompat.executeParallel(
                new AsyncTask<Void, Void, String>() {
                    @Override protected String doInBackground(Void... params) {
                        log.d("playTimeShift: station=%s,tatget_time=%s", station_id, SolvolorTime.formatTSTimeSpec(target_time));
                        // A null result means the station cannot be resolved for the current area
                        // or region, so no program lookup is made.
                        SolvolorManager.AreaOrRegion aor = solvolor.strictAreaOrRegion(null, station_id, 1);
                        if (aor == null) {
                            callback.onError("放送局の指定が無効です");
                            return null;
                        }
                        boolean is_future = target_time > solvolor.getPlayStatus().getPseudoTime();
                        program_list_loader.addRequest(station_id, target_time, new LoadCallback() {
                            @Override
                            public void onError(int code) {
                                callback.onError("番組情報を取得できません");
                            }

                            @Override
                            public void onDataLoaded(LoadResult result) {
                                SolvolorProgram.Station station = ProgramListLoader.castResult(result);
                                if (station == null) {
                                    callback.onError("番組情報を取得できません");
                                    return;
                                }
                                SolvolorProgram.Item item = null;
                                Iterator<SolvolorProgram.Item> iterator = station.iterator();
                                while (iterator.hasNext()) {
                                    SolvolorProgram.Item i = iterator.next();
                                    // The range is half-open. A target equal to time_end belongs
                                    // to the next program, and the first matching item wins.
                                    if (i.time_start <= target_time && target_time < i.time_end) {
                                        item = i;
                                        break;
                                    }
                                }
                                if (item == null) {
                                    callback.onError("番組情報が見つかりません");
                                    return;
                                }

                                // Seconds until the program can be heard: delay and buffer are in
                                // seconds, time_start and now are in ms. For example, a start 10
                                // minutes ahead with delay 0 and buffer 30 gives 630000 ms. A
                                // positive value blocks playback.
                                long ms = delay * 1000L + item.time_start;
                                ms += solvolor.getPlayStatus().getBufferDuration() * 1000L;
                                ms -= System.currentTimeMillis();
                                if (ms > 0) {
                                    // Only the largest whole unit is shown, truncated by integer
                                    // division. 630000 ms shows as 10分, and 5400000 ms (90
                                    // minutes) as 1時間, not 1時間30分.
                                    callback.onError(String.format("この番組を聴けるのはおよそ%s後です",
                                            ms >= DateUtils.DAY_IN_MILLIS ? String.format("%s日", ms / DateUtils.DAY_IN_MILLIS) :
                                                    ms >= DateUtils.HOUR_IN_MILLIS ? String.format("%s時間", ms / DateUtils.HOUR_IN_MILLIS) :
                                                            ms >= DateUtils.MINUTE_IN_MILLIS ? String.format("%s分", ms / DateUtils.MINUTE_IN_MILLIS) :
                                                                    String.format("%s秒", ms / DateUtils.SECOND_IN_MILLIS)));
                                    return;
                                }

                                SolvolorStation station1 = aor.station;
                                log.d("playTimeShift: st id=%s,tf=%s,af=%s. pg t=%s,in_ng=%s,out_ng=%s",
                                        station1.id, station1.timefree, station1.areafree,
                                        SolvolorTime.formatEPGTimeSpec(item.time_start), item.ts_in_ng, item.ts_out_ng);
                                // Any non-null restriction blocks playback, and its message is
                                // passed to the callback unchanged.
                                V6FragmentHomeDetailProgram.PlayRestriction r = V6FragmentHomeDetailProgram.getAreaErrorMessage(ActCustomSchema.this,
                                        solvolor, station1, item, true, false);
                                if (null != r) {
                                    callback.onError(r.msg);
                                    return;
                                }

                                // Stored before the branch below, so these values are set even
                                // when mainMenuDirectionalFragment is null.
                                stationNew = station_id;
                                aorNew = aor.getAreaOrRegionId();
                                targetNew = target_time;
                                shareUrlNew = null;

                                if (mainMenuDirectionalFragment != null) {
                                    //MAIN BEHAVIOUR
                                    if (V6MinimizePlayer.getInstance().getProgram() == null) {
                                        V6FragmentHomeDetailProgram timeShiftFragment = V6FragmentHomeDetailProgram.createTimeShift(3, station_id, aor.getAreaOrRegionId(), target_time, item, false, null, 2);

                                        // The delays add up: the tab switches 4 s after the load,
                                        // the fragment is added at 7 s, and the tracking call
                                        // fires at 9 s.
                                        new Handler().postDelayed(() -> {
                                            mainMenuDirectionalFragment.setSelectedTab(MainDirectionalMenu.MenuItem.PROGRAM_GUIDE);

                                            new Handler().postDelayed(() -> {
                                                ((BaseFragment) (getFragmentController().rootFragment())).addFragment(timeShiftFragment);
                                                new Handler().postDelayed(() -> {
                                                    trackPlayStartTimeFree();
                                                },2000);
                                            }, 3000);
                                        }, 4000);
                                    } else { //IF PLAYING SOMETHING
                                        stationTFNew = station_id;
                                        aorTFNew = aor.getAreaOrRegionId();
                                        targetNew = target_time;
                                        shareUrlNew = null;

                                        // This compares references, so an equal but separately
                                        // loaded item still installs the handler.
                                        if (V6MinimizePlayer.getInstance().getProgram() != item) {
                                            V6MinimizePlayer.getInstance().setTimeFreeDetailChangeHandler(onTimeFreeDetailHandler);
                                        }
                                    }


                                }

                                // This runs whenever the restriction checks pass, even when no
                                // menu fragment exists. commit() writes synchronously on this
                                // callback's thread.
                                solvolor.pref().edit()
                                        .putInt("header_thumb_mode", 2)
                                        .putString("header_last_timeshift_station_id", station1.id)
                                        .putLong("header_last_timeshift_time_seek", target_time)
                                        .putLong("time_start", item.time_start)
                                        .commit();

                                //END loader request method
                            }
                        });
                        return null;
                    }
                }, new Void[0]
        );  //END of  AsyncTaskCompat.executeParallel
    }//END of playTimeShift


    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        return super.dispatchKeyEvent(e);
    }

    /**
     * Without an access token, or when the account is not an interim-members trial, a fresh OIDC
     * flow starts. Otherwise the existing token goes to getLodging with the first linked provider,
     * or null if there is none.
     */
    public void startLogin(String senderInfo) {
        AuthManager authManager = AuthManager.getInstance();

        if (authManager.getAccessToken() == null || !solvolor.getLoginState().account_data.isIntermMembersTrial) {
            authManager.initializeAuthState(null, null, false, senderInfo, this::startLoginOidc);
            return;
        }

        String provider = null;
        if (!solvolor.getLoginState().account_data.providers.isEmpty()) {
            provider = solvolor.getLoginState().account_data.providers.first();
        }

        boolean isInterimTrial = solvolor.getLoginState().account_data.isIntermMembersTrial;
        sessionActPresenter.getLodging(authManager.getAccessToken(), provider, isInterimTrial, false, senderInfo);
    }

    /**
     * senderInfo is passed in the argument position that startLogin uses for the provider. With no
     * access token, nothing happens.
     */
    public void startConnectSNS(String senderInfo) {
        AuthManager authManager = AuthManager.getInstance();

        if (authManager.getAccessToken() != null) {

            sessionActPresenter.getLodging(authManager.getAccessToken(), senderInfo, false, false, null);
        }

    }

    /**
     * Every failure path clears "firstStart" and records KEY_FIRST_START_TIME_MILLIS only while it
     * is still 0, so the earliest failure time is kept. Launching the browser leaves both
     * untouched.
     */
    private void startLoginOidc() {
        AuthManager authManager = AuthManager.getInstance();

        if (!authManager.isAvailableBrowser()) {
            PreferencesUtils.putBoolean(this, "firstStart", false);

            if (PreferencesUtils.getLong(env.context, "KEY_FIRST_START_TIME_MILLIS", 0) == 0) {
                PreferencesUtils.putLong(env.context, "KEY_FIRST_START_TIME_MILLIS", System.currentTimeMillis());
            }

            showLoginFailedDialog(R.string.not_available_browser_dialog_for_login);
            return;
        }

        Intent authIntent = authManager.getLoginAuthReqIntent();

        if (authIntent != null) {
            //If Android 4.4 or earlier recover AppAuth data
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {

                // On these versions, missing extras end the login silently, with no dialog.
                if (authIntent.getExtras() == null) {

                    if (PreferencesUtils.getLong(env.context, "KEY_FIRST_START_TIME_MILLIS", 0) == 0) {
                        PreferencesUtils.putLong(env.context, "KEY_FIRST_START_TIME_MILLIS", System.currentTimeMillis());
                    }

                    PreferencesUtils.putBoolean(this, "firstStart", false);
                    return;
                }

                extractState(authIntent.getExtras());
            }

            //Verify whether exist authorization browser
            if (isExistAuthBrowserPackage(authIntent)) {

                // Login and registration both use request code 100, so the result cannot tell them
                // apart by code.
                startActivityForResult(authIntent, 100);
                return;
            }

            if (PreferencesUtils.getLong(env.context, "KEY_FIRST_START_TIME_MILLIS", 0) == 0) {
                PreferencesUtils.putLong(env.context, "KEY_FIRST_START_TIME_MILLIS", System.currentTimeMillis());
            }

            PreferencesUtils.putBoolean(this, "firstStart", false);
            showLoginFailedDialog(R.string.not_available_browser_dialog_for_login);
        } else {

            if (PreferencesUtils.getLong(env.context, "KEY_FIRST_START_TIME_MILLIS", 0) == 0) {
                PreferencesUtils.putLong(env.context, "KEY_FIRST_START_TIME_MILLIS", System.currentTimeMillis());
            }

            PreferencesUtils.putBoolean(this, "firstStart", false);
            showLoginFailedDialog(R.string.login_failed_dialog);
        }
    }

    public void startRegistration(String senderInfo) {
        AuthManager authManager = AuthManager.getInstance();

        if (authManager.getAccessToken() == null || !solvolor.getLoginState().account_data.isIntermMembersTrial) {
            authManager.initializeAuthState(null, null, false, senderInfo, this::startRegistrationOidc);
            return;
        }

        String provider = null;
        if (!solvolor.getLoginState().account_data.providers.isEmpty()) {
            provider = solvolor.getLoginState().account_data.providers.first();
        }

        boolean isInterimTrial = solvolor.getLoginState().account_data.isIntermMembersTrial;
        sessionActPresenter.getLodging(authManager.getAccessToken(), provider, isInterimTrial, true, senderInfo);
    }

    /**
     * Unlike startLoginOidc, the failure paths here do not touch the firstStart preferences.
     */
    public void startRegistrationOidc() {
        AuthManager authManager = AuthManager.getInstance();

        if (!authManager.isAvailableBrowser()) {
            showLoginFailedDialog(R.string.not_available_browser_dialog_for_login);
            return;
        }

        Intent authIntent = authManager.getRegistrationAuthReqIntent();

        if (authIntent != null) {

            //Verify whether exist authorization browser
            if (isExistAuthBrowserPackage(authIntent)) {

                startActivityForResult(authIntent, 100);
            } else {

                showLoginFailedDialog(R.string.not_available_browser_dialog_for_login);
            }
        } else {

            showLoginFailedDialog(R.string.login_failed_dialog);
        }
    }

    /**
     * The nested Intent under the "authIntent" extra must name a package that matches an installed
     * browser. A missing extra, a non-Intent value or a null package all give false.
     */
    private boolean isExistAuthBrowserPackage(Intent authIntent) {

        if (authIntent.getExtras() == null) {
            return false;
        }

        Object authIntentObj = authIntent.getExtras().get("authIntent");

        if (authIntentObj == null || !(authIntentObj instanceof Intent)) return false;

        String derivedPackage = ((Intent) authIntentObj).getPackage();

        boolean found = false;
        for (BrowserDescriptor browserDescriptor : BrowserSelector.getAllBrowsers(getApplicationContext())) {
            if (browserDescriptor.packageName.equals(derivedPackage)) {
                found = true;
            }
        }
        return found;
    }

    /**
     * Posting to the UI thread lets login callbacks from background threads show this dialog.
     */
    private void showLoginFailedDialog(int resId) {

        env.act.runOnUiThread(
                () -> env.show_dialog(
                        new AlertDialog.Builder(env.act)
                                .setMessage(resId)
                                .setPositiveButton("OK", null)
                                .create()
                )
        );
    }

    /**
     * Confirming restarts the area check, since area-free access has changed.
     */
    private void showAreafreeStateChangedDialog() {
        env.act.runOnUiThread(
                () -> env.show_dialog(
                        new AlertDialog.Builder(env.act)
                                .setMessage(R.string.areafree_state_changed_dialog)
                                .setPositiveButton("OK", (dialogInterface, i) -> page_get().env.restartAreaCheck())
                                .create()
                )
        );
    }

    private void showNotAvailableBrowserDialog() {

        env.act.runOnUiThread(
                () -> env.show_dialog(
                        new AlertDialog.Builder(env.act)
                                .setMessage(getString(R.string.not_available_browser_dialog))
                                .setPositiveButton("OK", null)
                                .create()
                )
        );
    }

    /**
     * Setup runs only when monitoring is not already active, so repeated calls neither recreate
     * the channel nor restart monitoring.
     */
    private void startMonitoringBbManager() {
        BbManager bbm = BbManager.getInstance(getApplicationContext());
        if (!bbm.isMonitoring()) {
            bbm.createNotificationChannel("キャンペーン情報");
            bbm.setNotificationSmallIconResId(R.drawable.ic_status50_solvolor);
            bbm.isAutoNotifyBeaconContent = true;
            bbm.isForeground = false;
            bbm.startMonitoring();
        }
    }

    public void linkSNS(String currentEmail, SNSProvider provider) {
        linkSNS(currentEmail, provider, null);
    }

    public void linkSNS(String currentEmail, SNSProvider provider, String signature) {
        AuthManager authManager = AuthManager.getInstance();
        authManager.initializeSNSLinkAuthRequest(provider.name, currentEmail, signature);

        Intent authIntent = authManager.getSnsLinkAuthReqIntent();
        startActivityForResult(authIntent, provider.requestCode);
    }

    /**
     * Only callbacks whose path contains "oidc_login/callback" are handled. A server error is
     * checked before the update events, so it wins when both appear.
     */
    private void linkSNSHandling(Intent linkSNSHandling, int requestCode) {
        if (linkSNSHandling == null || linkSNSHandling.getData() == null || linkSNSHandling.getData().getPath() == null) {
            return;
        }

        if (!linkSNSHandling.getData().getPath().contains("oidc_login/callback")) {
            return;
        }

        // Detection is a plain substring match on the encoded query.
        if (linkSNSHandling.getData().getEncodedQuery().contains("error=server_error&error_description")) {
            TextView message = new TextView(this);
            message.setText(R.string.sns_link_error);
            message.setPadding(50, 100, 50, 50);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            final AlertDialog dialog = builder.setTitle("エラーが発生しました").setView(message).setPositiveButton("閉じる", (dialogInterface, i) -> {
            }).create();
            dialog.show();
            return;
        }

        if (linkSNSHandling.getData().getEncodedQuery().contains("event_type=email_address_updated") || linkSNSHandling.getData().getEncodedQuery().contains("event_type=sns_link_updated")) {

            if (linkSNSHandling.getData().getEncodedQuery().contains("event_type=sns_link_updated")) {
                HashMap<String, Object> extraValue = new HashMap<>();
                // An unknown request code yields an empty sns_type.
                extraValue.put("sns_type", SNSProvider.getProviderName(requestCode));
                TreasureDataManager.getInstance().sendClickEvent(solvolor, "success_sns_connect", "J-2-0", "", extraValue);
            }

            AuthManager.getInstance().requestFetchUserInfo(new AuthManager.FetchUserInfoCallback() {
                @Override
                public void onComplete(LoginAPIResponse loginAPIResponse, Boolean refreshAuth) {
                    progress.dismiss();
                    // A change in area-free status replaces the whole login account and prompts an
                    // area check. Otherwise only the login data is updated, and the token is
                    // refreshed first when refreshAuth is set.
                    if (solvolor.getLoginState().account_data.areafree != loginAPIResponse.areafree) {
                        progress.dismiss();
                        solvolor.setLoginAccount(loginAPIResponse);
                        showAreafreeStateChangedDialog();
                    } else {
                        solvolor.getLoginState().setLoginData(loginAPIResponse);
                        if (refreshAuth) {
                            AuthManager.getInstance().requestAuth(new AuthManager.AuthCallback() {
                                @Override
                                public void onComplete(String accessToken) {
                                    progress.dismiss();
                                    ((FragmentMemberInfo) fragmentController.currentFragment()).updateView();
                                }

                                @Override
                                public void onError() {
                                    progress.dismiss();
                                    Log.e("register mail address", "auth error.");
                                }
                            });
                        } else {
                            progress.dismiss();
                            ((FragmentMemberInfo) fragmentController.currentFragment()).updateView();
                        }
                    }
                }

                @Override
                public void onError(LoginAPIResponse loginAPIResponse, AuthorizationException exception) {
                    progress.dismiss();
                    // The order matters: an exception outranks the status code, and 403 is
                    // reported separately from other non-200 statuses. A null response without an
                    // exception only refreshes the view.
                    if (exception != null) {
                        RxBus.publish(new RefreshTokenInvalidEvent());
                    } else if (loginAPIResponse != null && loginAPIResponse.status == 403) {
                        RxBus.publish(new FetchUserInfoFailedForbiddenEvent());
                    } else if (loginAPIResponse != null && loginAPIResponse.status != 200) {
                        RxBus.publish(new FetchUserInfoFailedErrorEvent());
                    } else {
                        ((FragmentMemberInfo) fragmentController.currentFragment()).updateView();
                    }
                }
            }, 0, true);

            // show progressbar
            runOnUiThread(() -> progress.show());
        }
    }

    /**
     * Only codes 1 and 2 have names; any other value gives "?".
     */
    public static String getConnectionSuspendedMessage(int why) {
        String str;
        switch (why) {
            case 1:
                str = "SERVICE_DISCONNECTED";
                break;
            case 2:
                str = "NETWORK_LOST";
                break;
            default:
                str = "?";
        }
        return str;
    }


    /**
     * This must list exactly the SNSProvider request codes. A provider added with a code outside
     * 200–206 also needs a case here.
     */
    private boolean isLinkSNSRequestCode(int requestCode) {
        switch (requestCode) {
            case 200:
            case 201:
            case 202:
            case 203:
            case 204:
            case 205:
            case 206:
                return true;
            default:
                return false;
        }
    }

    @Override
    protected int getContainerId() {
        return R.id.fragment_container;
    }

    public void meaninglessClick(View view) {
        // 何もしない
    }

    public void trackLogout() {

    }

    /**
     * Request codes must stay unique because getProviderName returns the first match. Declaration
     * order does not follow code order.
     */
    public enum SNSProvider {
        EMAIL("email", 200),
        TWITTER("twitter", 202),
        FACEBOOK("facebook", 201),
        LINE("line", 203),
        APPLE("apple", 206),
        GOOGLE("google", 205),
        YAHOO("yahoojapan", 204);

        public final String name;
        private final int requestCode;

        SNSProvider(String name, int requestCode) {
            this.name = name;
            this.requestCode = requestCode;
        }

        /**
         * This matches the wire name, so YAHOO is linked only when providers contains
         * "yahoojapan".
         */
        public boolean isLinked(SolvolorFragmentEnv env) {
            SolvolorManager solvolor = env.getSolvolor();
            for (String provider: solvolor.getLoginState().account_data.providers) {
                if (name.equals(provider)) {
                    return true;
                }
            }
            return false;
        }

        public static String getProviderName(int requestCode) {
            for (SNSProvider provider: SNSProvider.values()) {
                if (provider.requestCode == requestCode) {
                    return provider.name;
                }
            }
            return "";
        }
    }

    public interface PermissionListener {
        void onGranted();

        void onIgnore();
    }

    public interface PlayTimeShiftCallback {
        void onError(String msg);
    }

}
