package jp.solvolor.player;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import androidx.core.content.ContextCompat;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import dagger.android.support.HasSupportFragmentInjector;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.inject.Inject;
import jp.co.evvetro.ppsdk.core.PPSDKManager;
import jp.solvolor.LibBase.AreaAuthError;
import jp.solvolor.LibBase.AreaAuthResult;
import jp.solvolor.LibBase.AuthManager;
import jp.solvolor.LibBase.LoginAPIResponse;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibClient.PreferencesUtils;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibClient.SolvolorPref;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.LibUtil.HelperEnvUI;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.contract.ExchangeSolvolorSessionContract;
import jp.solvolor.contract.InAppBillingContract;
import jp.solvolor.contract.LocalStationContract;
import jp.solvolor.contract.MainContract;
import jp.solvolor.contract.SessionContract;
import jp.solvolor.player.common.LocationChecker;
import jp.solvolor.player.common.LocationLike;
import jp.solvolor.player.expansion.Handlers.ObjectCallHandler;
import jp.solvolor.player.model.event.FetchUserInfoFailedErrorEvent;
import jp.solvolor.player.model.event.FetchUserInfoFailedForbiddenEvent;
import jp.solvolor.player.model.event.RefreshTokenInvalidEvent;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.service.PlayService;
import jp.solvolor.player.util.MyListUtils;
import jp.solvolor.presenter.SessionActPresenter;
import jp.solvolor.singleton.StationsByArea;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import net.openid.appauth.AuthorizationException;

/**
 * Activity that serves as the view for the main, session-exchange, local-station and billing
 * contracts. It runs the area check, login and user-info callbacks.
 */
public class ActCustomSchema extends BaseActivity
        implements HasSupportFragmentInjector,
        MainContract.MainView,
        ExchangeSolvolorSessionContract.SessionExchangeView,
        SessionContract.ActCustomSchemaSessionCallback,
        LocalStationContract.LocalStationView,
        InAppBillingContract.InAppBillingView
{
    @Inject
    public SessionActPresenter sessionActPresenter;

    static final LogCategory log = new LogCategory("RkAct");

    /**
     * Formats times such as 13:05:09.042 for the location log.
     */
    static final SimpleDateFormat date_fmt = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());

    public HelperEnvUI env;
    public SolvolorManager solvolor;
    public boolean is_created = false;
    public boolean is_resumed = false;
    public boolean is_play_share_dlg = false;

    public boolean isReboot = false;

    private boolean isRequiredExchangeSolvolorSession = true;

    Location mCurrentLocation;

    String aorNew;
    String stationNew;
    long targetNew;

    final int THUMB_NONE = 0;
    final int THUMB_LIVE = 1;
    final int THUMB_TS = 2;

    String play_service_error;
    boolean state_permission_requesting = false;

    private MediaBrowserCompat mMediaBrowser;


    private ProgressDialog progress;

    private FragmentController fragmentController;
    public String oneLinkStationID = null;
    public long oneLinkTargetTime = 0;

    // サービス接続
    private MediaBrowserCompat.ConnectionCallback connectionCallbacks = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            // The controller is attached to the activity first, so getMediaController returns it
            // and the callback can be registered on it. The metadata and playback state read here
            // are not kept.
            MediaSessionCompat.Token token = mMediaBrowser.getSessionToken();
            MediaControllerCompat controller = new MediaControllerCompat(ActCustomSchema.this, token);
            MediaControllerCompat.setMediaController(ActCustomSchema.this, controller);
            MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(ActCustomSchema.this);
            mediaController.getMetadata();
            mediaController.getPlaybackState();

            mediaController.registerCallback(controllerCallback);

        }

        @Override
        public void onConnectionSuspended() {
        }

        @Override
        public void onConnectionFailed() {
        }
    };


    // サービスからのコールバック
    MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
        }
    };

    /**
     * The geo service flag is set to true whatever code is reported. Returning null satisfies the
     * Kotlin Unit return type.
     */
    private Function2<String, String, Unit> ppSdkManagerListener = ((code, message) -> {
        Log.d("PPSDK機能" ,"PPSDKサービス起動結果 code:" + code + ", message:" + message);
        PPSDKManager.sharedManager(ActCustomSchema.this).setGeoServiceFlag(true);
        return null;
    });
    // 課金プロセス系

    final AuthManager.FetchUserInfoCallback startBillingFetchUserInfoCallback = new AuthManager.FetchUserInfoCallback() {
        @Override
        public void onComplete(LoginAPIResponse response, Boolean isTokenExpired) {
            // If the areafree state changed, billing is dropped and the new account is applied
            // with a notice. Otherwise the data is refreshed, and an expired token is
            // re-authorised before billing through startBillingAuthCallback.
            if (solvolor.getLoginState().account_data.areafree != response.areafree) {
                progress.dismiss();
                solvolor.setLoginAccount(response);
                showAreafreeStateChangedDialog();
            } else {
                solvolor.getLoginState().setLoginData(response);
                if (isTokenExpired) {
                    AuthManager.getInstance().requestAuth(startBillingAuthCallback);
                } else {
                    startBilling();
                }
            }
        }

        @Override
        public void onError(LoginAPIResponse response, AuthorizationException e) {
            // Any AuthorizationException is handled first, whatever the response is. A 403 is
            // tested before other non-200 statuses, and a null response or status 200 goes on to
            // billing.
            if (e != null) {
                progress.dismiss();
                RxBus.publish(new RefreshTokenInvalidEvent());
            } else if (response != null && response.status == 403) {
                progress.dismiss();
                RxBus.publish(new FetchUserInfoFailedForbiddenEvent());
            } else if (response != null && response.status != 200) {
                progress.dismiss();
                RxBus.publish(new FetchUserInfoFailedErrorEvent());
            } else {
                startBilling();
            }
        }
    };
    final AuthManager.AuthCallback startBillingAuthCallback = new AuthManager.AuthCallback() {
        @Override
        public void onComplete(final String s) {
            startBilling();
        }

        @Override
        public void onError() {
            progress.dismiss();
            Log.e("start billing", "auth error.");
        }
    };

    final AuthManager.AuthorizationCallback authorizationCallback =
            new AuthManager.AuthorizationCallback() {
                @Override
                public void onRegistrationComplete(LoginAPIResponse loginResponse) {
                    // The first commit writes only registration_complete_shown. The removals and
                    // the user key are committed by the second commit on the same editor.
                    final SharedPreferences.Editor editor = solvolor.pref().edit();
                    editor.putBoolean("registration_complete_shown", false).commit();
                    editor.remove("areafree_disclaimer_shown").remove("suppress_login_ok_warning");
                    editor.putString("last_login_account_user_key", loginResponse.sub);
                    editor.commit();

                    String oldPayment = solvolor.getLoginState().account_data.paymentMethod;
                    String newPayment = loginResponse.paymentMethod;

                    // The account is replaced and the area check restarted only after both
                    // dialogs' completion callbacks have run.
                    UnpaidWarning.showDoubleBilling(page_get().env.act, oldPayment, newPayment, () -> {
                        UnpaidWarning.showAreafreeDisclaimer(page_get().env.act, false, loginResponse, () -> {
                            solvolor.setLoginAccount(loginResponse);
                            page_get().env.restartAreaCheck();
                        });
                    });
                }

                @Override
                public void onComplete(LoginAPIResponse loginResponse) {
                    Log.d("FragmentLoginForm", "OIDC login complete.");
                    // The flag is "1" when the account has areafree or timefreeplus, and "0"
                    // otherwise.
                    page_get().env.act.trackLogin(
                            solvolor.getAreaAuthResult().getInstallID(),
                            (loginResponse.areafree || loginResponse.timefreeplus) ? "1" : "0");
                    String lastLogin = null;
                    try {
                        lastLogin = SolvolorPref.getConfig(env.context).getString("last_login_account_user_key", null);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // A different account is detected by comparing the stored user key with the
                    // new sub. A null key, whether from a first login or an IOException while
                    // reading, takes the same-user path with no confirmation.
                    if (lastLogin != null && !lastLogin.equals(loginResponse.sub)) {
                        env.show_dialog(new AlertDialog.Builder(env.act)
                                .setCancelable(true)
                                .setMessage(R.string.dialog_mylist_delete_confirmation_message)
                                .setNegativeButton("キャンセル", (di, i) -> {
                                    env.show_toast(true, "ログイン処理はキャンセルされました");
                                    // ログアウトする
                                    sessionActPresenter.postLogout(AuthManager.getInstance().getAccessToken(), false);
                                })
                                .setPositiveButton("続行", (di, i) -> {
                                    // Local my-list entries and favorites are deleted before the
                                    // new user key is saved. Cancelling instead logs out and
                                    // leaves the old key in place.
                                    MyListUtils.getInstance().deleteAllLocalMyListProgram(getApplicationContext(), solvolor);
                                    MyListUtils.getInstance().deleteAllLocalMyListNoa(getApplicationContext(), solvolor);
                                    RealmOperation.deleteAllFavoriteProgram();
                                    RealmOperation.deleteAllFavoriteNowOnAir();
                                    final SharedPreferences.Editor editor = solvolor.pref().edit();
                                    editor.remove("areafree_disclaimer_shown").remove("suppress_login_ok_warning");
                                    editor.putString("last_login_account_user_key", loginResponse.sub);
                                    editor.commit();

                                    String oldPayment = solvolor.getLoginState().account_data.paymentMethod;
                                    String newPayment = loginResponse.paymentMethod;

                                    UnpaidWarning.showDoubleBilling(page_get().env.act, oldPayment, newPayment, () -> {
                                        UnpaidWarning.showAreafreeDisclaimer(page_get().env.act, false, loginResponse, () -> {
                                            // Only this path re-creates the manager when it is
                                            // null before applying the account.
                                            if (solvolor == null) {
                                                initSolvolorManager();
                                            }
                                            solvolor.setLoginAccount(loginResponse);
                                            page_get().env.restartAreaCheck();
                                        });
                                    });
                                }).create());
                    } else {
                        // Unlike the account-switch path, this path keeps
                        // suppress_login_ok_warning and removes only the disclaimer flag.
                        final SharedPreferences.Editor editor = solvolor.pref().edit();
                        editor.remove("areafree_disclaimer_shown");
                        editor.putString("last_login_account_user_key", loginResponse.sub);
                        editor.commit();

                        String oldPayment = solvolor.getLoginState().account_data.paymentMethod;
                        String newPayment = loginResponse.paymentMethod;

                        UnpaidWarning.showDoubleBilling(page_get().env.act, oldPayment, newPayment, () -> {
                            UnpaidWarning.showAreafreeDisclaimer(page_get().env.act, false, loginResponse, () -> {
                                solvolor.setLoginAccount(loginResponse);
                                page_get().env.restartAreaCheck();
                            });
                        });
                    }

                    // These events are sent straight away on every path. They do not wait for the
                    // dialogs, the confirmation, or a cancel.
                    String userId = loginResponse.getSubHash();
                    // Membership here depends on areafree alone, while trackLogin above also
                    // counts timefreeplus.
                    String isMember = loginResponse.areafree ? "premium" : "free";

                    KarteManager.getInstance().sendIdentifyEvent(
                            userId == null ? "" : userId,
                            isMember);

                    KarteManager.getInstance().sendCustomEvent("login_success");

                }

                @Override
                public void onError(AuthorizationException error) {
                    Log.d("ActCustomSchema", "OIDC login error.");
                    // The dialog is posted to the UI thread so it can be shown whichever thread
                    // delivers the error.
                    env.act.runOnUiThread(() -> {
                        env.show_dialog(new AlertDialog.Builder(env.act)
                                .setMessage(R.string.unexpected_error_dialog)
                                .setPositiveButton("OK", null)
                                .setCancelable(false)
                                .create());
                    });
                }

                @Override
                public void onCancel() {
                    Log.d("ActCustomSchema", "OIDC login canceled.");
                }
            };


    boolean background_start = false;

    private SolvolorFragmentBase endStackFragment = null;

    int page_dispatch_busy = 0;

    String userKey = "";

    final Runnable showRegistCompDialog = () -> {
        showRegistrationCompleteDialog();
    };
    boolean isWaitOpenLiveDetail = false;

    boolean busy_openAreaCheck = false;

    public final Runnable proc_openAreaCheck = new Runnable() {
        @Override
        public void run() {
            // アクティビティがfinish済みなら何もやらない
            if (isFinishing()) {
                log.d("proc_openAreaCheck: activity is finishing.");
                return;
            }

            // アクティビティ破棄中なら何もやらない
            if (!is_created) {
                log.d("proc_openAreaCheck: activity is destroyed.");
                return;
            }

            // 必須パーミッションが付与されていなければ何もしない
            if (!checkAppPermission()) {
                log.d("proc_openAreaCheck: checkAppPermission returns false.");
                return;
            }
            // Bluetoothの説明が未表示でBLUETOOTH_SCANが未許可なら何もしない
            boolean showedDialog = PreferencesUtils.getBoolean(
                    getApplicationContext(),
                    "KEY_IS_SHOWED_BLUETOOTH_REASON",
                    false);
            // Only on API 31 and above can this stop the check, and only while the Bluetooth
            // explanation is unshown and BLUETOOTH_SCAN is denied. Below API 31 the stored flag
            // has no effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (!showedDialog &&
                        ContextCompat.checkSelfPermission(ActCustomSchema.this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_DENIED) {
                    return;
                }
            }

            // SolvolorSessionがあればExchangeSolvolorSessionを実施する
            boolean existsSolvolorSession = !(TextUtils.isEmpty(solvolor.getLoginState().getSolvolorSession()) && TextUtils.isEmpty(solvolor.getLoginState().getSolvolorSessionIap()));
            // The flag starts true and is only ever cleared here, so the session exchange runs at
            // most once per activity instance. It is cleared before the call, and the rest of the
            // area check is skipped on this pass until proc_openAreaCheck runs again.
            if (isRequiredExchangeSolvolorSession && existsSolvolorSession) {
                // 一回しか通らないよう isRequiredExchangeSolvolorSession でガード付与
                isRequiredExchangeSolvolorSession = false;
                exchangeSolvolorSession();
                return;
            }

            // アプリ終了ダイアログが表示中なら終了する
            if (solvolor.isExitMode()) {

                try {
                    exit_app("proc_openAreaCheck: isExitMode() detected.");
                } catch (Throwable e) {
                    // 例外は無視する
                }
                // The return runs whether or not exit_app threw, so no area check follows an exit
                // request.
                return;
            }

            // エリアチェック取得結果取得
            AreaAuthResult area_auth_result = solvolor.getAreaAuthResult();

            if (is_resumed) {

                // これまでにやっていた画面遷移の結果をフラグメントマネージャに反映させる
                try {
                    // Pending transactions are flushed first so that the fullScreenFragment check
                    // below sees committed fragments. Any exception is only printed, so the error
                    // screen can still be opened.
                    getSupportFragmentManager().executePendingTransactions();
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // 画面遷移結果の内容をダンプ
                page_dump();

                // 前面遷移済みなら、エリア認証エラーを表示する
                AreaAuthError e_reason = area_auth_result.getErrorReason();
                String msg = getMeta().getText(e_reason.getStringId(env.context));

                // エラーメッセージがあれば表示
                if (msg.length() > 0) {
                    env.show_toast(true, msg);
                }

                // バックグランドエリア認証をキャンセル
                cancelBackgroundBoot();

                // 既にエラーページを表示していたら何もしない
                if (!(fragmentController.fullScreenFragment() instanceof V6FragmentAreaCheck)) {
                    fragmentController.clearAllFragment();

                    solvolor.setAreaAuthRequired(true);

                    // エラーページへ遷移
                    log.d("proc_openAreaCheck: open V6FragmentAreaCheck...");
                    replaceFragmentWithAnimation(V6FragmentAreaCheck.create(), 1);
                }
                Log.d("SolvolorTest", "solvolor.setAreaAuthRequired = true");
            } else {
                // アクティビティ起動要求があれば、バックグラウンドエリア認証キャンセルする
                if (area_auth_result.isAreaCheckActivityRequired()) {
                    log.d("proc_openAreaCheck: isAreaCheckActivityRequired() is true.");
                    cancelBackgroundBoot();
                    return;
                }

                // ラジオ再生可能エリアを取得済みならバックグラウンドエリア認証を終える
                if (area_auth_result.getLocalArea() != null) {
                    log.d("proc_openAreaCheck: getLocalArea() is not null.");
                    // page_dispatch is sent only when a background boot was running. A local area
                    // found without a running boot just returns.
                    if (bBackgroundBootRunning) {
                        cancelBackgroundBoot();
                        page_dispatch("background boot completed");
                    }
                    return;
                }

                // 読み上げの初期化中なら0.1秒後に再チェックする
                if (solvolor.getBackground().getSpeechStatus() == 1) {
                    log.d("updateBackgroundAreaAuth: tts initializing...");
                    // The runnable reposts itself every 100 ms while the status stays 1, and every
                    // earlier check is re-run on each retry.
                    env.handler.postDelayed(proc_openAreaCheck, 100);
                    return;
                }

                // バックグランドエリア認証を開始
                if (!bBackgroundBootRunning) {

                    log.d("startBackgroundBoot: start.");

                    background_start = false;
                    bBackgroundBootRunning = true;
                    solvolor.getBackground().setInBackgroundBoot(true);

                    // Service にバックグラウンドエリアチェック開始を通知
                    Intent intent = new Intent(env.context, PlayService.class);
                    intent.setAction("jp.solvolor.Player.ACTION_BACKGROUND_BOOT_START");
                    // A RuntimeException from sending the intent is only printed. The
                    // auth-required flag is still set and the update still runs.
                    try {
                        PlayService.sendIntent(env.context, intent);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }

                    solvolor.setAreaAuthRequired(true);
                }

                updateBackgroundAreaAuth();
            }
        }
    };

    boolean bBackgroundBootRunning = false;

    /**
     * \A anchors the match at the start of input: "msg:hello" matches, but "x msg:" does not.
     */
    Pattern reCustomMessage = Pattern.compile("\\Amsg:");

    int modeNew = -1;
    String stationTFNew = "";
    String aorTFNew = "";

    private final String R1_STATION_ID = "NHK.*1";
    private final String R1_STATION_ID_PATTERN = "JO.*K";
    private final String FM_STATION_ID = "NHK.*FM";
    private final String FM_STATION_ID_PATTERN = "JO.*K-FM";

    final AuthManager.FetchUserInfoCallback userinfoUpdatedFetchUserInfoCallback = new AuthManager.FetchUserInfoCallback() {
        @Override
        public void onComplete(LoginAPIResponse response, Boolean isTokenExpired) {
            if (page_get().env.getSolvolor().getLoginState().account_data.areafree != response.areafree) {
                progress.dismiss();
                page_get().env.getSolvolor().setLoginAccount(response);
                showAreafreeStateChangedDialog();
            } else {
                page_get().env.getSolvolor().getLoginState().setLoginData(response);
                if (isTokenExpired) {
                    AuthManager.getInstance().requestAuth(authCallback);
                } else {
                    progress.dismiss();
                    // Expects the current fragment to be FragmentMemberInfo; any other type throws
                    // ClassCastException.
                    FragmentMemberInfo fragment = (FragmentMemberInfo) fragmentController.currentFragment();
                    fragment.updateView();
                }
            }
        }

        @Override
        public void onError(LoginAPIResponse response, AuthorizationException e) {
            progress.dismiss();
            if (response != null) {
                Log.e("ActCustomSchema", "fetchUserInfoCallback onError. HttpStatusCode:" + response.status);
            }
            // Only exception code 2002 publishes RefreshTokenInvalidEvent. Any other exception
            // falls through to the status checks, and with a null or 200 response the member view
            // is refreshed.
            if (e != null && (2002 == e.code)) {
                RxBus.publish(new RefreshTokenInvalidEvent());
            }else if (response != null && response.status == 403) {
                RxBus.publish(new FetchUserInfoFailedForbiddenEvent());
            } else if (response != null && response.status != 200) {
                RxBus.publish(new FetchUserInfoFailedErrorEvent());
            } else {
                FragmentMemberInfo fragment = (FragmentMemberInfo) fragmentController.currentFragment();
                fragment.updateView();
            }
        }
    };

    final AuthManager.AuthCallback authCallback = new AuthManager.AuthCallback() {
        @Override
        public void onComplete(final String url) {
            progress.dismiss();
            FragmentMemberInfo fragment = (FragmentMemberInfo) fragmentController.currentFragment();
            fragment.updateView();
        }

        @Override
        public void onError() {
            progress.dismiss();
            Log.e("ActCustomSchema", "auth error.");
            FragmentMemberInfo fragment = (FragmentMemberInfo) fragmentController.currentFragment();
            fragment.updateView();
        }
    };


    final AuthManager.FetchUserInfoCallback fetchUserInfoCallback = new AuthManager.FetchUserInfoCallback() {
        @Override
        public void onComplete(LoginAPIResponse response, Boolean isTokenExpired) {
            // This has the same shape as the billing callback, but the success path opens
            // V6FragmentArea for the current location id. An expired token goes through
            // userinfoUpdatedAuthCallback first.
            if (solvolor.getLoginState().account_data.areafree != response.areafree) {
                progress.dismiss();
                page_get().env.getSolvolor().setLoginAccount(response);
                showAreafreeStateChangedDialog();
            } else {
                solvolor.getLoginState().setLoginData(response);
                if (isTokenExpired) {
                    AuthManager.getInstance().requestAuth(userinfoUpdatedAuthCallback);
                } else {
                    progress.dismiss();
                    String prefarea = StationsByArea.getInstance().getCurrentLocationId();
                    addFragment(V6FragmentArea.newInstance(prefarea, null));
                }
            }
        }

        @Override
        public void onError(LoginAPIResponse response, AuthorizationException e) {
            progress.dismiss();
            if (response != null) {
                Log.e("ActCustomSchema", "fetchUserInfoCallback onError. HttpStatusCode:" + response.status);
            }
            if (e != null && (2002 == e.code)) {
                RxBus.publish(new RefreshTokenInvalidEvent());
            }else if (response != null && response.status == 403) {
                RxBus.publish(new FetchUserInfoFailedForbiddenEvent());
            } else if (response != null && response.status != 200) {
                RxBus.publish(new FetchUserInfoFailedErrorEvent());
            } else {
                String prefarea = StationsByArea.getInstance().getCurrentLocationId();
                addFragment(V6FragmentArea.newInstance(prefarea, null));
            }
        }
    };

    final AuthManager.AuthCallback userinfoUpdatedAuthCallback = new AuthManager.AuthCallback() {
        @Override
        public void onComplete(final String s) {
            progress.dismiss();
            String prefarea = StationsByArea.getInstance().getCurrentLocationId();
            addFragment(V6FragmentArea.newInstance(prefarea, null));
        }

        @Override
        public void onError() {
            progress.dismiss();
            Log.e("ActCustomSchema", "auth error.");
        }
    };


    // GoogleApiClient がサービスに接続に失敗
    final GoogleApiClient.OnConnectionFailedListener connection_fail_callback = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            int err = result.getErrorCode();

            // Google Play サービスが無効
            if (err == ConnectionResult.SERVICE_INVALID) {

                // エラー文字列に設定する文字列
                play_service_error = "Google Play サービスがありません";
            } else {

                // Google Play へ遷移
                if (err == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=com.google.android.gms"));
                        startActivity(intent);
                        return;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                // エラー文字列に設定する文字列
                String msg;
                String status = getConnectionResultErrorMessage(result);
                // The message is built from the numeric error code and its text description.
                msg = getString(R.string.play_service_connection_failed, err, status);
                play_service_error = msg;
            }
        }
    };

    final GoogleApiClient.ConnectionCallbacks connection_callback = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            log.d("GoogleApiClient onConnected");
        }

        @Override
        public void onConnectionSuspended(int cause) {
            String status = getConnectionSuspendedMessage(cause);
            log.d("GoogleApiClient onConnectionSuspended %s %s", cause, status);
        }
    };

    // 位置情報を取得する
    final LocationListener google_location_listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            log.v("onLocationChanged %s", date_fmt.format(location.getTime()));
            // Holds the latest fix, which is read by solvolor_extra_location_callback.
            mCurrentLocation = location;
        }
    };

    final LocationChecker.ExtraLocationCallback solvolor_extra_location_callback = new LocationChecker.ExtraLocationCallback() {
        @Override
        public LocationLike getLocation() {
            // Null until the first fix arrives. Fixes are passed on tagged with the "gps" source.
            return mCurrentLocation == null ? null : new LocationLike(mCurrentLocation, "gps");
        }
    };

    ObjectCallHandler<String> onProgramDetailChangeHandler = (s) -> {
        // new Handler() binds to the calling thread's Looper. The detail opens after 1000 ms only
        // if the mini player still has a program and a live program is found for stationNew.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (V6MinimizePlayer.getInstance().getProgram() != null) {
                    SolvolorProgram.Item prog = getLiveSolvolorProgramItemOrShowError(stationNew);
                    Log.e("StationNew", stationNew + " " + aorNew);
                    if (prog != null) {
                        BaseFragment page = (BaseFragment) getFragmentController().rootFragment();
                        page.addFragment(V6FragmentHomeDetailProgram.newInstance(1, stationNew, prog, aorNew, true, true, 1, true));
                    }
                }
            }
        }, 1000);
    };

    ObjectCallHandler<String> onTimeFreeDetailHandler = (s) -> {
        if (V6MinimizePlayer.getInstance().getProgram() != null) {
            // The time-free target is taken from the mini player only when the station or area id
            // is null or empty. Existing values are kept, and targetNew is then the program's
            // start time.
            if (stationTFNew == null || stationTFNew.equals("") || aorTFNew == null || aorTFNew.equals("")) {
                stationTFNew = V6MinimizePlayer.getInstance().getStationID();
                aorTFNew = V6MinimizePlayer.getInstance().getAorID();
                targetNew = V6MinimizePlayer.getInstance().getProgram().time_start;
            }
        }
    };
}
