package jp.solvolor.player;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import dagger.android.support.HasSupportFragmentInjector;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import jp.solvolor.LibBase.PlayStopReason;
import jp.solvolor.LibBase.SolvolorPlaySpec;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibClient.DataUtil;
import jp.solvolor.LibClient.PreferencesUtils;
import jp.solvolor.LibClient.SolvolorHowto;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibUtil.HelperEnvUI;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.UIUtil;
import jp.solvolor.contract.ExchangeSolvolorSessionContract;
import jp.solvolor.contract.InAppBillingContract;
import jp.solvolor.contract.LocalStationContract;
import jp.solvolor.contract.MainContract;
import jp.solvolor.contract.SessionContract;
import jp.solvolor.player.common.LocationChecker;
import jp.solvolor.player.common.SolvolorMeta1;
import jp.solvolor.player.view.MainDirectionalMenu;
import org.json.JSONObject;

public class ActCustomSchema extends BaseActivity implements HasSupportFragmentInjector,
        MainContract.MainView, ExchangeSolvolorSessionContract.SessionExchangeView,
        SessionContract.ActCustomSchemaSessionCallback, LocalStationContract.LocalStationView,
        InAppBillingContract.InAppBillingView {

    public HelperEnvUI env;              // 共通ユーティリティ
    public SolvolorManager solvolor;   // radiko処理クラス

    public boolean is_resumed;      // 現在 onResume に居るか

    static final LogCategory log = new LogCategory("RkAct");

    private FragmentController fragmentController;

    // カレントロケーション
    Location mCurrentLocation;

    boolean mIsTracking;             // Google位置情報の取得要求をしたか
    boolean mIsLocationListenerRegistered; // FusedLocationProviderApiのリスナ登録が成功したか
    GoogleApiClient mGoogleApiClient;      // Google Play Servicesを使うためのクライアント

    // アプリ内で開くURLの待ち行列
    ArrayList<Uri> uri_list;

    private void openMyListMusic() {
        if (fragmentController.rootFragment() == null) {
            // The root fragment may not exist yet, so this retries every 10 ms until it does.
            // There is no retry limit.
            new Handler().postDelayed(this::openMyListMusic, 10);
            return;
        }

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                MainDirectionalMenu.MenuItem.MY_FAVORITE.getTag());
        if (fragment == null) {
            // When no favorite fragment exists yet, the replace below creates it, and it is only
            // current after the back stack changes. So the tab position is set from a one-shot
            // listener instead of directly.
            getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    int entryCount = getSupportFragmentManager().getBackStackEntryCount();
                    String backStackName = (entryCount != 0) ?
                            getSupportFragmentManager().getBackStackEntryAt(entryCount - 1).getName() : null;

                    if (backStackName != null) {
                        if (backStackName.equals(MainDirectionalMenu.MenuItem.MY_FAVORITE.getTag())) {
                            Fragment f = fragmentController.currentFragment();
                            if (f instanceof V6FragmentMyFavorite) {
                                ((V6FragmentMyFavorite) f).setCurrentPosition(1);
                            }
                        }
                    }

                    // The listener removes itself after the first back-stack change, whether or
                    // not that entry was the favorite screen.
                    getSupportFragmentManager().removeOnBackStackChangedListener(this);
                }
            });
        }

        // エマージェンシーダイアログ消す
        Fragment dialog_fragment = getSupportFragmentManager().findFragmentByTag(V6FragmentDialogEmergency.class.getName());
        if (dialog_fragment != null) {
            ((V6FragmentDialogEmergency) dialog_fragment).dismiss();
        }

        // 先にすべてのフルスクリーンを消す
        fragmentController.clearFullScreenFragment();

        fragmentController.replaceButtonNavigationFragment(MainDirectionalMenu.MenuItem.MY_FAVORITE, true);
        // An already existing favorite fragment gets its position set here, since no listener was
        // registered for it.
        if (fragment != null) {
            Fragment f = fragmentController.currentFragment();
            if (f instanceof V6FragmentMyFavorite) {
                ((V6FragmentMyFavorite) f).setCurrentPosition(1);
            }
        }
    }

    private void showPlayServiceAbEndDialog() {
        // The preference key is removed when the dialog is shown, so later checks of that key find
        // nothing until it is set again.
        PreferencesUtils.remove(this, "KEY_HAS_SHOW_SERVICE_KILLED_BY_SYSTEM_DIALOG");
        new AlertDialog.Builder(this).setMessage(R.string.dialog_ab_end_play_service)
                .setPositiveButton(R.string.help, (dialog, which) -> {
                    open_browser("http://faq.player.example/faq/show/27?back=front%2Fcategory%3Ashow&category_id=5&page=1&site_domain=default&sort=sort_access&sort_order=desc");
                })
                .setNegativeButton(R.string.close, null)
                .create().show();
    }


    boolean isSolvolorUrl(String url) {
        if (url==null || url.length()==0)
            return false;

        // Macros are expanded first, as in open_browser, so this agrees with what open_browser
        // treats as an in-app URL.
        return dispatch_url(Uri.parse(solvolor.renderURLMacro(url)), true);
    }

    public void open_browser(String url) {
        open_browser(url, true);
    }

    /**
     * URLを開く。アプリ内で扱えるURLなら画面遷移し、そうでなければ外部ブラウザで開く
     * @param url 開くURL
     * @param delayed_navi true -> uri_list に積んでから遷移、 false -> 即時遷移
     */
    public void open_browser(String url, boolean delayed_navi) {
        if (url==null || url.length()==0) return;

        String schema = solvolor.renderURLMacro(url);

        // 内部画面処理
        if (dispatch_url(Uri.parse(schema), true)) {
            // When delayed, the URI is queued in uri_list and opened by page_dispatch. Otherwise
            // it is dispatched at once, and page_dispatch runs only if that dispatch returns
            // false.
            if (delayed_navi) {
                uri_list.add(Uri.parse(schema));
            } else {
                if (dispatch_url(Uri.parse(schema), delayed_navi)) return;
            }

            page_dispatch("open_browser");
            return;
        }

        // 外部ブラウザへ遷移
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(schema));
            // The external viewer starts in its own task. Errors, such as no app handling the URI,
            // are only printed and nothing opens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            env.act.startActivity(intent);
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    /* --------------------- 利用規約テキスト ----------------------------- */
    public String legal_info;

    /**
     * 利用規約テキストを読み込む
     */
    void loadLegalInfo() {

        try {
            InputStream res = getResources().openRawResource(R.raw.legal_info);
            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            byte[] buf = new byte[2048];

            for (;;) {
                int i = res.read(buf);
                // read returns -1 at end of stream. Chunks of up to 2048 bytes are appended until
                // then.
                if (i < 0) break;
                bas.write(buf, 0, i);
            }

            String legal = DataUtil.decodeUTF8(bas.toByteArray());
            // A failed decode gives an empty text rather than null.
            legal_info = (legal == null) ? "" : legal;

            //改行コード置換
            legal_info = legal_info.replace("\r","");
        } catch (Throwable e) {
            // On failure legal_info keeps its previous value, which is null if never loaded.
            e.printStackTrace();
        }
    }

    public Drawable getProgramFallbackDrawable(boolean live) {
        // Each call wraps the same shared bitmap in a new drawable. Live and time-free use
        // different bitmaps.
        return new BitmapDrawable(getResources(), live ? program_fallback_live : program_fallback_timefree);
    }

    Bitmap program_fallback_live;
    Bitmap program_fallback_timefree;

    public void openHowto(SolvolorHowto.Map howtos, String file) {
        SolvolorHowto h = howtos.get(file);
        // An unknown file key shows a toast and opens nothing.
        if (h == null) {
            env.show_toast(true, "データがありません");
            return;
        }

        // Entries with images open the image viewer. Others open the text viewer.
        if (h.hasImage() == true) {
            addFragment(V6FragmentHowtoImages.create(howtos, file));
        } else {
            addFragment(V6FragmentHowto.create(howtos, file));
        }
    }

    public V6FragmentAreaCheck getAreaCheckFragment() {
        final SolvolorFragmentBase page = page_get();
        if (page instanceof V6FragmentAreaCheck) {
            return (V6FragmentAreaCheck) page;
        }

        return null;
    }

    final LocationListener google_location_listener;

    final LocationChecker.ExtraLocationCallback solvolor_extra_location_callback;

    public static String getConnectionResultErrorMessage(ConnectionResult result) {
        int errorCode = result.getErrorCode();
        String errorMessage = result.getErrorMessage();
        // A name is filled in only when the library gives no message. An unlisted code returns the
        // empty or null message unchanged.
        if (TextUtils.isEmpty(errorMessage)) {
            switch (errorCode) {
                case ConnectionResult.SUCCESS:
                    errorMessage = "SUCCESS";
                    break;
                case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                    errorMessage = "SERVICE_VERSION_UPDATE_REQUIRED";
                    break;
                case ConnectionResult.SERVICE_DISABLED:
                    errorMessage = "SERVICE_DISABLED";
                    break;
                case ConnectionResult.SIGN_IN_REQUIRED:
                    errorMessage = "SIGN_IN_REQUIRED";
                    break;
                case ConnectionResult.INVALID_ACCOUNT:
                    errorMessage = "INVALID_ACCOUNT";
                    break;
                case ConnectionResult.RESOLUTION_REQUIRED:
                    errorMessage = "RESOLUTION_REQUIRED";
                    break;
                case ConnectionResult.NETWORK_ERROR:
                    errorMessage = "NETWORK_ERROR";
                    break;
                case ConnectionResult.INTERNAL_ERROR:
                    errorMessage = "INTERNAL_ERROR";
                    break;
                case ConnectionResult.SERVICE_INVALID:
                    errorMessage = "SERVICE_INVALID";
                    break;
                case ConnectionResult.DEVELOPER_ERROR:
                    errorMessage = "DEVELOPER_ERROR";
                    break;
                case ConnectionResult.LICENSE_CHECK_FAILED:
                    errorMessage = "LICENSE_CHECK_FAILED";
                    break;
                case ConnectionResult.CANCELED:
                    errorMessage = "CANCELED";
                    break;
                case ConnectionResult.TIMEOUT:
                    errorMessage = "TIMEOUT";
                    break;
                case ConnectionResult.INTERRUPTED:
                    errorMessage = "INTERRUPTED";
                    break;
                case ConnectionResult.API_UNAVAILABLE:
                    errorMessage = "API_UNAVAILABLE";
                    break;
                case ConnectionResult.SIGN_IN_FAILED:
                    errorMessage = "SIGN_IN_FAILED";
                    break;
                case ConnectionResult.SERVICE_UPDATING:
                    errorMessage = "SERVICE_UPDATING";
                    break;
                case ConnectionResult.SERVICE_MISSING:
                    errorMessage = "SERVICE_MISSING";
                    break;
                case ConnectionResult.SERVICE_MISSING_PERMISSION:
                    errorMessage = "SERVICE_MISSING_PERMISSION";
                    break;
                case ConnectionResult.RESTRICTED_PROFILE:
                    errorMessage = "RESTRICTED_PROFILE";
                    break;
                default:
                    break;
            }
        }
        return errorMessage;
    }

    private void startGoogleLocation() {
        // This does nothing while the client is disconnected, so it must be called again after
        // connecting.
        if (mGoogleApiClient.isConnected() == false) {
            log.d("tracking_start: api not connected.");
            return;
        }
        // This guard keeps a second call from registering the listener twice.
        if (mIsTracking != false) return;
        mIsTracking = true;
        // This stays false until the asynchronous result confirms registration. endGoogleLocation
        // relies on it to decide whether removal is needed.
        mIsLocationListenerRegistered = false;

        // solvolor モジュールの座標取得オブジェクトに、追加 extra の座標通知先を登録
        ((SolvolorMeta1)solvolor.getMeta()).location_checker.setExtraLocationCallback(solvolor_extra_location_callback);

        try {
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mCurrentLocation != null) {
                log.v("getLastLocation %s", date_fmt.format(mCurrentLocation.getTime()));
            }
        }
        catch(SecurityException e) {
            log.e("getLastLocation() failed.");
            return;
        }
        catch(Throwable e) {
            e.printStackTrace();
            log.e("getLastLocation() failed.");
        }

        // 位置情報の更新要求：間隔1時間、最短1秒、高精度
        try {                                                 // EXCEPTION - java.lang.SecurityException
            LocationRequest request = new LocationRequest();
            // 3600000 ms is 1 hour. The fastest interval of 1000 ms lets updates arrive as often
            // as once a second when other requests deliver them.
            request.setInterval(3600000L);
            request.setFastestInterval(1000);
            request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            PendingResult<com.google.android.gms.common.api.Status> result = LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, request, google_location_listener);
            result.setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>() {
                @Override
                public void onResult(com.google.android.gms.common.api.Status status) {
                    if (status.isSuccess() == false) {
                        log.d("Google location update started.");
                        String msg = String.format("Playサービスの位置情報を利用できません。エラー %1$d %2$s", status.getStatusCode(), status.getStatusMessage());
                        sayBackgroundBootError(msg);

                        // Both flags are reset on failure, so a later startGoogleLocation call can
                        // try again.
                        mIsLocationListenerRegistered = false;
                        mIsTracking = false;
                    }
                    else {
                        mIsLocationListenerRegistered = true;
                    }
                }
            });
        }
        catch(SecurityException e) {
            e.printStackTrace();
            log.e("requestLocationUpdates() failed.");
        }
        catch(Throwable e) {
            e.printStackTrace();
            log.e("requestLocationUpdates() failed.");
        }
    }

    /**
     * Google位置情報の取得を終了する
     */
    private void endGoogleLocation() {
        // Tracking is marked off and the extra callback is detached even when the client is
        // disconnected and no removal is sent.
        mIsTracking = false;

        // solvolor モジュールの座標取得オブジェクトに、追加 extra の座標通知先の登録解除
        ((SolvolorMeta1)solvolor.getMeta()).location_checker.setExtraLocationCallback(null);

        try {
            if (mGoogleApiClient.isConnected() == false) {
                log.d("tracking_end: api not connected.");
                return;
            }
            if (mIsLocationListenerRegistered == false) {
                return;
            }
            // This is cleared before the asynchronous removal result arrives. A failed removal is
            // only logged.
            mIsLocationListenerRegistered = false;

            PendingResult<com.google.android.gms.common.api.Status> result = LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, google_location_listener);
            result.setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>() {
                @Override
                public void onResult(com.google.android.gms.common.api.Status status) {
                    if (status.isSuccess() == false) {
                        log.e("removeLocationUpdates() failed. (%d)%s", status.getStatusCode(), status.getStatusMessage());
                    }
                }
            });
        }
        catch(Throwable e) {
            e.printStackTrace();
            log.e("removeLocationUpdates() failed.");
        }
    }

    static final SimpleDateFormat date_fmt = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());

    /**
     * Weak, so this static field does not keep a finished activity alive.
     */
    static WeakReference<ActCustomSchema> refActivity;

    private void saveNewScreenTimeShift(int mode, String station, String aor, long target_time,boolean f_force_seek, String share_url) {
        try {
            JSONObject new_screen = new JSONObject();
            // Type 1 is read back by restoreNewScreen as a time-shift detail, type 2 as a live
            // detail, and type 3 as topics.
            new_screen.put("type", 1);
            new_screen.put("mode", mode);
            new_screen.put("station", station);
            // aor is omitted when null, and restore reads the missing key back as null.
            if(aor!=null) new_screen.put("aor", aor);
            new_screen.put("target_time", target_time);
            new_screen.put("force_seek", f_force_seek);
            // share_url is omitted when null, and restore reads the missing key back as null.
            if(share_url!=null) new_screen.put("share_url", share_url);
            screen_restore_info = new_screen;
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    private void saveNewScreenLive(int mode, String station, String aor) {
        try {
            JSONObject new_screen = new JSONObject();
            new_screen.put("type", 2);
            new_screen.put("mode", mode);
            new_screen.put("station", station);
            if(aor!=null) new_screen.put("aor", aor);
            screen_restore_info = new_screen;
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 画面復帰時に一回だけ開く画面の情報
     */
    static JSONObject screen_restore_info;
    /**
     * This is static so it can be called without an activity. Navigation is posted to the main
     * thread.
     */
    public static void setNewScreen(SolvolorPlaySpec new_spec) {
        // 画面復帰時に保持するJSONデータ
        // 1. ライブ or タイムシフトDetailページ
        // 2. 表示モード
        // 3. 表示局(station_id)
        // 4. エリア/リージョン
        if(new_spec.isTimeShift()) {
            try {
                JSONObject new_screen = new JSONObject();
                new_screen.put("type", 1);
                new_screen.put("mode", 3);
                new_screen.put("station", new_spec.station.id);
                new_screen.put("aor", new_spec.area_or_region_id);
                new_screen.put("target_time",new_spec.seek_time);
                // Restores from a play spec never force a seek.
                new_screen.put("force_seek", false);
                screen_restore_info = new_screen;
            } catch(Throwable e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject new_screen = new JSONObject();
                new_screen.put("type", 2);
                new_screen.put("mode", 9);
                new_screen.put("station",new_spec.station.id);
                new_screen.put("aor", new_spec.area_or_region_id);
                screen_restore_info = new_screen;
            } catch(Throwable e) {
                e.printStackTrace();
            }
        }
        UIUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                ActCustomSchema act = refActivity == null ? null : refActivity.get();
                // The weak reference may be cleared, or the activity paused. Then nothing is
                // dispatched now, and the saved info waits for the next restoreNewScreen.
                if (act == null || !act.is_resumed) return;

                act.page_dispatch("setNewScreen");
            }
        });
    }

    /**
     * 保存済みの画面情報があればその画面を開く
     */
    boolean restoreNewScreen() {

        // Missing keys read as 0 through optInt, so absent data matches no type. An unknown type
        // leaves screen_restore_info set and returns false.
        if(screen_restore_info!=null) {
            int type = screen_restore_info.optInt("type");
            if(type==1) {
                openTimeShiftDetail(
                        screen_restore_info.optInt("mode"),
                        screen_restore_info.isNull("station") ? null : screen_restore_info.optString("station"),
                        screen_restore_info.isNull("aor") ? null : screen_restore_info.optString("aor"),
                        screen_restore_info.optLong("target_time"),
                        screen_restore_info.optBoolean("force_seek"),
                        screen_restore_info.isNull("share_url") ? null : screen_restore_info.optString("share_url")
                );
                // Cleared after opening, so the saved screen opens only once.
                screen_restore_info = null;
                return true;
            } else if(type==2) {
                openLiveDetail(
                        screen_restore_info.optInt("mode"),
                        screen_restore_info.isNull("station") ? null : screen_restore_info.optString("station"),
                        screen_restore_info.isNull("aor") ? null : screen_restore_info.optString("aor"),
                        false
                );
                screen_restore_info = null;
                return true;
            } else if(type==3) {
                openTopics();
                screen_restore_info = null;
                return true;
            }
        }

        return false;
    }

    private void playLiveDetail(String station_id, String aor, SolvolorProgram.Item p_item, boolean is_solvolor, boolean local_station) {
        if(is_solvolor) {
            // A solvolor station starts without an explicit stop reason. A local station passes
            // UserControl. When neither flag is set, nothing plays and nothing is saved. p_item
            // must not be null.
            solvolor.play_start(aor, solvolor.findStationFromID(station_id),p_item.title,p_item.time_start,p_item.time_end,0L,0);
            // commit writes the header state synchronously before returning.
            solvolor.pref().edit().putInt("header_thumb_mode", 1).putString("header_last_live_station_id", station_id).putString("header_last_live_area_id", aor).commit();
        } else if(local_station) {
            solvolor.play_start(aor, solvolor.findStationFromID(station_id),p_item.title,p_item.time_start,p_item.time_end,0L,0, PlayStopReason.UserControl, "");
            solvolor.pref().edit().putInt("header_thumb_mode", 1).putString("header_last_live_station_id", station_id).putString("header_last_live_area_id", aor).commit();
        }
    }
}
