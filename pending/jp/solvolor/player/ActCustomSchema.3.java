package jp.solvolor.player;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.media.MediaBrowserCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.android.alog.AlogLib;
import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.android.AndroidInjection;
import dagger.android.support.HasSupportFragmentInjector;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;
import jp.solvolor.LibBase.AuthManager;
import jp.solvolor.LibBase.SolvolorPlaySpec;
import jp.solvolor.LibClient.FirebaseEventManager;
import jp.solvolor.LibClient.PreferencesUtils;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.LibService.Event.AreafreeStateChangedEvent;
import jp.solvolor.LibService.Event.LoginAccountOnServiceEvent;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.LibUtil.HelperEnvUI;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.contract.ExchangeSolvolorSessionContract;
import jp.solvolor.contract.InAppBillingContract;
import jp.solvolor.contract.LocalStationContract;
import jp.solvolor.contract.MainContract;
import jp.solvolor.contract.SessionContract;
import jp.solvolor.player.expansion.Handlers.ObjectCallHandler;
import jp.solvolor.player.model.event.AbEndPlayServiceEvent;
import jp.solvolor.player.model.event.AppBillingEvent;
import jp.solvolor.player.model.event.BottomSheetAddPaymentEvent;
import jp.solvolor.player.model.event.BottomSheetLoginEvent;
import jp.solvolor.player.model.event.FetchUserInfoFailedErrorEvent;
import jp.solvolor.player.model.event.FetchUserInfoFailedForbiddenEvent;
import jp.solvolor.player.model.event.MediaUriEvent;
import jp.solvolor.player.model.event.OpenBrowserEvent;
import jp.solvolor.player.model.event.RefreshTokenInvalidEvent;
import jp.solvolor.player.model.event.RestartAreaCheckEvent;
import jp.solvolor.player.model.event.SendPlaybackEvent;
import jp.solvolor.player.model.event.StationSelectEvent;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.service.PlayService;
import jp.solvolor.player.util.NotificationUtils;
import jp.solvolor.presenter.SessionActPresenter;
import jp.solvolor.singleton.InAppBillingManager;
import jp.solvolor.singleton.StationsByArea;
import jp.solvolor.soundud.SoundUDManager;
import jp.solvolor.soundud.SoundUDReceivedData;
import jp.solvolor.soundud.model.event.SUDContentReceived;

/**
 * Activity that handles custom-scheme entry. It wires RxBus events to dialogs, login, billing and
 * analytics for as long as it exists.
 */
@SuppressWarnings("WeakerAccess")
public class ActCustomSchema extends BaseActivity
        implements HasSupportFragmentInjector, MainContract.MainView, ExchangeSolvolorSessionContract.SessionExchangeView, SessionContract.ActCustomSchemaSessionCallback,
        LocalStationContract.LocalStationView, InAppBillingContract.InAppBillingView {

    // <editor-fold defaultState="collapsed" desc="fields">
    static final LogCategory log = new LogCategory("RkAct");

    @Inject
    public SessionActPresenter sessionActPresenter;

    public SolvolorManager solvolor;
    private FragmentController fragmentController;
    public HelperEnvUI env;
    private ProgressDialog progress;

    /**
     * is_created is true from the start of onCreate until the start of onDestroy.
     */
    public boolean is_created;
    public boolean is_resumed;
    boolean state_permission_requesting;

    /**
     * Saved with the instance state under "uri_list".
     */
    ArrayList<Uri> uri_list;

    public SoundUDManager soundudManager;

    private CompositeDisposable compositeDisposable;

    ObjectCallHandler<String> onProgramDetailChangeHandler;

    ObjectCallHandler<String> onTimeFreeDetailHandler;

    // play service
    boolean play_service_location_ok;
    String play_service_error;

    // </editor-fold>

    private MediaBrowserCompat mMediaBrowser;
    private MediaBrowserCompat.ConnectionCallback connectionCallbacks;
    /**
     * Used as the callback when user info is re-fetched before billing starts for a logged-in
     * user.
     */
    final AuthManager.FetchUserInfoCallback startBillingFetchUserInfoCallback;

    // <editor-fold defaultState="collapsed" desc="lifecycle">

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The controller exists before injection and super.onCreate, so anything reached from
        // those calls can use it.
        fragmentController = new FragmentController(this);
        // Injection runs before super.onCreate so sessionActPresenter is already set when restored
        // fragments are created inside super.onCreate.
        AndroidInjection.inject(this);
        AlogLib alogLib = AlogLib.getInstantce();
        // AlogLib is enabled only once. The foreground notice is sent on every create.
        if (!alogLib.isEnable(this.getApplicationContext())) {
            alogLib.enable(this.getApplicationContext());
        }
        alogLib.notifyAppForeground(this.getApplicationContext());

        // The analytics instance is registered with FirebaseEventManager only once per process.
        if (!FirebaseEventManager.getInstance().hasFirebaseAnalytics()) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.setAnalyticsCollectionEnabled(true);
            FirebaseEventManager.getInstance().setFirebaseAnalytics(firebaseAnalytics);
        }

        final Glide glide = Glide.get(this);
        // Glide only allows clearDiskCache off the main thread, so it runs in a background task.
        // Any failure is ignored and the disk cache is simply left as is.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    glide.clearDiskCache();
                } catch (Exception e) {}
                return null;
            }
        }.execute();

        log.d("(%s onCreate(1arg)", getClass().getSimpleName());
        // is_created is set before the pre-super hook runs, so the hook already sees the activity
        // as created.
        is_created = true;
        // Subclass hooks run around super.onCreate. Keep this order, because the after-super hook
        // gets the same saved state.
        onCreateBeforeSuper();
        super.onCreate(savedInstanceState);
        onCreateAfterSuper(savedInstanceState);
        log.d(")%s onCreate(1arg)", getClass().getSimpleName());

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        NotificationUtils.init(this);

        compositeDisposable = new CompositeDisposable();

        Disposable soundUDDisposable = RxBus.listen(SUDContentReceived.class).subscribe(o -> {

            // The log is sent before the notification and the dialog for every received content.
            soundudManager.sendLog();

            NotificationUtils.sendNotification(o.getSoundUDReceivedData().getSpotTitle(), o.getSoundUDReceivedData().getContentText(), o.getSoundUDReceivedData().isEmergency());

            final SoundUDReceivedData data = o.getSoundUDReceivedData();
            if (data.isEmergency()) {
                V6FragmentDialogEmergency dialog = new V6FragmentDialogEmergency().getInstance();
                dialog.setTextDialog(data.getSpotTitle(), data.getContentText());
                dialog.setBtnClickListener(new V6FragmentDialogEmergency.DialogOnClickListener() {
                    @Override
                    public void onDismiss() {
                    }
                });

                // show throws IllegalStateException once instance state has been saved. In that
                // case the dialog is dropped, but the notification above has already gone out.
                try {
                    dialog.show(getSupportFragmentManager(), V6FragmentDialogEmergency.class.getName());
                } catch (final IllegalStateException e) {
                }
            }

            // keep at most 30 received entries, deleting from the end
            List<SoundUDReceivedData> cache = soundudManager.getReceivedData(SoundUDManager.ReadTypeEnum.All);
            ArrayList<String> deleteData = new ArrayList<>();
            int i = 0;
            // Walks from the last index down while more than 30 remain. With 33 cached entries it
            // collects the uuids at indices 32, 31 and 30, leaving indices 0 to 29.
            for (i = cache.size(); i > 30; i--) {
                deleteData.add(cache.get(i - 1).getUuid());
            }
            if (deleteData.size() > 0) {
                soundudManager.deleteReceivedData(deleteData);
            }
        }, Throwable::printStackTrace);
        compositeDisposable.add(soundUDDisposable);

        Disposable mediaUriDisposable = RxBus.listen(MediaUriEvent.class).subscribe(o -> {
            dispatch_url(o.mediaUri, false);
        }, Throwable::printStackTrace);
        compositeDisposable.add(mediaUriDisposable);

        Disposable stationSelectDisposable = RxBus.listen(StationSelectEvent.class).subscribe(o -> {
            openLiveDetail(o.getMode(), o.getStationId(), o.getAreaRegionId(), o.isbPlay());
        });
        compositeDisposable.add(stationSelectDisposable);

        Disposable sendPlaybackDisposable = RxBus.listen(SendPlaybackEvent.class).subscribe(o -> {
            // Drops the event without tracking if solvolor is not set yet or the event carries no
            // spec.
            if (solvolor == null || o == null || o.getSolvolorPlaySpec() == null) return;

            SolvolorPlaySpec spec = o.getSolvolorPlaySpec();
            HashMap<String, Object> params = new HashMap<>();

            // With an empty title, the four program keys are still sent as empty strings, so every
            // playback event carries the same key set.
            if (TextUtils.isEmpty(spec.title)) {
                params.put("program_title", "");
                params.put("program_date", "");
                params.put("program_start_time", "");
                params.put("program_end_time", "");
            } else {
                params.put("program_title", spec.title);
                params.put("program_date", TreasureDataManager.convertTimeStringToDateString(TreasureDataManager.convertTimeToString2(new Date(spec.program_start))));
                params.put("program_start_time", TreasureDataManager.convertTimeToString(new Date(spec.program_start)));
                params.put("program_end_time", TreasureDataManager.convertTimeToString(new Date(spec.program_end)));
            }
            params.put("station_id", spec.station.id);
            // sub_station_id is added only when it is present and playback did not come from a
            // share.
            if (spec.subStationId != null && (!spec.from_share)) {
                params.put("sub_station_id", spec.subStationId);
            }

            long now = System.currentTimeMillis();
            // Counts as live only if now lies in [program_start, program_end) and nothing was
            // sought. A program from 10:00 to 11:00 played at 10:30 with seek_time 0 is "live";
            // the same program with any nonzero seek_time is "timefree".
            boolean is_live = (spec.program_start <= now && now < spec.program_end) && (spec.seek_time == 0);
            params.put("deliverly_type", (is_live ? "live" : "timefree"));
            FirebaseEventManager.getInstance().trackEvent(solvolor, "playback", params);
        }, Throwable::printStackTrace);
        compositeDisposable.add(sendPlaybackDisposable);

        Disposable restartAbNormalEnd = RxBus.listen(AbEndPlayServiceEvent.class).subscribe(o -> {
            // Shows the dialog only while the activity is resumed, and only when the preference
            // flag is true. A missing flag counts as false.
            if (!is_resumed) return;
            if (!PreferencesUtils.getBoolean(this,
                    "KEY_HAS_SHOW_SERVICE_KILLED_BY_SYSTEM_DIALOG", false))
                return;
            showPlayServiceAbEndDialog();
        });
        compositeDisposable.add(restartAbNormalEnd);

        Disposable restartAreaCheck = RxBus.listen(RestartAreaCheckEvent.class).subscribe(o -> {
            // Only non-areafree logins are reset to the local area. The areafree dialog is shown
            // in either case.
            if (!solvolor.getLoginState().isAreaFree()) {
                String areaId = solvolor.getLocalArea().id;
                StationsByArea.getInstance().setCurrentLocationId(areaId);
                V6MinimizePlayer.getInstance().hidePlayer();
                //インターミッショントライアルの場合はLoginStateを匿名に戻す
                if (solvolor.getLoginState().account_data.isIntermMembersTrial) {
                    AuthManager.getInstance().initializeAuthState(); // 認証状態を初期化
                    RealmOperation.deleteLastArea();
                    StationsByArea.getInstance().setCurrentLocationId("");
                    StationsByArea.getInstance().getStations().clear(); // 局情報を削除する
                    // Removing this flag makes the areafree disclaimer count as not yet shown.
                    SharedPreferences.Editor editor = solvolor.pref().edit();
                    editor.remove("areafree_disclaimer_shown");
                    editor.apply();
                    solvolor.setLoginAnonymous();
                }
            }
            showAreafreeStateChangedDialog();
        });
        compositeDisposable.add(restartAreaCheck);

        Disposable loginAccountOnService = RxBus.listen(LoginAccountOnServiceEvent.class).subscribe(o -> {
            if (o.getLoginAPIResponse() != null) {
                solvolor.setLoginAccount(o.getLoginAPIResponse());
            }
        });
        compositeDisposable.add(loginAccountOnService);

        // The browser keeps the connectionCallbacks reference held at this moment. Assigning the
        // field later does not change this instance. The browser is disconnected in onDestroy.
        mMediaBrowser = new MediaBrowserCompat(this.getApplicationContext(),
                new ComponentName(this, PlayService.class),
                connectionCallbacks,
                null);

        Disposable refreshTokenInVaidDisposable = RxBus.listen(RefreshTokenInvalidEvent.class).subscribe(o -> {
            // Whatever thread the event arrives on, the dialog is built and shown on the UI
            // thread. It cannot be cancelled, so the user must press OK.
            runOnUiThread(() -> {
                env.show_dialog(new AlertDialog.Builder(env.act)
                        .setMessage(R.string.refresh_token_invalid_dialog)
                        .setPositiveButton("OK", (dialog, which) -> {
                            localLogout();
                        })
                        .setCancelable(false)
                        .create());
            });
        });
        compositeDisposable.add(refreshTokenInVaidDisposable);

        Disposable fetchUserInfoFailedForbiddenDisposable = RxBus.listen(FetchUserInfoFailedForbiddenEvent.class).subscribe(o -> {
            // For an areafree login, the handler resets to anonymous and reruns the area check.
            // Any other login is logged out through the presenter.
            if (solvolor.getLoginState().isAreaFree()) {
                runOnUiThread(() -> {
                    env.show_dialog(new AlertDialog.Builder(env.act)
                            .setMessage(R.string.areafree_state_changed_dialog)
                            .setPositiveButton("OK", (dialog, which) -> {
                                AuthManager.getInstance().initializeAuthState(); // 認証状態を初期化
                                RealmOperation.deleteLastArea();
                                StationsByArea.getInstance().setCurrentLocationId("");
                                StationsByArea.getInstance().getStations().clear(); // 局情報を削除する
                                SharedPreferences.Editor editor = solvolor.pref().edit();
                                editor.remove("areafree_disclaimer_shown");
                                editor.apply();
                                solvolor.setLoginAnonymous();
                                page_get().env.restartAreaCheck();
                            })
                            .setCancelable(false)
                            .create());
                });
            } else {
                runOnUiThread(() -> {
                    env.show_dialog(new AlertDialog.Builder(env.act)
                            .setMessage(R.string.fetch_user_info_failed_dialog)
                            .setPositiveButton("OK", (dialog, which) -> {
                                sessionActPresenter.postLogout(AuthManager.getInstance().getAccessToken(), true);
                            })
                            .setCancelable(false)
                            .create());
                });
            }
        });
        compositeDisposable.add(fetchUserInfoFailedForbiddenDisposable);

        Disposable fetchUserInfoFailedErrorDisposable = RxBus.listen(FetchUserInfoFailedErrorEvent.class).subscribe(o -> {
            runOnUiThread(() -> {
                env.show_toast(true, getString(R.string.unexpected_error_dialog));
            });
        });
        compositeDisposable.add(fetchUserInfoFailedErrorDisposable);

        Disposable areafreeStateChangedDisposable = RxBus.listen(AreafreeStateChangedEvent.class).subscribe(o -> {
            showAreafreeStateChangedDialog();
        });
        compositeDisposable.add(areafreeStateChangedDisposable);

        Disposable openBrowserDisposable = RxBus.listen(OpenBrowserEvent.class).subscribe(o -> {
            if (o == null) return;
            open_browser(o.getUrl());
        });
        compositeDisposable.add(openBrowserDisposable);

        Disposable appBillingDisposable = RxBus.listen(AppBillingEvent.class).subscribe(o -> {
            // The billing bottom sheets are closed before the progress dialog appears.
            InAppBillingManager.getInstance(getApplicationContext()).dismissBillingBottomSheets();
            progress.show();
            // A logged-in user's info is fetched again first, and
            // startBillingFetchUserInfoCallback handles the result. An anonymous user goes
            // straight to billing.
            if (solvolor.getLoginState().isLogin()) {
                AuthManager.getInstance().requestFetchUserInfo(startBillingFetchUserInfoCallback, 0, true);
            } else {
                startBilling();
            }
        });
        compositeDisposable.add(appBillingDisposable);

        Disposable bottomSheetLoginDisposable = RxBus.listen(BottomSheetLoginEvent.class).subscribe(o -> {
            // The login flow starts only for a user who is not logged in. Otherwise the event is
            // ignored and the bottom sheets stay open.
            if (!solvolor.getLoginState().isLogin()) {
                InAppBillingManager.getInstance(getApplicationContext()).dismissBillingBottomSheets();
                startLogin("Z-2-0");
            }
        });
        compositeDisposable.add(bottomSheetLoginDisposable);

        Disposable bottomSheetAddPaymentDisposable = RxBus.listen(BottomSheetAddPaymentEvent.class).subscribe(o -> {
            // Routes to the store's payment page for "google" or "apple". Any other value goes to
            // the web member page.
            String paymentMethod = solvolor.getLoginState().account_data.paymentMethod;
            if (paymentMethod.equals("google")) {
                open_browser("https://payments.google.com/manage#paymentMethods");
            } else if (paymentMethod.equals("apple")) {
                open_browser("https://apps.apple.com/account/billing");
            } else {
                open_browser(solvolor.getMeta().getURL(50) + "/member/update/payment/choice-plan-auth");
            }
        });
        compositeDisposable.add(bottomSheetAddPaymentDisposable);

        // The progress dialog is assigned only here, after the subscriptions. The AppBillingEvent
        // handler calls progress.show(), so it relies on this field being set.
        progress = new ProgressDialog(env.context);
        progress.setMessage("ログイン状態の確認中");
        // Back can dismiss the dialog but a touch outside cannot. With no cancel listener,
        // cancelling only hides it.
        progress.setCancelable(true);
        progress.setCanceledOnTouchOutside(false);
        progress.setIndeterminate(false);
        progress.setOnCancelListener(null);

    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        log.d("(%s onCreate(2arg)", getClass().getSimpleName());
        super.onCreate(savedInstanceState, persistentState);
        log.d(")%s onCreate(2arg)", getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        log.d("(%s onDestroy", getClass().getSimpleName());
        // is_created is cleared first so later work can tell the activity is being torn down.
        is_created = false;

        cancelBackgroundBoot();

        env.lifecycle_manager.fire_onDestroy();

        V6MinimizePlayer.getInstance().removeProgramDetailChangeHandler(onProgramDetailChangeHandler);
        V6MinimizePlayer.getInstance().removeTimeFreeDetailHandler(onTimeFreeDetailHandler);

        if (!V6MinimizePlayer.getInstance().cmDataList.isEmpty()) {
            V6MinimizePlayer.getInstance().cmDataList.clear();
        }

        // The current location id is reset so the next launch does not reuse it.
        StationsByArea.getInstance().setCurrentLocationId("");

        // These two preferences last only for one activity lifetime.
        PreferencesUtils.remove(this, "KEY_TET_PARAMETER_TUTORIAL_SELECTED");
        PreferencesUtils.remove(this, "KEY_TET_PARAMETER_KPI");

        // Tells PlayService that the app is ending.
        Intent intent = new Intent(this, PlayService.class);
        intent.setAction("jp.solvolor.Player.ACTION_APP_END");
        PlayService.sendIntent(this, intent);

        InAppBillingManager.getInstance(this).terminateBillingConnection();

        super.onDestroy();
        onDestroyAfterSuper();
        log.d(")%s onDestroy", getClass().getSimpleName());

        // rxjava unbind
        compositeDisposable.clear();
        mMediaBrowser.disconnect();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        log.d("(%s onNewIntent", getClass().getSimpleName());
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent before re-initialising. The null bundle
        // means the intent is handled as fresh, not restored.
        setIntent(intent);
        initialize_or_restore(null, intent);
        env.lifecycle_manager.fire_onNewIntent();
        log.d(")%s onNewIntent", getClass().getSimpleName());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        log.d("(%s onPostCreate(1arg)", getClass().getSimpleName());
        super.onPostCreate(savedInstanceState);
        log.d(")%s onPostCreate(1arg)", getClass().getSimpleName());
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        log.d("(%s onPostCreate(2arg)", getClass().getSimpleName());
        super.onPostCreate(savedInstanceState, persistentState);
        log.d(")%s onPostCreate(2arg)", getClass().getSimpleName());
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        log.d("(%s onActivityReenter", getClass().getSimpleName());
        super.onActivityReenter(resultCode, data);
        log.d(")%s onActivityReenter", getClass().getSimpleName());
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public void onAttachedToWindow() {
        log.d("(%s onAttachedToWindow", getClass().getSimpleName());
        super.onAttachedToWindow();
        log.d(")%s onAttachedToWindow", getClass().getSimpleName());
    }

    @Override
    public void onDetachedFromWindow() {
        log.d("(%s onDetachedFromWindow", getClass().getSimpleName());
        super.onDetachedFromWindow();
        log.d(")%s onDetachedFromWindow", getClass().getSimpleName());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        log.d("(%s onSaveInstanceState", getClass().getSimpleName());
        super.onSaveInstanceState(outState);

        // These keys must match wherever the saved bundle is read back.
        outState.putParcelableArrayList("uri_list", uri_list);

        outState.putBoolean("permission_requesting", state_permission_requesting);
        outState.putBoolean("play_service_location_ok", play_service_location_ok);
        outState.putString("play_service_error", play_service_error);

        log.d(")%s onSaveInstanceState", getClass().getSimpleName());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        log.d("(%s onRestoreInstanceState(1arg)", getClass().getSimpleName());
        super.onRestoreInstanceState(savedInstanceState);
        log.d(")%s onRestoreInstanceState(1arg)", getClass().getSimpleName());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        log.d("(%s onRestoreInstanceState(2arg)", getClass().getSimpleName());
        super.onRestoreInstanceState(savedInstanceState, persistentState);
        log.d(")%s onRestoreInstanceState(2arg)", getClass().getSimpleName());
    }
    // </editor-fold>

}
