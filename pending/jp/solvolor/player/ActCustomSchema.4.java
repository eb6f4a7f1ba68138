package jp.solvolor.player;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.alog.AlogLib;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.HasSupportFragmentInjector;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import javax.inject.Inject;
import jp.co.evvetro.ppsdk.core.PPSDKManager;
import jp.solvolor.LibBase.AuthManager;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibClient.PreferencesUtils;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibUtil.HelperEnvUI;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.contract.ExchangeSolvolorSessionContract;
import jp.solvolor.contract.InAppBillingContract;
import jp.solvolor.contract.LocalStationContract;
import jp.solvolor.contract.MainContract;
import jp.solvolor.contract.SessionContract;
import jp.solvolor.player.expansion.Handlers.ObjectCallHandler;
import jp.solvolor.player.expansion.MaximizePlayerDialog;
import jp.solvolor.presenter.ExchangeSolvolorSessionPresenter;
import jp.solvolor.presenter.InAppBillingLoginPresenter;
import jp.solvolor.presenter.MainPresenter;
import jp.solvolor.singleton.InAppBillingManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Entry activity for custom-scheme launches. It drives the permission flow for location and
 * Bluetooth, in-app billing, OIDC sign-in, and the media browser connection.
 */
public class ActCustomSchema extends BaseActivity implements HasSupportFragmentInjector,
        MainContract.MainView,
        ExchangeSolvolorSessionContract.SessionExchangeView,
        SessionContract.ActCustomSchemaSessionCallback,
        LocalStationContract.LocalStationView,
        InAppBillingContract.InAppBillingView {

    public HelperEnvUI env;

    static WeakReference<ActCustomSchema> refActivity;
    static final LogCategory log = new LogCategory("RkAct");
    public SolvolorManager solvolor;
    public boolean is_resumed;
    private ProgressDialog progress;
    boolean state_permission_requesting;
    public boolean isReboot;
    public String terminal_terms_update_days;
    @Inject
    public MainPresenter presenter;
    @Inject
    public ExchangeSolvolorSessionPresenter exchangeSolvolorSessionPresenter;
    @Inject
    public InAppBillingLoginPresenter inAppBillingLoginPresenter;

    @Inject
    public DispatchingAndroidInjector<Fragment> dispatchingAndroidInjector;
    private FragmentController fragmentController;

    private MediaBrowserCompat mMediaBrowser;
    MediaControllerCompat.Callback controllerCallback;
    final AuthManager.AuthorizationCallback authorizationCallback;
    public final Runnable proc_openAreaCheck;
    ObjectCallHandler<String> onProgramDetailChangeHandler;
    ObjectCallHandler<String> onTimeFreeDetailHandler;

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        log.d("(%s onSaveInstanceState(2arg)",getClass().getSimpleName());
        super.onSaveInstanceState(outState, outPersistentState);
        log.d(")%s onSaveInstanceState(2arg)",getClass().getSimpleName());
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        log.d("(%s onRetainCustomNonConfigurationInstance",getClass().getSimpleName());
        Object r = super.onRetainCustomNonConfigurationInstance();
        log.d(")%s onRetainCustomNonConfigurationInstance",getClass().getSimpleName());
        return r;
    }

    @Override
    protected void onRestart() {
        log.d("(%s onRestart",getClass().getSimpleName());
        super.onRestart();

        env.lifecycle_manager.fire_onRestart();
        log.d(")%s onRestart",getClass().getSimpleName());
    }


    boolean play_service_location_ok;
    private static PermissionListener micListener;
    private Function2<String, String, Unit> ppSdkManagerListener;

    @Override
    protected void onStart() {
        log.d("(%s onControllerStart", getClass().getSimpleName());
        super.onStart();

        env.lifecycle_manager.fire_onStart();

        log.d(")%s onControllerStart", getClass().getSimpleName());

        // MediaBrowserCompat.connect throws IllegalStateException while a connection is already in
        // progress. That case is logged and ignored.
        try {
            if (!mMediaBrowser.isConnected()) {
                mMediaBrowser.connect();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // All three flags are "false", so the SDK makes no permission requests of its own. This
        // activity asks for them through the reason fragments and onRequestPermissionsResult.
        HashMap<String, String> mapSdkSettings = new HashMap<>();
        mapSdkSettings.put("isRequestLocationPermit", "false");
        mapSdkSettings.put("isRequestBackgroundLocationPermit", "false");
        mapSdkSettings.put("isRequestBluetoothPermit", "false");

        boolean isShowBluetoothReason = PreferencesUtils.getBoolean(getApplicationContext(), "KEY_IS_SHOWED_BLUETOOTH_REASON", false);

        // Coarse or fine location is enough to start the SDK and AlogLib. With neither, only the
        // location reason screen is shown.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            PPSDKManager.sharedManager(this).serviceStart(this, mapSdkSettings, ppSdkManagerListener);
            AlogLib.getInstantce().enable(getApplicationContext());
            // blueTooth許可
            if (isShowBluetoothReason || ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) {
                startMonitoringBbManager();
            } else {
                // BLUETOOTH_SCAN exists from API 31 (S), so below that no reason screen is shown
                // and monitoring does not start here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // This check prevents replacing the reason screen with a new copy of itself on
                    // every onStart.
                    if (!(fragmentController.fullScreenFragment() instanceof FragmentBluetoothPermissionReason)) {
                        replaceFragment(FragmentBluetoothPermissionReason.newInstance());
                    }
                }
            }

        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            PPSDKManager.sharedManager(this).serviceStart(this, mapSdkSettings, ppSdkManagerListener);
            AlogLib.getInstantce().enable(this.getApplicationContext());
            // blueTooth許可
            if (isShowBluetoothReason || ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) {
                startMonitoringBbManager();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (!(fragmentController.fullScreenFragment() instanceof FragmentBluetoothPermissionReason)) {
                        replaceFragment(FragmentBluetoothPermissionReason.newInstance());
                    }
                }
            }
        } else {
            replaceFragment(FragmentLocationPermissionReason.newInstance());
        }

        if (PreferencesUtils.getBoolean(this, "KEY_HAS_SHOW_SERVICE_KILLED_BY_SYSTEM_DIALOG", false)) {
            showPlayServiceAbEndDialog();
        }
    }

    @Override
    protected void onStop() {
        log.d("(%s oncontrollerEnd",getClass().getSimpleName());
        super.onStop();

        env.lifecycle_manager.fire_onStop();


        log.d(")%s oncontrollerEnd",getClass().getSimpleName());

        // The controller callback is unregistered before disconnecting, while the controller can
        // still be looked up.
        if (MediaControllerCompat.getMediaController(this) != null) {
            MediaControllerCompat.getMediaController(this).unregisterCallback(controllerCallback);
        }
        mMediaBrowser.disconnect();
    }

    @Override
    protected void onResume() {
        log.d("(%s onResume",getClass().getSimpleName());
        is_resumed = true;

        // The static reference is weak, so holding it does not keep a finished activity alive. It
        // is refreshed before super.onResume so code running during resume finds this instance.
        ActCustomSchema.refActivity = new WeakReference<>(this);
        super.onResume();

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // These handlers are registered on every resume and removed in onPause, so the player only
        // reports detail changes to a resumed activity.
        V6MinimizePlayer.getInstance().setProgramDetailChangeHandler(onProgramDetailChangeHandler);
        V6MinimizePlayer.getInstance().setTimeFreeDetailChangeHandler(onTimeFreeDetailHandler);

        // Below API 29 (Q) the foreground notice is always sent. From Q on, it is sent only with a
        // location permission.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                ||ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                ||ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        ){
            AlogLib.getInstantce().notifyAppForeground(getApplicationContext());
        }
        onResumeAfterSuper();
        log.d(")%s onResume",getClass().getSimpleName());
        V6MinimizePlayer.getInstance().initLastChannelPlayButton();

        if(V6MinimizePlayer.getInstance().isClosedMaximizePlayerDialog()) {
            V6MinimizePlayer.getInstance().resumeShowCompanionBanner();
        }


            // When the token held by AuthManager no longer matches the page's login state, the
            // auth state is reset.
            if(AuthManager.getInstance().getAccessToken() != null
                    && page_get() != null
                    && page_get().env != null
                    && !AuthManager.getInstance().getAccessToken().equals(page_get().env.getSolvolor().getLoginState().getAccessToken())
                   ){
                AuthManager.getInstance().initializeAuthState();
        }

    }

    @Override
    protected void onPause() {
        terminal_terms_update_days = getSharedPreferences("KEY_PREFS_TERMS_UPDATE_DAYS", MODE_PRIVATE).getString("KEY_TERMS_UPDATE_DAYS", "");
        // Pending disposables mean a data load was still running. Clearing them cancels it, so the
        // presenter is told to prepare the data again.
        if (presenter.getDisposablesSize() > 0) {
            presenter.setEnablePrepareData(true);
        }
        presenter.clearDisposable();

        log.d("(%s onPause",getClass().getSimpleName());
        // This is cleared before super.onPause, so permission callbacks that arrive while pausing
        // do not post the area check.
        is_resumed = false;
        onPauseBeforeSuper();

        super.onPause();

        onPauseAfterSuper();
        V6MinimizePlayer.getInstance().removeProgramDetailChangeHandler(onProgramDetailChangeHandler);
        V6MinimizePlayer.getInstance().removeTimeFreeDetailHandler(onTimeFreeDetailHandler);
        log.d(")%s onPause",getClass().getSimpleName());

    }

    @Override
    protected void onPostResume() {
        log.d("(%s onPostResume",getClass().getSimpleName());
        super.onPostResume();
        log.d(")%s onPostResume",getClass().getSimpleName());
    }


    @Override
    protected void onResumeFragments() {
        log.d("(%s onResumeFragments",getClass().getSimpleName());
        super.onResumeFragments();
        log.d(")%s onResumeFragments",getClass().getSimpleName());
    }

    @Override
    public void onEnterAnimationComplete() {
        log.d("(%s onEnterAnimationComplete",getClass().getSimpleName());
        super.onEnterAnimationComplete();
        log.d(")%s onEnterAnimationComplete",getClass().getSimpleName());
    }

    /**
     * The dialog cannot be cancelled, so the user must press Close. On success, Close starts the
     * receipt login with the restore flag true.
     */
    public void billingRestore() {
        progress.show();
        final AlertDialog.Builder builder = new AlertDialog.Builder(env.act, R.style.MyAlertDialogStyle)
                .setCancelable(false);

        InAppBillingManager.getInstance(this).billingRestore(new InAppBillingManager.BillingResultListener() {
            @Override
            public void onResultOk(BillingResult result, Purchase purchase) {
                builder.setTitle(R.string.dialog_restore_success);
                builder.setMessage("引き続きradikoのサービスをお楽しみいただくため、アプリを再起動します。");

                builder.setNegativeButton(R.string.close, (DialogInterface dialog, int which) -> {
                    inAppBillingLoginPresenter.loginWithReceiptSession(solvolor.getLoginState().getAccessToken(), purchase, true);
                });
                env.show_dialog(builder);
            }

            @Override
            public void onResultError(BillingResult error) {
                progress.dismiss();
                builder.setTitle(R.string.dialog_error_restore_not_billing);
                builder.setNegativeButton(R.string.close, null);
                env.show_dialog(builder);
            }
        });
    }
    /**
     * Starts a purchase. On success, the receipt login runs with the restore flag false.
     */
    private void startBilling() {
        InAppBillingManager.getInstance(this).startBilling(this, new InAppBillingManager.BillingResultListener() {
            @Override
            public void onResultOk(BillingResult result, Purchase purchase) {
                inAppBillingLoginPresenter.loginWithReceiptSession(solvolor.getLoginState().getAccessToken(), purchase, false);
            }
            @Override
            public void onResultError(BillingResult error) {

                progress.dismiss();

                AlertDialog.Builder builder = null;
                if (error != null) {
                    AlertDialog.Builder builderError = new AlertDialog.Builder(env.act, R.style.MyAlertDialogStyle)
                            .setCancelable(false);
                    builderError.setNegativeButton(R.string.close, null);
                    switch (error.getResponseCode()) {
                        // These two codes show no dialog: the user cancelled, or billing is not
                        // available.
                        case BillingClient.BillingResponseCode.USER_CANCELED:
                        case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                            break;
                        case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                            builder = builderError;
                            builderError.setTitle(getString(R.string.dialog_error_restore_not_billing));
                            break;
                        case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                            builder = builderError;
                            builderError.setTitle(getString(R.string.dialog_error_restore_text));
                            builderError.setMessage(getString(R.string.dialog_error_restore_info));
                            break;
                        // Other codes show an untitled dialog with only a Close button.
                        default:
                            builder = builderError;
                            break;
                    }
                }
                // A null error, or a code with no dialog, still dismisses the progress dialog
                // above.
                if (builder != null) {
                    env.show_dialog(builder);
                }
            }
        });
    }

    /**
     * Runs at most once. Later calls keep the existing manager.
     */
    public void initSolvolorManager() {

        if (solvolor != null)
            return;

        solvolor = new SolvolorManager(this,
                App1.prepareBackend(this, true, isReboot),
                new SolvolorManager.Callback() {
                    @Override
                    public boolean isProgramFromShare(SolvolorStation station, long startAt, long endAt) {
                        try {
                            Fragment fragment = getFragmentController().currentFragment();
                            if (fragment instanceof V6FragmentHomeDetailProgram)
                                return ((V6FragmentHomeDetailProgram) fragment).isProgramFromShare(station, startAt, endAt);
                        } catch (Throwable th) {
                            th.printStackTrace();

                        }
                        return false;
                    }
                });

    }

    @Override
    public AndroidInjector<Fragment> supportFragmentInjector() {
        return dispatchingAndroidInjector;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 3 is the Play services resolution result. Any non-OK result shows a toast with the
        // result code.
        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                play_service_location_ok = true;
            } else {
                env.show_toast(true, getString(R.string.play_service_resolution_request_failed, resultCode));
            }
        } else if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                Fragment fullScreenFragment = getFragmentController().fullScreenFragment();
                if (fullScreenFragment instanceof FragmentAppFeature) {
                    getFragmentController().clearFullScreenFragment();
                    // firstStart対応
                    long firstStart = PreferencesUtils.getLong(env.context, "KEY_FIRST_START_TIME_MILLIS", 0);
                    if (firstStart == 0) PreferencesUtils.putLong(env.context, "KEY_FIRST_START_TIME_MILLIS", System.currentTimeMillis());
                    PreferencesUtils.putBoolean(this, "firstStart", false);
                }

                // 前面に表示したDialogをdismiss
                for (Fragment currentFragment : getSupportFragmentManager().getFragments()) {
                    if (currentFragment instanceof MaximizePlayerDialog) {
                        ((MaximizePlayerDialog) currentFragment).dismiss();
                        break;
                    }
                }

                // OIDC Authorization
                boolean isNonMember = solvolor.getLoginState().account_data.isIntermMembersTrial;
                AuthManager.getInstance().exchangeAuthCode(data, isNonMember, authorizationCallback);
            } else {
                Log.d("ActCustomSchema", "OIDC authorization failed.");
            }
        } else if (isLinkSNSRequestCode(requestCode)) {
            linkSNSHandling(data, requestCode);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        HashMap<String, String> mapSdkSettings = new HashMap<>();
        mapSdkSettings.put("isRequestLocationPermit", "false");
        mapSdkSettings.put("isRequestBackgroundLocationPermit", "false");
        mapSdkSettings.put("isRequestBluetoothPermit", "false");

        // Request code 1 asks for location; the other codes here (2323, 5, 6, 8899) must stay
        // distinct from it and from each other, since each routes to a different follow-up.
        switch (requestCode) {
            case 1:
                state_permission_requesting = false;
                // An empty result means the request was interrupted, so the method returns before
                // enabling AlogLib.
                if (grantResults.length == 0) {
                    return;
                }
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];

                    if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        if (grantResult == PackageManager.PERMISSION_GRANTED) {
                            PPSDKManager.sharedManager(this).serviceStart(this, mapSdkSettings, ppSdkManagerListener);

                            // Fine location goes on to the Bluetooth reason screen on API 31+
                            // until it has been shown once. Otherwise the area check is posted,
                            // but only while resumed.
                            if (!PreferencesUtils.getBoolean(getApplicationContext(), "KEY_IS_SHOWED_BLUETOOTH_REASON", false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                showBluetoothPermissionReason();
                            } else {
                                if (is_resumed) {
                                    env.handler.post(proc_openAreaCheck);
                                }
                            }
                        }
                    }
                    if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        if (grantResult == PackageManager.PERMISSION_GRANTED) {
                            // On API 31+ (S), when the Bluetooth reason has not been shown yet, a
                            // granted coarse location leads to a background-location request with
                            // code 5, and case 5 continues the chain. Otherwise the SDK starts
                            // here.
                            if (!PreferencesUtils.getBoolean(getApplicationContext(), "KEY_IS_SHOWED_BLUETOOTH_REASON", false)  && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 5);
                            } else {
                                PPSDKManager.sharedManager(this).serviceStart(this, mapSdkSettings, ppSdkManagerListener);
                                if (is_resumed) {
                                    env.handler.post(proc_openAreaCheck);
                                }
                            }
                        } else {
                            showDeniedDialog();
                            return;
                        }
                    }
                }
                AlogLib.getInstantce().enable(this.getApplicationContext());
                break;
            case 2323:
                if (is_resumed) {
                    env.handler.post(proc_openAreaCheck);
                }
                break;
            case 8899:
                // The first entry's result decides between the mic listener's callbacks. The
                // listener is the last one passed to getPermissionResult.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    micListener.onGranted();
                    break;
                } else {
                    micListener.onIgnore();
                    break;
                }
            case 5:
                // Only whether background location appears in the result is checked here, not its
                // grant state.
                for (String permission : permissions) {
                    if(permission.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                        PPSDKManager.sharedManager(this).serviceStart(this, mapSdkSettings, ppSdkManagerListener);
                        if (!PreferencesUtils.getBoolean(getApplicationContext(), "KEY_IS_SHOWED_BLUETOOTH_REASON", false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            showBluetoothPermissionReason();
                        } else {
                            startMonitoringBbManager();
                            env.handler.post(proc_openAreaCheck);
                        }
                    }
                }
                break;
            case 6:
                for (String permission : permissions) {
                    if(permission.equals(Manifest.permission.BLUETOOTH_SCAN)){
                        // The flag is set whatever the grant result, so onStart and later location
                        // grants stop showing the Bluetooth reason screen.
                        PreferencesUtils.putBoolean(getApplicationContext(), "KEY_IS_SHOWED_BLUETOOTH_REASON", true);
                        startMonitoringBbManager();
                        env.handler.post(proc_openAreaCheck);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stores a single static listener, so the most recent caller receives the mic permission
     * result for code 8899.
     */
    public static void getPermissionResult(PermissionListener listener) {
        micListener = listener;
    }

    public interface PermissionListener {
        void onGranted();
        void onIgnore();
    }

    private void exchangeSolvolorSession() {
        // When the regular solvolor session is null or empty, the in-app-purchase session is
        // exchanged instead.
        String solvolorSession = solvolor.getLoginState().getSolvolorSession();
        if (TextUtils.isEmpty(solvolorSession)) {
            solvolorSession = solvolor.getLoginState().getSolvolorSessionIap();
        }
        exchangeSolvolorSessionPresenter.exchangeSolvolorSession(AuthManager.getInstance().getClientID(),
                solvolorSession, AuthManager.getInstance().getRedirectUrl());
    }
}
