/*
 * Hosts the app's single fragment container and acts as the view for the main, session-exchange,
 * session, local-station and billing presenters. onCreate builds the fragment controller, the
 * manager, the environment helper, the program loaders and the location client, subscribes to bus
 * events, and queues the launch URI. Each resume runs page_dispatch. Until the area check has
 * passed, it posts proc_openAreaCheck; after that, it drains the queued URIs through dispatch_url
 * and opens a restored or initial screen. proc_openAreaCheck and updateBackgroundAreaAuth form a
 * polling loop on the main handler that ends on success, failure or leaving the activity. Login,
 * logout, billing and user-info callbacks update the login state, and most of them end by
 * re-posting that loop.
 */
package jp.solvolor.player;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.HasSupportFragmentInjector;
import io.reactivex.disposables.CompositeDisposable;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;
import javax.inject.Inject;
import jp.solvolor.LibBase.AuthManager;
import jp.solvolor.LibClient.ImageDownloader;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibUtil.HelperEnvUI;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.contract.ExchangeSolvolorSessionContract;
import jp.solvolor.contract.InAppBillingContract;
import jp.solvolor.contract.LocalStationContract;
import jp.solvolor.contract.MainContract;
import jp.solvolor.contract.SessionContract;
import jp.solvolor.player.common.LocationChecker;
import jp.solvolor.player.common.SolvolorMeta1;
import jp.solvolor.player.expansion.Handlers.ObjectCallHandler;
import jp.solvolor.player.loader.LiveProgramTracker;
import jp.solvolor.player.loader.ProgramListLoader;
import jp.solvolor.presenter.ExchangeSolvolorSessionPresenter;
import jp.solvolor.presenter.InAppBillingLoginPresenter;
import jp.solvolor.presenter.LocalStationPresenter;
import jp.solvolor.presenter.MainPresenter;
import jp.solvolor.presenter.SessionActPresenter;
import jp.solvolor.soundud.SoundUDManager;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import net.openid.appauth.AuthorizationRequest;
import org.json.JSONObject;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import com.android.alog.AlogLib;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.analytics.FirebaseAnalytics;
import dagger.android.AndroidInjection;
import dagger.android.AndroidInjector;
import io.karte.android.KarteApp;
import io.karte.android.tracking.Tracker;
import io.reactivex.disposables.Disposable;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import jp.co.evvetro.ppsdk.core.PPSDKManager;
import jp.solvolor.LibUtil.TextUtil;
import jp.solvolor.LibBase.AreaAuthError;
import jp.solvolor.LibBase.AreaAuthResult;
import jp.solvolor.LibBase.AreaAuthState;
import jp.solvolor.LibBase.LoginAPIResponse;
import jp.solvolor.LibBase.OIDCToken;
import jp.solvolor.LibBase.PlayStopReason;
import jp.solvolor.LibBase.SolvolorArea;
import jp.solvolor.LibBase.SolvolorMeta;
import jp.solvolor.LibBase.SolvolorPlaySpec;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibClient.AsyncTaskCompat;
import jp.solvolor.LibClient.AudienceOne;
import jp.solvolor.LibClient.DataUtil;
import jp.solvolor.LibClient.FirebaseEventManager;
import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibClient.LoginState;
import jp.solvolor.LibClient.PlayStatusReceiver;
import jp.solvolor.LibClient.PreferencesUtils;
import jp.solvolor.LibClient.SolvolorHowto;
import jp.solvolor.LibClient.SolvolorPref;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.LibService.Event.AreafreeStateChangedEvent;
import jp.solvolor.LibService.Event.LoginAccountOnServiceEvent;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.LibUtil.ConfigurationFileSP;
import jp.solvolor.LibUtil.UIUtil;
import jp.solvolor.player.common.LocationLike;
import jp.solvolor.player.expansion.MaximizePlayerDialog;
import jp.solvolor.player.helper.ShareType;
import jp.solvolor.player.helper.V6StationLogoLoader;
import jp.solvolor.player.loader.CurrentProgramInfo;
import jp.solvolor.player.loader.LoadCallback;
import jp.solvolor.player.loader.LoadResult;
import jp.solvolor.player.model.LastAreaDTO;
import jp.solvolor.player.model.LastChannelDTO;
import jp.solvolor.player.model.event.AbEndPlayServiceEvent;
import jp.solvolor.player.model.event.AppBillingEvent;
import jp.solvolor.player.model.event.BottomSheetAddPaymentEvent;
import jp.solvolor.player.model.event.BottomSheetLoginEvent;
import jp.solvolor.player.model.event.DispatchUrlLiveEvent;
import jp.solvolor.player.model.event.FetchUserInfoFailedErrorEvent;
import jp.solvolor.player.model.event.FetchUserInfoFailedForbiddenEvent;
import jp.solvolor.player.model.event.MediaUriEvent;
import jp.solvolor.player.model.event.OpenBrowserEvent;
import jp.solvolor.player.model.event.RefreshTokenInvalidEvent;
import jp.solvolor.player.model.event.RestartAreaCheckEvent;
import jp.solvolor.player.model.event.SendPlaybackEvent;
import jp.solvolor.player.model.event.StationSelectEvent;
import jp.solvolor.player.model.iap.ProductsId;
import jp.solvolor.player.model.station.LocalStation;
import jp.solvolor.player.model.station.LocalStations;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.service.PlayService;
import jp.solvolor.player.util.MyListUtils;
import jp.solvolor.player.util.NotificationUtils;
import jp.solvolor.player.view.BlurHelper;
import jp.solvolor.player.view.MainDirectionalMenu;
import jp.solvolor.singleton.InAppBillingManager;
import jp.solvolor.singleton.StationsByArea;
import jp.solvolor.soundud.SoundUDReceivedData;
import jp.solvolor.soundud.model.event.SUDContentReceived;
import app.valnerio.core.BbManager;
import jp.valnerio.manager.notification.BbNotificationManager;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.browser.BrowserDescriptor;
import net.openid.appauth.browser.BrowserSelector;
import net.openid.appauth.internal.Logger;
import okhttp3.ResponseBody;
import org.json.JSONException;

/**
 * Main activity. It is the view for the main, session exchange, local station and in-app billing
 * presenters, and it provides the fragment injector. The path patterns below are matched against
 * incoming URIs.
 *
 * Activity that serves as the view for the main, session-exchange, local-station and billing
 * contracts. It runs the area check, login and user-info callbacks.
 *
 * Activity that handles custom-scheme entry. It wires RxBus events to dialogs, login, billing and
 * analytics for as long as it exists.
 *
 * Entry activity for custom-scheme launches. It drives the permission flow for location and
 * Bluetooth, in-app billing, OIDC sign-in, and the media browser connection.
 *
 * Activity that receives session exchange, login, logout, billing and local station callbacks;
 * most success and failure paths end by posting proc_openAreaCheck so the area check runs on the
 * updated login state.
 *
 * カスタムスキーマ受付用ActivityBase
 *
 * Activity that routes incoming requests to the live, area-free, time-free and program detail
 * screens, and sends launch, login, playback and tutorial events to AppsFlyer.
 *
 * Activity that receives dispatched URLs and routes them to live or time-shift playback and to the
 * home, search, my page, favorites and area screens. Most screen openers wait for the root
 * fragment before touching the fragment stack.
 */
@SuppressWarnings("WeakerAccess")
public class ActCustomSchema extends BaseActivity
        implements
            HasSupportFragmentInjector,
            MainContract.MainView,
            ExchangeSolvolorSessionContract.SessionExchangeView,
            SessionContract.ActCustomSchemaSessionCallback,
            LocalStationContract.LocalStationView,
            InAppBillingContract.InAppBillingView {

    /**
     * Receives the outcome of the microphone permission request. onRequestPermissionsResult calls
     * onGranted or onIgnore on the listener stored by getPermissionResult, checking only the first
     * grant result.
     */
    public interface PermissionListener {
        void onGranted();

        void onIgnore();
    }

    /**
     * initialize_or_restore compares the intent action with this same literal. On a match it sets
     * background_start and, when the intent carries no data, queues the play_last URI so playback
     * restarts.
     */
    static final String ACTION_BACKGROUND_START = "jp.solvolor.player.ACTION_BACKGROUND_START";

    /**
     * extractState reads the serialized authorization request from a Bundle under this same key
     * name.
     */
    static final String KEY_AUTH_REQUEST = "authRequest";

    /**
     * onPause refreshes terminal_terms_update_days from the preferences file named by
     * KEY_PREFS_TERMS_UPDATE_DAYS, under this key, with an empty default.
     */
    public static final String KEY_TERMS_UPDATE_DAYS = "KEY_TERMS_UPDATE_DAYS";
    public static final String KEY_PREFS_TERMS_UPDATE_DAYS = "KEY_PREFS_TERMS_UPDATE_DAYS";

    static final boolean debug = true;
    static final boolean DEBUG_LIFECYCLE = true;

    /**
     * These values index page_animation_list. createFragmentTransaction and page_pop apply custom
     * animations only for indexes 1 to 11, so PAGE_ANIMATION_NONE (0) commits with no animation at
     * all.
     */
    public static final int PAGE_ANIMATION_NONE = 0;
    public static final int PAGE_ANIMATION_FORWARD = 1;
    public static final int PAGE_ANIMATION_TOGGLE = 2;
    public static final int PAGE_ANIMATION_BOTTOM_TO_CENTER = 3;
    public static final int PAGE_ANIMATION_BOTTOM_TO_CENTER_REV = 4;
    public static final int PAGE_ANIMATION_BOTTOM_TO_CENTER_REV2 = 5;
    public static final int PAGE_ANIMATION_FADE = 6;
    public static final int PAGE_ANIMATION_WHITE_FADE = 7;
    public static final int PAGE_ANIMATION_DETAIL_ENTER = 8;
    public static final int PAGE_ANIMATION_DETAIL_EXIT = 9;
    public static final int PAGE_ANIMATION_TOP_TO_CENTER = 10;
    public static final int PAGE_ANIMATION_CENTER_TO_TOP = 11;

    /**
     * REQUEST_AUTH is shared by the login and registration browser intents and is checked first in
     * onActivityResult. The SNS codes 200 to 206 are matched by isLinkSNSRequestCode and are
     * carried by SNSProvider, so each code routes its result to linkSNSHandling.
     */
    static final int REQUEST_AUTH = 100;
    static final int REQUEST_SNS_LINK_EMAIL = 200;
    static final int REQUEST_SNS_LINK_FACEBOOK = 201;
    static final int REQUEST_SNS_LINK_TWITTER = 202;
    static final int REQUEST_SNS_LINK_LINE = 203;
    static final int REQUEST_SNS_LINK_YAHOO = 204;
    static final int REQUEST_SNS_LINK_GOOGLE = 205;
    static final int REQUEST_SNS_LINK_APPLE = 206;
    /**
     * onRequestPermissionsResult switches on these codes. REQUEST_RESOLUTION is handled in
     * onActivityResult instead. The background location and Bluetooth codes drive the steps that
     * follow the first location grant.
     */
    static final int REQUEST_CODE_PERMISSION = 1;
    static final int REQUEST_RESOLUTION = 3;
    static final int REQUEST_CODE_BACKGROUND_PERMISSION = 5;
    static final int REQUEST_CODE_BACKGROUND_BLUETOOTH = 6;

    /**
     * dispatch_url compares path segments with the same literals. The first segment must be
     * player_control, and the second one selects play, stop, next station or previous station.
     */
    static final String PATH_STATION_NEXT = "station_next";
    static final String PATH_STATION_PREV = "station_prev";
    static final String PATH_PLAY = "play";
    static final String PATH_STOP = "stop";
    static final String PATH_PLAYER_CONTROL = "player_control";

    public static final boolean no_browser = false;

    /**
     * Static, so it is shared across activity instances. Every use checks it for null first.
     *
     * Static, so it is shared by every instance. When it is null, a resumed dispatch_url_live
     * shows the campaign dialog and stops without opening a detail screen.
     *
     * This field is static and public, so it is shared by every instance and survives activity
     * recreation. It keeps the fragment reachable until it is reassigned.
     */
    public static V6MainMenuDirectionalFragment mainMenuDirectionalFragment = null;

    /**
     * Static, so the last caller of getPermissionResult wins across instances.
     * onRequestPermissionsResult calls it without a null check, so it must be set before the
     * microphone request is made.
     */
    private static PermissionListener micListener = null;

    /**
     * dispatch_url compares the whole URI string with this value. On a match it asks PlayService
     * to restart the last playback, and a background start with no data queues the same URI.
     */
    final static String uri_play_last = "solvolor://solvolor.jp/play_last";

    /**
     * These are the values of the type key in screen_restore_info, as read by restoreNewScreen: 1
     * opens a time-shift detail, 2 a live detail and 3 the topics screen.
     */
    static final String NS_TYPE = "type";
    static final int NS_TYPE_TIMESHIFT = 1;
    static final int NS_TYPE_LIVE = 2;
    static final int NS_TYPE_TOPICS = 3;

    /**
     * These are the key names of screen_restore_info records. saveNewScreenTimeShift,
     * saveNewScreenLive and setNewScreen write the same names as literal strings, and
     * restoreNewScreen reads them back.
     */
    static final String NS_STATION = "station";
    static final String NS_TARGET_TIME = "target_time";
    static final String NS_MODE = "mode";
    static final String NS_FORCE_SEEK = "force_seek";
    static final String NS_SHARE_URL = "share_url";
    static final String NS_AOR = "aor";

    /**
     * These are the same Bundle keys that onSaveInstanceState writes and initialize_or_restore
     * reads as literals, so renaming one side alone loses the value on recreation.
     */
    static final String STATE_PERMISSION_REQUESTING = "permission_requesting";
    static final String STATE_PLAY_SERVICE_ERROR = "play_service_error";
    static final String STATE_URI_LIST = "uri_list";
    static final String STATE_PLAY_SERVICE_LOCATION_OK = "play_service_location_ok";

    /**
     * Stack entry names are written by page_push as "previous=>pushed"; page_pop and
     * page_pop_to_main parse them with this pattern. An entry named "null" has no "=>", so it
     * never matches and both fragments stay unresolved.
     *
     * Back-stack names use the form left=>right. Used with matches(), the first group stops at the
     * first "=>" and the second group takes the rest. For example, "a=>b=>c" gives "a" and "b=>c".
     */
    static final Pattern reBackStackName = Pattern.compile( "(.+?)=>(.+?)" );

    // enter, exit, pop enter, pop exit for each PAGE_ANIMATION_* value
    static final int[][] page_animation_list = {
            { 0, 0, 0, 0 },	// PAGE_ANIMATION_NONE

            { R.anim.right_to_center, R.anim.center_to_left, R.anim.left_to_center, R.anim.center_to_right },	// PAGE_ANIMATION_FORWARD

            { R.anim.toggle_enter, R.anim.toggle_exit, R.anim.toggle_enter, R.anim.toggle_exit },	// PAGE_ANIMATION_TOGGLE
            { R.anim.bottom_to_center, R.anim.fadeout, R.anim.fadein, R.anim.center_to_bottom },		// PAGE_ANIMATION_BOTTOM_TO_CENTER
            { R.anim.fadein, R.anim.center_to_bottom, R.anim.top_to_center, R.anim.fadeout },		// PAGE_ANIMATION_BOTTOM_TO_CENTER_REV
            { R.anim.fadein, R.anim.center_to_bottom, R.anim.top_to_center, R.anim.center_to_bottom },// PAGE_ANIMATION_BOTTOM_TO_CENTER_REV2
            { R.anim.fadein, R.anim.fadeout, R.anim.fadein, R.anim.fadeout },	// PAGE_ANIMATION_FADE
            { R.anim.white_fadein, R.anim.white_fadeout, R.anim.white_fadein, R.anim.white_fadeout },	// PAGE_ANIMATION_WHITE_FADE
            { R.anim.detail_enter, R.anim.fadeout, R.anim.fadein, R.anim.detail_exit },				// PAGE_ANIMATION_DETAIL_ENTER
            { R.anim.fadein, R.anim.detail_exit, R.anim.white_fadein, R.anim.fadeout },		// PAGE_ANIMATION_DETAIL_EXIT
            { R.anim.top_to_center, R.anim.fadeout, R.anim.fadein, R.anim.center_to_top }, 			// PAGE_ANIMATION_TOP_TO_CENTER
            { R.anim.fadein, R.anim.center_to_top, R.anim.bottom_to_center, R.anim.center_to_top }, 	// PAGE_ANIMATION_CENTER_TO_TOP
    };

    /**
     * This pattern matches only "/share" or "/share/". The station and time come from the sid and
     * t query parameters, which dispatch_url reads once the host is in share_url_hosts.
     */
    static final Pattern reSharePath = Pattern.compile( "\\A/share/?\\z" );
    /**
     * The trailing ? makes only the last character optional, so /move_screen/topic and
     * /move_screen/topics both match; \A and \z require the whole path to match.
     *
     * The \A and \z anchors make each pattern match the whole path only, so extra segments never
     * match. A trailing ? makes only the last letter optional. For example, this pattern accepts
     * both "/move_screen/topics" and "/move_screen/topic".
     */
    static final Pattern reMoveTopicsPath = Pattern.compile( "\\A/move_screen/topics?\\z" );
    /**
     * dispatch_url tries each move_screen pattern in this order against the path of a URI whose
     * host is in share_url_hosts. The first match opens its screen if the activity is resumed and
     * returns false otherwise, while a peek returns true.
     */
    static final Pattern reMoveYouPath = Pattern.compile( "\\A/move_screen/you?\\z" );
    static final Pattern reMovePopularProgramPath = Pattern.compile( "\\A/move_screen/popular_program?\\z" );
    static final Pattern reMoveSearchPath = Pattern.compile( "\\A/move_screen/search?\\z" );
    static final Pattern reMoveHistoryProgramPath = Pattern.compile( "\\A/move_screen/history_program?\\z" );
    static final Pattern reMoveAreaSelectPath = Pattern.compile( "\\A/move_screen/area_select?\\z" );
    static final Pattern reMoveMyListProgramPath = Pattern.compile( "\\A/move_screen/mylist_program?\\z" );
    static final Pattern reMoveMyListMusicPath = Pattern.compile( "\\A/move_screen/mylist_music?\\z" );
    static final Pattern reUpdatedPasswordPath = Pattern.compile( "\\A/password_updated?\\z" );
    static final Pattern reUpdatedUserinfoPath = Pattern.compile( "\\A/userinfo_updated?\\z" );

    /**
     * On a share host, a matching path is treated as the OIDC redirect and passed to
     * handleAuthorization, which exchanges the code through authorizationCallback.
     */
    static final Pattern reOidcCallback = Pattern.compile( "\\A/oidc_login/callback?\\z" );
    /**
     * This pattern accepts a single path segment of word characters or hyphens. For example,
     * "/ABC-1" gives station "ABC-1", while "/ABC/1" does not match and leaves the station null.
     */
    static final Pattern reLivePath1 = Pattern.compile( "\\A/([\\w\\-]+)\\z" );
    static final Pattern reLiveFragment = Pattern.compile( "\\A([\\w\\-]+)\\z" );
	
	/**
	 * dispatch_url compares these hosts case-insensitively with the URI host before it tries the
	 * share, move_screen, update and OIDC path patterns.
	 */
	final static String share_url_hosts[] = {
		"solvolor.jp",
			"rastg.net","alliance.rastg.net", "dev.rastg.net", "ts.rastg.net", "rastg.smartstream.ne.jp"
	};

    /**
     * getCommentTarget, setCommentTarget, startCommentTargetAuth and isStartCommentTargetAuth use
     * the same key names as literals, so these constants and those literals must change together.
     */
    private static final String PREF_KEY_POST_TARGET = "CellProgramActionPostTarget";
    private static final String PREF_KEY_POST_TARGET_AUTH_TYPE = "COMMENT_TARGET_AUTH_TYPE";

    // 現在 onResume に居るか
    static final LogCategory log = new LogCategory( "RkAct" );

    /**
     * This is the same container ID that page_get, page_replace, page_push and getContainerId use
     * directly.
     */
    static final int main_container = R.id.fragment_container;

    /**
     * dispatch_url_live_random uses this to pick a station index in the range 0 to size minus 1
     * from the local area's list.
     */
    static final Random random = new Random();
    /**
     * Formats times such as 13:05:09.042 for the location log.
     *
     * SimpleDateFormat keeps mutable state during format and parse. This single shared instance
     * must only be used from one thread at a time. Output looks like "13:05:09.042".
     */
    static final SimpleDateFormat date_fmt = new SimpleDateFormat( "HH:mm:ss.SSS", Locale.getDefault() );
    /**
     * Static, so it is shared across instances. onCreateAfterSuper rebinds it to the new
     * env.handler, onResumeAfterSuper starts it, onPauseBeforeSuper stops it and
     * onDestroyAfterSuper disposes it.
     */
    static final ImageDownloader image_downloader = new ImageDownloader();

    /**
     * Loaded lazily, once per instance, by initialize_or_restore or page_dispatch, and only after
     * the manager is initialized and has no area auth error. The trailing 1 or 2 argument selects
     * which logo set is loaded.
     */
    public HashMap<String, Bitmap> station_logo_1;
    public HashMap<String, Bitmap> station_logo_2;

    /**
     * Fallback program images, loaded together with the logos. getProgramFallbackDrawable wraps
     * them and onDestroyAfterSuper recycles them, so drawables made from them must not be drawn
     * after destroy.
     */
    Bitmap program_fallback_live;
    Bitmap program_fallback_timefree;

    /**
     * Weak, so this static field does not keep a finished activity alive.
     *
     * A weak reference lets static code reach the current activity without keeping a destroyed one
     * alive. get() may return null, so callers must check for it.
     */
    static WeakReference<ActCustomSchema> refActivity = null;

    // 共通ユーティリティ
    public SolvolorManager solvolor;
    /**
     * Created in onCreateAfterSuper and set to null by onDestroyAfterSuper. The town-info settings
     * and the advertising-ID task read it after creation.
     */
    public SoundUDManager soundudManager;
    public FragmentManager mFragmentManager;
    /**
     * Queues program-list requests by station and target time. Both time-shift openers and
     * playTimeShift use it, and it is disposed and set to null on destroy.
     */
    public ProgramListLoader program_list_loader;
    /**
     * Polls the current-program list while isAppActive reports resumed. Its first result seeds the
     * mini player's live program map, which live detail screens look stations up in.
     */
    public LiveProgramTracker program_now_tracker;

    /**
     * Saved with the instance state under "uri_list".
     */
    // Google Play Servicesを使うためのクライアント
    // アプリ内で開くURLの待ち行列
    ArrayList<Uri> uri_list;

    /**
     * stationNew, aorNew and modeNew together describe a live detail waiting to open.
     * onPrepareDataComplete acts only when all three are set and modeNew is not -1.
     * dispatch_url_live sets modeNew to 9 for an area and 11 otherwise.
     */
    String stationNew;
    long targetNew;
    int modeNew = -1;
    /**
     * These are time-free targets waiting for the mini player. onTimeFreeDetailHandler fills them
     * from the player whenever either one is null or empty.
     */
    String aorTFNew = "";
    String stationTFNew = "";

    /**
     * A non-null shareUrlNew makes the next openLiveTop skip replacing the main menu fragment, and
     * openLiveTop then clears it.
     */
    String aorNew;
    String shareUrlNew;
    /**
     * Holds the message from the last Play services connection failure. It is saved with the
     * instance state and restored with it.
     */
    String play_service_error;

    /**
     * terminal_terms_update_days is refreshed from preferences on every pause.
     */
    public String terminal_terms_update_days;
    public String server_terms_update_days;

    /**
     * Created in onCreateAfterSuper, after super.onCreate, so nothing in onCreate may touch env
     * before then. progress is built from env.context at the end of onCreate for this reason.
     */
    public HelperEnvUI env;
    /**
     * Set just before super.onCreate and cleared first in onDestroy. proc_openAreaCheck,
     * page_dispatch and the advertising-ID task check it, so work posted earlier stops after
     * destroy.
     */
    public boolean is_created = false;
    // radiko処理クラス
    public boolean is_resumed = false;
    public boolean is_play_share_dlg = false;
    /**
     * True while a REQUEST_CODE_PERMISSION request is outstanding, so checkAppPermission does not
     * start a second one. It is cleared by the result and kept across recreation.
     */
    boolean state_permission_requesting = false;

    // READ_EXTERNAL_STORAGE is requested only in developer builds
    static final String[] permission_list = SolvolorMeta1.DEVELOPER_MODE
            ? new String[]{
                    "android.permission.INTERNET",
                    "android.permission.ACCESS_NETWORK_STATE",
                    "android.permission.WAKE_LOCK",
                    "android.permission.BROADCAST_STICKY",
                    "android.permission.RECEIVE_BOOT_COMPLETED",
                    "android.permission.VIBRATE",
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.READ_EXTERNAL_STORAGE"
            }
            : new String[]{
                    "android.permission.INTERNET",
                    "android.permission.ACCESS_NETWORK_STATE",
                    "android.permission.WAKE_LOCK",
                    "android.permission.BROADCAST_STICKY",
                    "android.permission.RECEIVE_BOOT_COMPLETED",
                    "android.permission.VIBRATE",
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION"
            };

    // play service
    boolean play_service_location_ok;
    /**
     * Makes updateBackgroundAreaAuth test the location provider only once per activity instance.
     * Only that method sets it, and nothing here resets it.
     */
    boolean provider_checked;

    /**
     * Starts true, so the first proc_openAreaCheck that finds a stored session exchanges it
     * exactly once. onLoginWithReceiptSuccess sets it again for a trial purchase, and the
     * billing-complete step reads it to choose between the area check and a user-info fetch.
     */
    private boolean isRequiredExchangeSolvolorSession = true;

    /**
     * These values match the header_thumb_mode preference: playLiveDetail writes 1, playTimeShift
     * writes 2, and dispatch_url compares against the literals when it replays the last channel.
     */
    final int THUMB_NONE = 0;
    final int THUMB_LIVE = 1;
    final int THUMB_TS = 2;

    /**
     * Set by an anonymous logout. It is passed to prepareBackend and suppresses the next
     * app_launch event in openLiveTop, which clears it.
     */
    public boolean isReboot = false;

    /**
     * page_dispatch opens a time-shift detail from these two fields once the area check screen is
     * full screen and both are set, and then it clears them.
     */
    public String oneLinkStationID = null;
    public long oneLinkTargetTime = 0L;

    /**
     * Filled by prepareData with the saved login account's subject, or with the install ID when no
     * account is saved. The presenter's prepareData receives it.
     */
    String userKey = "";

    @Inject
    public MainPresenter presenter;
    @Inject
    public ExchangeSolvolorSessionPresenter exchangeSolvolorSessionPresenter;
    /**
     * Returned by supportFragmentInjector, so fragments attached to this activity are injected
     * through it.
     */
    @Inject
    public DispatchingAndroidInjector<Fragment> dispatchingAndroidInjector;
    @Inject
    public SessionActPresenter sessionActPresenter;
    @Inject
    public LocalStationPresenter localStationPresenter;
    @Inject
    public InAppBillingLoginPresenter inAppBillingLoginPresenter;

    /**
     * Connects to PlayService's media session. onStart connects it when it is not yet connected,
     * and onStop and onDestroy disconnect it.
     */
    private MediaBrowserCompat mMediaBrowser;

    // サービス接続
    private MediaBrowserCompat.ConnectionCallback connectionCallbacks = new MediaBrowserCompat.ConnectionCallback() {
        // Builds a controller from the session token and installs it for the activity, then
        // registers controllerCallback on it. onStop unregisters that callback before
        // disconnecting.
        @Override
        public void onConnected() {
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
    /**
     * Holds every RxBus subscription made in onCreate. onDestroy clears it, so the handlers stop
     * once the activity is gone.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Created first in onCreate, before injection and before super.onCreate, because restored
     * fragments and callbacks query its full-screen, root and current fragments.
     */
    private FragmentController fragmentController;

    /**
     * page_pop_to_main sets this to the fragment whose entry it popped. isBackStacking returns
     * true once for that same fragment and then clears it.
     */
    private SolvolorFragmentBase endStackFragment = null;
    /**
     * A shared progress dialog for the user-info, billing, restore and SNS flows. Each callback
     * dismisses it on every outcome it handles.
     */
    private ProgressDialog progress;
    /**
     * Set only by extractState, which runs on API 19 and below. extractResponseData builds the
     * authorization response from it and compares its state.
     */
    private AuthorizationRequest mAuthRequest;


    // FusedLocationProviderApiのリスナ登録が成功したか
    GoogleApiClient mGoogleApiClient;

    // カレントロケーション
    Location mCurrentLocation;
    /**
     * Becomes true when startGoogleLocation asks for updates. While mIsLocationListenerRegistered
     * is still false, updateBackgroundAreaAuth waits in 166 ms steps for the result callback.
     */
    boolean mIsTracking = false;
    // Google位置情報の取得要求をしたか
    boolean mIsLocationListenerRegistered = false;
    /* --------------------- 利用規約テキスト ----------------------------- */
    public String legal_info;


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
     * Called with the SDK start result code and message. It logs both and sets the geo service
     * flag whatever the code is, and returning null satisfies Function2's Unit return type.
     */
    private Function2<String, String, Unit> ppSdkManagerListener = ((code, message) -> {
        Log.d("PPSDK機能" ,"PPSDKサービス起動結果 code:" + code + ", message:" + message);
        PPSDKManager.sharedManager(ActCustomSchema.this).setGeoServiceFlag(true);
        return null;
    });

    /**
     * Static, so it is shared across activity instances and outlives this one; opening the area
     * check clears it.
     *
     * 画面復帰時に一回だけ開く画面の情報
     *
     * This field is static, so it outlives the activity instance that wrote it. A recreated
     * activity sees the same object.
     */
    static JSONObject screen_restore_info;
    /**
     * Used as the callback when user info is re-fetched before billing starts for a logged-in
     * user.
     */
    // 課金プロセス系

    final AuthManager.FetchUserInfoCallback startBillingFetchUserInfoCallback = new AuthManager.FetchUserInfoCallback() {
        // If the server's area-free flag differs from the stored one, the new account is stored
        // and the user is told, and billing does not start. Otherwise the login data is refreshed
        // and billing starts, after re-authorization when the token had expired.
        @Override
        public void onComplete(LoginAPIResponse response, Boolean isTokenExpired) {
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
            // The checks run in order. Any exception is treated as an invalid refresh token. A 403
            // or another non-200 status posts its failure event. A null response without an
            // exception, or a 200 status, still goes on to startBilling.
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
    /**
     * Used only when the token expired during the pre-billing user-info fetch. Success goes
     * straight to startBilling, and failure only closes the progress dialog.
     */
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

    /**
     * Receives the result of exchanging the OIDC authorization code. onActivityResult and
     * handleAuthorization both start that exchange.
     */
    final AuthManager.AuthorizationCallback authorizationCallback =
            new AuthManager.AuthorizationCallback() {
                // Clears registration_complete_shown so that onPrepareDataComplete shows the
                // registration dialog later. It then runs the double-billing warning and the
                // area-free disclaimer before storing the account and restarting the area check.
                @Override
                public void onRegistrationComplete(LoginAPIResponse loginResponse) {
                    // The first commit() writes only registration_complete_shown. The removals and
                    // the user key are written by the second commit() on the same editor.
                    final SharedPreferences.Editor editor = solvolor.pref().edit();
                    editor.putBoolean("registration_complete_shown", false).commit();
                    editor.remove("areafree_disclaimer_shown").remove("suppress_login_ok_warning");
                    editor.putString("last_login_account_user_key", loginResponse.sub);
                    editor.commit();

                    String oldPayment = solvolor.getLoginState().account_data.paymentMethod;
                    String newPayment = loginResponse.paymentMethod;

                    // The account is stored only after both warning dialogs have finished, so the
                    // payment method read just above still belongs to the account from before the
                    // login.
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
                    page_get().env.act.trackLogin(
                            solvolor.getAreaAuthResult().getInstallID(),
                            (loginResponse.areafree || loginResponse.timefreeplus) ? "1" : "0");
                    // This key is read from the config file, not from solvolor.pref(). A null
                    // value, as on the first login, takes the same-user branch below.
                    String lastLogin = null;
                    try {
                        lastLogin = SolvolorPref.getConfig(env.context).getString("last_login_account_user_key", null);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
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
                                    // The previous user's local my-list and favorite data are
                                    // deleted before the new user key is saved, so they are never
                                    // linked to the new account.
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
                                            // solvolor may have been released by
                                            // onDestroyAfterSuper while the dialogs were open, so
                                            // it is rebuilt before the account is stored.
                                            if (solvolor == null) {
                                                initSolvolorManager();
                                            }
                                            solvolor.setLoginAccount(loginResponse);
                                            page_get().env.restartAreaCheck();
                                        });
                                    });
                                }).create());
                    } else {
                        // For the same user only the area-free disclaimer flag is cleared, and
                        // suppress_login_ok_warning is kept.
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

                    // The identify and login_success events are sent at once for every completed
                    // login, before the user answers any dialog above.
                    String userId = loginResponse.getSubHash();
                    String isMember = loginResponse.areafree ? "premium" : "free";

                    KarteManager.getInstance().sendIdentifyEvent(
                            userId == null ? "" : userId,
                            isMember);

                    KarteManager.getInstance().sendCustomEvent("login_success");

                }

                @Override
                public void onError(AuthorizationException error) {
                    Log.d("ActCustomSchema", "OIDC login error.");
                    // The error may arrive off the main thread, so the dialog is built and shown
                    // on the UI thread.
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


    /**
     * True when the app was launched with ACTION_BACKGROUND_START. It keeps onResumeAfterSuper
     * from showing the last error report, and it is cleared when a background boot starts or is
     * cancelled.
     */
    boolean background_start = false;

    /**
     * Counts nested page_dispatch calls. It is raised on entry and lowered in finally, so every
     * early return leaves it balanced.
     */
    int page_dispatch_busy = 0;

    /**
     * onPrepareDataComplete posts this with a one-second delay. Keeping it in a field means the
     * same Runnable instance is posted each time.
     */
    final Runnable showRegistCompDialog = () -> {
        showRegistrationCompleteDialog();
    };
    /**
     * onPrepareDataComplete sets this when a URL-scheme live detail is pending.
     * openLiveDetailFromUrlSchema consumes it once, and an anonymous logout clears it.
     */
    boolean isWaitOpenLiveDetail = false;

    boolean busy_openAreaCheck = false;

    /**
     * Posted to env.handler by permission, login, billing and exchange callbacks, and re-posted by
     * updateBackgroundAreaAuth while it polls. Each run re-checks lifecycle, permissions and
     * session state first, so a stale post just returns.
     */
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
            // On Android 12 and up, the check waits until the Bluetooth reason screen has been
            // shown or BLUETOOTH_SCAN is granted. The Bluetooth permission result posts this
            // runnable again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (!showedDialog &&
                        ContextCompat.checkSelfPermission(ActCustomSchema.this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_DENIED) {
                    return;
                }
            }

            // SolvolorSessionがあればExchangeSolvolorSessionを実施する
            boolean existsSolvolorSession = !(TextUtils.isEmpty(solvolor.getLoginState().getSolvolorSession()) && TextUtils.isEmpty(solvolor.getLoginState().getSolvolorSessionIap()));
            if (isRequiredExchangeSolvolorSession && existsSolvolorSession) {
                // 一回しか通らないよう isRequiredExchangeSolvolorSession でガード付与
                isRequiredExchangeSolvolorSession = false;
                // The exchange callbacks post this runnable again, so the check continues once the
                // exchange has finished, whether it succeeded or failed.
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
                return;
            }

            // エリアチェック取得結果取得
            AreaAuthResult area_auth_result = solvolor.getAreaAuthResult();

            // In the foreground an unfinished area check shows its error and moves to the area
            // check screen. In the background the silent boot below runs instead and reports
            // errors through speech.
            if (is_resumed) {

                // これまでにやっていた画面遷移の結果をフラグメントマネージャに反映させる
                try {
                    getSupportFragmentManager().executePendingTransactions();
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // 画面遷移結果の内容をダンプ
                page_dump();

                // 前面遷移済みなら、エリア認証エラーを表示する
                AreaAuthError e_reason = area_auth_result.getErrorReason();
                // The text comes from the error reason's string ID, and an empty text means no
                // toast is shown.
                String msg = getMeta().getText(e_reason.getStringId(env.context));

                // エラーメッセージがあれば表示
                if (msg.length() > 0) {
                    env.show_toast(true, msg);
                }

                // バックグランドエリア認証をキャンセル
                cancelBackgroundBoot();

                // 既にエラーページを表示していたら何もしない
                if (!(fragmentController.fullScreenFragment() instanceof V6FragmentAreaCheck)) {
                    // The stack is cleared and the area check screen opened only when it is not
                    // already full screen, so repeated posts do not stack copies of it.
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
                    // An area check that needs the foreground ends the background boot here, and
                    // the next resume handles it.
                    log.d("proc_openAreaCheck: isAreaCheckActivityRequired() is true.");
                    cancelBackgroundBoot();
                    return;
                }

                // ラジオ再生可能エリアを取得済みならバックグラウンドエリア認証を終える
                if (area_auth_result.getLocalArea() != null) {
                    // A known local area means the check already succeeded. A running background
                    // boot ends at this point and the page is dispatched, and otherwise nothing
                    // more is needed.
                    log.d("proc_openAreaCheck: getLocalArea() is not null.");
                    if (bBackgroundBootRunning) {
                        cancelBackgroundBoot();
                        page_dispatch("background boot completed");
                    }
                    return;
                }

                // 読み上げの初期化中なら0.1秒後に再チェックする
                if (solvolor.getBackground().getSpeechStatus() == 1) {
                    // A speech status of 1 is re-checked every 100 ms. sayBackgroundBootError
                    // queues its messages on the same background object, so speech must be ready
                    // before the boot starts.
                    log.d("updateBackgroundAreaAuth: tts initializing...");
                    env.handler.postDelayed(proc_openAreaCheck, 100);
                    return;
                }

                // バックグランドエリア認証を開始
                if (!bBackgroundBootRunning) {

                    // The boot starts once: bBackgroundBootRunning stays true until
                    // cancelBackgroundBoot. Area auth is flagged as required so that
                    // updateBackgroundAreaAuth starts it.
                    log.d("startBackgroundBoot: start.");

                    background_start = false;
                    bBackgroundBootRunning = true;
                    solvolor.getBackground().setInBackgroundBoot(true);

                    // Service にバックグラウンドエリアチェック開始を通知
                    Intent intent = new Intent(env.context, PlayService.class);
                    intent.setAction("jp.solvolor.Player.ACTION_BACKGROUND_BOOT_START");
                    try {
                        // A RuntimeException from sending the intent is logged, and area auth is
                        // still flagged as required.
                        PlayService.sendIntent(env.context, intent);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }

                    solvolor.setAreaAuthRequired(true);
                }

                // Runs on every background pass, both right after the boot starts and on each
                // later poll.
                updateBackgroundAreaAuth();
            }
        }
    };

    /**
     * True from the start of a background boot in proc_openAreaCheck until cancelBackgroundBoot.
     * cancelBackgroundBoot uses it so the end intent is sent only once.
     */
    boolean bBackgroundBootRunning = false;

    /**
     * Finds an auth1 error text that starts with "msg:". replaceFirst strips that prefix, so
     * "msg:Sorry" is spoken as "Sorry".
     */
    Pattern reCustomMessage = Pattern.compile("\\Amsg:");

    /**
     * dispatch_url compiles the same four patterns inline when it maps a station ID to a local
     * one.
     */
    private final String R1_STATION_ID = "NHK.*1";
    private final String R1_STATION_ID_PATTERN = "JO.*K";
    private final String FM_STATION_ID = "NHK.*FM";
    private final String FM_STATION_ID_PATTERN = "JO.*K-FM";

    /**
     * updateMemberInfo uses this callback only while FragmentMemberInfo is the current fragment.
     * The casts below rely on that screen still being current when the answer arrives.
     */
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
            // Only auth error code 2002 counts as an invalid refresh token here. Any other
            // exception falls through to the status checks, and with a null response it reaches
            // the final view refresh.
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

    /**
     * The token-refresh step of the member-info flow. The view is refreshed whether the refresh
     * succeeds or fails.
     */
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


    /**
     * openAreaSelect uses this for logged-in users. It opens the area screen for the current
     * location on success, and also on a null or 200 response in onError.
     */
    final AuthManager.FetchUserInfoCallback fetchUserInfoCallback = new AuthManager.FetchUserInfoCallback() {
        @Override
        public void onComplete(LoginAPIResponse response, Boolean isTokenExpired) {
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

    /**
     * The token-refresh step of fetchUserInfoCallback, the area-select flow. Success opens the
     * area screen for the current location, and failure only closes the progress dialog.
     */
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
        // Records a message in play_service_error describing the failure. When a Play services
        // update is required, the store page opens and nothing is recorded if that start succeeds.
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
                // getConnectionResultErrorMessage falls back to the name of the code's constant
                // when the result carries no message of its own.
                String status = getConnectionResultErrorMessage(result);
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

    /**
     * startGoogleLocation registers this with the meta's location checker, and endGoogleLocation
     * removes it. It hands over the latest fused fix tagged "gps", or null before any fix has
     * arrived.
     */
    final LocationChecker.ExtraLocationCallback solvolor_extra_location_callback = new LocationChecker.ExtraLocationCallback() {
        @Override
        public LocationLike getLocation() {
            return mCurrentLocation == null ? null : new LocationLike(mCurrentLocation, "gps");
        }
    };

    /**
     * onResume sets this handler on the mini player, and onPause and onDestroy remove it. When
     * called, it waits one second and, if the player still has a program, adds a live detail for
     * stationNew and aorNew on the root fragment.
     */
    ObjectCallHandler<String> onProgramDetailChangeHandler = (s) -> {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (V6MinimizePlayer.getInstance().getProgram() != null) {
                    // stationNew is read when the delayed runnable runs, not when the handler is
                    // called, so a later change in between decides which station opens.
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

    /**
     * Fills missing time-free targets from the mini player's current station, area and program
     * start. It opens no screen itself.
     */
    ObjectCallHandler<String> onTimeFreeDetailHandler = (s) -> {
        if (V6MinimizePlayer.getInstance().getProgram() != null) {
            if (stationTFNew == null || stationTFNew.equals("") || aorTFNew == null || aorTFNew.equals("")) {
                stationTFNew = V6MinimizePlayer.getInstance().getStationID();
                aorTFNew = V6MinimizePlayer.getInstance().getAorID();
                targetNew = V6MinimizePlayer.getInstance().getProgram().time_start;
            }
        }
    };

    // <editor-fold defaultState="collapsed" desc="lifecycle">

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The controller exists before injection and before super.onCreate, because restored
        // fragments and early callbacks may already query it.
        fragmentController = new FragmentController(this);
        AndroidInjection.inject(this);
        AlogLib alogLib = AlogLib.getInstance();
        if (!alogLib.isEnable(this.getApplicationContext())) {
            alogLib.enable3(this.getApplicationContext());
        }
        alogLib.notifyAppForeground(this.getApplicationContext());

        // Firebase Analytics is created and set on the shared manager only when no instance is
        // registered yet, so it happens once per process.
        if (!FirebaseEventManager.getInstance().hasFirebaseAnalytics()) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.setAnalyticsCollectionEnabled(true);
            FirebaseEventManager.getInstance().setFirebaseAnalytics(firebaseAnalytics);
        }

        // Glide's disk cache is cleared on every create. The call runs on a background thread, as
        // clearDiskCache requires, and its errors are ignored.
        final Glide glide = Glide.get(this);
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
        // Set before super.onCreate, so fragments restored during it see a live activity.
        is_created = true;
        // Window features must be requested before the content view is set, so onCreateBeforeSuper
        // runs before super.onCreate and onCreateAfterSuper after it.
        onCreateBeforeSuper();
        super.onCreate(savedInstanceState);
        onCreateAfterSuper(savedInstanceState);
        log.d(")%s onCreate(1arg)", getClass().getSimpleName());

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        NotificationUtils.init(this);

        compositeDisposable = new CompositeDisposable();

        // For each received item: send the logs, post a notification, show the emergency dialog
        // when it is flagged, and then trim the stored list.
        Disposable soundUDDisposable = RxBus.listen(SUDContentReceived.class).subscribe(o -> {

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

                try {
                    // show throws IllegalStateException once the state has been saved, and in that
                    // case the emergency dialog is skipped.
                    dialog.show(getSupportFragmentManager(), V6FragmentDialogEmergency.class.getName());
                } catch (final IllegalStateException e) {
                }
            }

            // keep at most 30 received entries, deleting from the end
            List<SoundUDReceivedData> cache = soundudManager.getReceivedData(SoundUDManager.ReadTypeEnum.All);
            // For example, with 33 entries the loop runs i = 33, 32, 31 and collects the entries
            // at indexes 32, 31 and 30, keeping the first 30.
            ArrayList<String> deleteData = new ArrayList<>();
            int i = 0;
            for (i = cache.size(); i > 30; i--) {
                deleteData.add(cache.get(i - 1).getUuid());
            }
            if (deleteData.size() > 0) {
                soundudManager.deleteReceivedData(deleteData);
            }
        }, Throwable::printStackTrace);
        compositeDisposable.add(soundUDDisposable);

        // Media URIs from elsewhere are dispatched at once with peek false, not queued in
        // uri_list.
        Disposable mediaUriDisposable = RxBus.listen(MediaUriEvent.class).subscribe(o -> {
            dispatch_url(o.mediaUri, false);
        }, Throwable::printStackTrace);
        compositeDisposable.add(mediaUriDisposable);

        // Opens a live detail for the station in the event, with the event's mode, area and
        // notification flag.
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

            // Without a title the program fields are sent as empty strings, so every playback
            // event has the same keys.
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
            // sub_station_id is sent only when the spec has one and the play did not start from a
            // share.
            if (spec.subStationId != null && (!spec.from_share)) {
                params.put("sub_station_id", spec.subStationId);
            }

            long now = System.currentTimeMillis();
            // Live means now lies inside the program and there is no seek. For example, start
            // 10:00, end 11:00, now 10:30 and seek_time 0 give live, while any nonzero seek gives
            // timefree.
            boolean is_live = (spec.program_start <= now && now < spec.program_end) && (spec.seek_time == 0);
            params.put("deliverly_type", (is_live ? "live" : "timefree"));
            FirebaseEventManager.getInstance().trackEvent(solvolor, "playback", params);
        }, Throwable::printStackTrace);
        compositeDisposable.add(sendPlaybackDisposable);

        // The dialog shows only while resumed and while the flag is still set.
        // showPlayServiceAbEndDialog removes the flag, so the same abnormal end is reported once.
        Disposable restartAbNormalEnd = RxBus.listen(AbEndPlayServiceEvent.class).subscribe(o -> {
            if (!is_resumed) return;
            if (!PreferencesUtils.getBoolean(this,
                    "KEY_HAS_SHOW_SERVICE_KILLED_BY_SYSTEM_DIALOG", false))
                return;
            showPlayServiceAbEndDialog();
        });
        compositeDisposable.add(restartAbNormalEnd);

        Disposable restartAreaCheck = RxBus.listen(RestartAreaCheckEvent.class).subscribe(o -> {
            // A user without area-free is moved back to the local area and the player is hidden. A
            // trial member is also reset to anonymous, which means clearing auth, the last area
            // and stations, before the dialog is shown.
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

        mMediaBrowser = new MediaBrowserCompat(this.getApplicationContext(),
                new ComponentName(this, PlayService.class),
                connectionCallbacks,
                null);

        // The dialog cannot be cancelled, and its only button logs out locally, which restarts the
        // area check as anonymous.
        Disposable refreshTokenInVaidDisposable = RxBus.listen(RefreshTokenInvalidEvent.class).subscribe(o -> {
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

        // A 403 on user info resets an area-free user to anonymous and restarts the area check.
        // Other users are logged out on the server with isLoginAnonymous true, which then resets
        // local state in onLogoutSuccess.
        Disposable fetchUserInfoFailedForbiddenDisposable = RxBus.listen(FetchUserInfoFailedForbiddenEvent.class).subscribe(o -> {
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

        // The billing sheets are closed and progress shown first. Logged-in users then refresh
        // their user info, so a changed area-free state stops the purchase before it starts.
        Disposable appBillingDisposable = RxBus.listen(AppBillingEvent.class).subscribe(o -> {
            InAppBillingManager.getInstance(getApplicationContext()).dismissBillingBottomSheets();
            progress.show();
            if (solvolor.getLoginState().isLogin()) {
                AuthManager.getInstance().requestFetchUserInfo(startBillingFetchUserInfoCallback, 0, true);
            } else {
                startBilling();
            }
        });
        compositeDisposable.add(appBillingDisposable);

        Disposable bottomSheetLoginDisposable = RxBus.listen(BottomSheetLoginEvent.class).subscribe(o -> {
            if (!solvolor.getLoginState().isLogin()) {
                InAppBillingManager.getInstance(getApplicationContext()).dismissBillingBottomSheets();
                startLogin("Z-2-0");
            }
        });
        compositeDisposable.add(bottomSheetLoginDisposable);

        // Store payment methods open that store's billing page, and any other method opens the
        // site's plan choice page built from meta URL 50.
        Disposable bottomSheetAddPaymentDisposable = RxBus.listen(BottomSheetAddPaymentEvent.class).subscribe(o -> {
            String paymentMethod = solvolor.getLoginState().account_data.paymentMethod;
            if ("google".equals(paymentMethod)) {
                open_browser("https://payments.google.com/manage#paymentMethods");
            } else if ("apple".equals(paymentMethod)) {
                open_browser("https://apps.apple.com/account/billing");
            } else {
                open_browser(solvolor.getMeta().getURL(50) + "/member/update/payment/choice-plan-auth");
            }
        });
        compositeDisposable.add(bottomSheetAddPaymentDisposable);

        // Built last because env only exists after onCreateAfterSuper. Every flow that calls
        // progress.show() depends on this dialog.
        progress = new ProgressDialog(env.context);
        progress.setMessage("ログイン状態の確認中");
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
        // Cleared first, so runnables already posted and the advertising-ID task stop touching the
        // activity.
        is_created = false;

        // Ends a running background boot while solvolor is still set, because onDestroyAfterSuper
        // releases it later.
        cancelBackgroundBoot();

        env.lifecycle_manager.fire_onDestroy();

        V6MinimizePlayer.getInstance().removeProgramDetailChangeHandler(onProgramDetailChangeHandler);
        V6MinimizePlayer.getInstance().removeTimeFreeDetailHandler(onTimeFreeDetailHandler);

        if (!V6MinimizePlayer.getInstance().cmDataList.isEmpty()) {
            V6MinimizePlayer.getInstance().cmDataList.clear();
        }

        // The current location is cleared, so the next prepareData picks the area again.
        StationsByArea.getInstance().setCurrentLocationId("");

        PreferencesUtils.remove(this, "KEY_TET_PARAMETER_TUTORIAL_SELECTED");
        PreferencesUtils.remove(this, "KEY_TET_PARAMETER_KPI");

        Intent intent = new Intent(this, PlayService.class);
        intent.setAction("jp.solvolor.Player.ACTION_APP_END");
        // PlayService is told that the app ended on every destroy, including a recreation after a
        // configuration change.
        PlayService.sendIntent(this, intent);

        InAppBillingManager.getInstance(this).terminateBillingConnection();

        super.onDestroy();
        onDestroyAfterSuper();
        log.d(")%s onDestroy", getClass().getSimpleName());

        // rxjava unbind
        compositeDisposable.clear();
        mMediaBrowser.disconnect();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        log.d("(%s onNewIntent", getClass().getSimpleName());
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new intent. initialize_or_restore with a
        // null bundle then queues its URI for the next dispatch.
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

        // Queued URIs that page_dispatch has not handled yet survive recreation, and
        // initialize_or_restore reads them back.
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

    @Override
    protected void onStart() {
        log.d("(%s onControllerStart", getClass().getSimpleName());
        super.onStart();

        env.lifecycle_manager.fire_onStart();

        log.d(")%s onControllerStart", getClass().getSimpleName());

        // connect throws IllegalStateException when it is called while a connection is in
        // progress, so that exception is logged and ignored.
        try {
            if (!mMediaBrowser.isConnected()) {
                mMediaBrowser.connect();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // All three flags are "false", so the SDK never asks for permissions itself, and this
        // activity drives the location and Bluetooth requests.
        HashMap<String, String> mapSdkSettings = new HashMap<>();
        mapSdkSettings.put("isRequestLocationPermit", "false");
        mapSdkSettings.put("isRequestBackgroundLocationPermit", "false");
        mapSdkSettings.put("isRequestBluetoothPermit", "false");

        boolean isShowBluetoothReason = PreferencesUtils.getBoolean(getApplicationContext(), "KEY_IS_SHOWED_BLUETOOTH_REASON", false);

        // With coarse or fine location granted, the SDKs start and Bluetooth monitoring begins
        // once the reason screen was shown or BLUETOOTH_SCAN is granted. Otherwise the Bluetooth
        // reason screen appears on Android 12 and up. With no location permission at all, the
        // location reason screen replaces the content.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            PPSDKManager.sharedManager(this).serviceStart(this, mapSdkSettings, ppSdkManagerListener);
            AlogLib.getInstance().enable3(getApplicationContext());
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

        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            PPSDKManager.sharedManager(this).serviceStart(this, mapSdkSettings, ppSdkManagerListener);
            AlogLib.getInstance().enable3(this.getApplicationContext());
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

        // A flag left by an earlier abnormal end of the play service also shows its dialog on
        // start, not only when the bus event arrives.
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

        // The controller callback is unregistered before disconnecting, so no playback updates
        // reach a stopped activity.
        if (MediaControllerCompat.getMediaController(this) != null) {
            MediaControllerCompat.getMediaController(this).unregisterCallback(controllerCallback);
        }
        mMediaBrowser.disconnect();
    }

    @Override
    protected void onResume() {
        log.d("(%s onResume",getClass().getSimpleName());
        is_resumed = true;

        // refActivity is refreshed on every resume, so setNewScreen reaches the instance that is
        // currently visible.
        ActCustomSchema.refActivity = new WeakReference<>(this);
        super.onResume();

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        V6MinimizePlayer.getInstance().setProgramDetailChangeHandler(onProgramDetailChangeHandler);
        V6MinimizePlayer.getInstance().setTimeFreeDetailChangeHandler(onTimeFreeDetailHandler);

        // notifyAppForeground runs below Android 10, or when either location permission is
        // granted.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                ||ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                ||ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        ){
            AlogLib.getInstance().notifyAppForeground(getApplicationContext());
        }
        onResumeAfterSuper();
        log.d(")%s onResume",getClass().getSimpleName());
        V6MinimizePlayer.getInstance().initLastChannelPlayButton();

        if(V6MinimizePlayer.getInstance().isClosedMaximizePlayerDialog()) {
            V6MinimizePlayer.getInstance().resumeShowCompanionBanner();
        }


            // If the auth manager holds an access token that differs from the one in the login
            // state, the auth state is reset so the two cannot disagree.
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
        // Subscriptions that remain mean data loading was interrupted, so prepareData is
        // re-enabled before they are cleared.
        if (presenter.getDisposablesSize() > 0) {
            presenter.setEnablePrepareData(true);
        }
        presenter.clearDisposable();

        log.d("(%s onPause",getClass().getSimpleName());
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
     * Restores a previous purchase. On success the dialog's close button logs in with the receipt
     * as a restore, which leads to onLoginWithReceiptSuccess. On failure progress closes and an
     * error title is shown.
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
     * Starts the purchase flow. A completed purchase logs in with the receipt through the
     * presenter, which ends in onLoginWithReceiptSuccess or onLoginWithReceiptError.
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
                    // User cancel and billing unavailable close silently. FEATURE_NOT_SUPPORTED
                    // and ITEM_ALREADY_OWNED get their own texts, and any other code shows an
                    // untitled dialog with only a close button.
                    switch (error.getResponseCode()) {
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
                        default:
                            builder = builderError;
                            break;
                    }
                }
                if (builder != null) {
                    env.show_dialog(builder);
                }
            }
        });
    }

    /**
     * Creates the manager only when none exists, for example after onDestroyAfterSuper set it to
     * null. Its share check asks the current fragment when that fragment is a home detail program.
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
        // A resolution result only sets the location flag on success, and any other result code is
        // shown in a toast.
        if (requestCode == REQUEST_RESOLUTION) {
            if (resultCode == Activity.RESULT_OK) {
                play_service_location_ok = true;
            } else {
                env.show_toast(true, getString(R.string.play_service_resolution_request_failed, resultCode));
            }
        } else if (requestCode == REQUEST_AUTH) {
            // On a successful browser result: a first-start feature screen is cleared and first
            // start is recorded, an open full player dialog is closed, and the code is exchanged
            // using the trial status of the current account.
            if (resultCode == Activity.RESULT_OK) {
                Fragment fullScreenFragment = getFragmentController().fullScreenFragment();
                if (fullScreenFragment instanceof FragmentAppFeature) {
                    getFragmentController().clearFullScreenFragment();
                    // firstStart対応
                    long firstStart = PreferencesUtils.getLong(env.context, "KEY_FIRST_START_TIME_MILLIS", 0);
                    // The first-start time is written only when it was never set, so later logins
                    // keep the original value.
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

        switch (requestCode) {
            case REQUEST_CODE_PERMISSION:
                state_permission_requesting = false;
                // An empty result means the request was interrupted. Nothing else happens, and a
                // later checkAppPermission asks again.
                if (grantResults.length == 0) {
                    return;
                }
                // Granting FINE starts the SDKs and then shows the Bluetooth reason or posts the
                // area check. Granting COARSE on Android 12 and up with the reason not yet shown
                // asks for background location first. Denying COARSE shows the denied dialog and
                // returns before enable3.
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];

                    if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        if (grantResult == PackageManager.PERMISSION_GRANTED) {
                            PPSDKManager.sharedManager(this).serviceStart(this, mapSdkSettings, ppSdkManagerListener);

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
                            if (!PreferencesUtils.getBoolean(getApplicationContext(), "KEY_IS_SHOWED_BLUETOOTH_REASON", false)  && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, REQUEST_CODE_BACKGROUND_PERMISSION);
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
                AlogLib.getInstance().enable3(this.getApplicationContext());
                break;
            // Request code 2323 only re-posts the area check when the activity is resumed,
            // whatever the grant result is.
            case 2323:
                if (is_resumed) {
                    env.handler.post(proc_openAreaCheck);
                }
                break;
            // Only the first grant result decides; an empty result calls neither listener method.
            case V6FragmentCityInfoBase.REQUEST_MIC_PERMISSION:
                if (grantResults.length == 0) {
                    break;
                }
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    micListener.onGranted();
                    break;
                } else {
                    micListener.onIgnore();
                    break;
                }
            // Only the permission name is checked, not its grant result. The SDKs then start, and
            // the flow goes on to the Bluetooth reason screen or to monitoring and the area check.
            case REQUEST_CODE_BACKGROUND_PERMISSION:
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
            // A BLUETOOTH_SCAN result of any kind marks the reason as shown, so proc_openAreaCheck
            // stops waiting for it.
            case REQUEST_CODE_BACKGROUND_BLUETOOTH:
                for (String permission : permissions) {
                    if(permission.equals(Manifest.permission.BLUETOOTH_SCAN)){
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
     * Stores the listener in a static field, and the result handler calls it later.
     */
    public static void getPermissionResult(PermissionListener listener) {
        micListener = listener;
    }

    /**
     * Exchanges the stored session for OIDC tokens through the presenter, using the auth manager's
     * client ID and redirect URL. The result arrives in onExchangeSuccess or onExchangeError.
     */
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

	/**
	 * Fetches user info after an in-app-purchase session exchange. Success stores the account,
	 * clears the IAP session and re-runs the area check; failure clears the IAP session and goes
	 * through onExchangeError.
	 */
	public void exchangeRefreshToken() {

		AuthManager.getInstance().requestFetchUserInfo(new AuthManager.FetchUserInfoCallback() {
			@Override
			public void onComplete(LoginAPIResponse loginAPIResponse, Boolean userInfoDidNotChange) {
				if (progress.isShowing())
					progress.dismiss();
				solvolor.setLoginAccount(loginAPIResponse);
				// ログイン・購読状況変わったので再度エリアチェックを行う。
				solvolor.getLoginState().setSolvolorSessionIap("");
				env.handler.post(proc_openAreaCheck);
			}

			@Override
			public void onError(LoginAPIResponse loginAPIResponse, AuthorizationException exception) {
				if (!TextUtils.isEmpty(solvolor.getLoginState().getSolvolorSessionIap())) {
					solvolor.getLoginState().setSolvolorSessionIap("");
				}
				onExchangeError(new Throwable());
			}
		}, 0, true);
	}

	/**
	 * Verifies the ID token, then stamps an expiry of now plus expires_in seconds. For example,
	 * expires_in 3600 gives one hour from now.
	 */
	@Override
	public void onExchangeSuccess(OIDCToken oidcToken) {
		AuthManager.getInstance().verifyToken(oidcToken.getIdToken(), new AuthManager.VerifyTokenFinish() {
			@Override
			public void onFinish(LoginAPIResponse loginAPIResponse) {
				// 有効期限追加
				oidcToken.setExpiredDate(new Date(System.currentTimeMillis() + oidcToken.getExpires_in() * 1000));
				// The new token replaces the stored one only when a token is already stored.
				if (AuthManager.getInstance() != null && AuthManager.getInstance().getOidcToken() != null) {
					AuthManager.getInstance().setOidcToken(oidcToken);
				}
				solvolor.setLoginAccount(loginAPIResponse);
				// A regular session marks an app-start session update, which page_dispatch turns
				// into initRefreshToken. A session that exists only for in-app purchase fetches
				// user info instead.
				if (!TextUtils.isEmpty(solvolor.getLoginState().getSolvolorSession())) {
					solvolor.getLoginState().setAppStartSessionUpdateRequired(true);
					env.handler.post(proc_openAreaCheck);
				} else if (!TextUtils.isEmpty(solvolor.getLoginState().getSolvolorSessionIap())) {
					exchangeRefreshToken();
				}
			}

			@Override
			public void onError() {
				onExchangeError(new Throwable());
			}
		});
	}

	/**
	 * Shows the failure, logs out locally and re-runs the area check, so the user continues as
	 * anonymous.
	 */
	@Override
	public void onExchangeError(Throwable error) {
		if (progress.isShowing())
			progress.dismiss();
		env.show_toast(true, getString(R.string.exchange_session_failed_dialog));
		localLogout();
		env.handler.post(proc_openAreaCheck);
	}

	@Override
	public void onGetLocalStationSuccess(LocalStations localStations, String freePlay, String timeshift) {
		// ローカル一覧の最初の局を開く。一覧が空なら引数の局を開く
		String stationId = freePlay;
		if (localStations.getStationList()!=null&&localStations.getStationList().size()>0) {
			stationId = ((LocalStation) localStations.getStationList().get(0)).getStationID();
		}
		// The deep-link referrer lookup leads here. The timeshift text is parsed into a target
		// time and opened as a mode 10 time-shift detail from the list.
		openTimeShiftDetailFromSchema(10, stationId, null, SolvolorTime.parseTSTimeSpec(timeshift), true, "");
	}

	/**
	 * Clears auth, the saved area, the station list and the disclaimer flags without any server
	 * call. It then restarts the area check through the current page, if one exists.
	 */
	private void localLogout() {
		AuthManager.getInstance().initializeAuthState();
		RealmOperation.deleteLastArea();
		StationsByArea.getInstance().setCurrentLocationId("");
		StationsByArea.getInstance().getStations().clear();

		SharedPreferences.Editor editor = solvolor.pref().edit();
		editor.remove("areafree_disclaimer_shown").remove("suppress_login_ok_warning");
		editor.apply();

		// シーク等をリセット
		solvolor.setLoginAnonymous();

		// 連携情報の変化・エリア情報をクリアするのでエリアチェックをしなおす
		if (page_get() != null) {
			page_get().env.restartAreaCheck();
		}
	}

	/**
	 * The auth state is always reset. Only an anonymous logout also clears local data, marks a
	 * reboot, drops the pending live targets and forces a LoginStateChanged error so the area
	 * check runs again.
	 */
	@Override
	public void onLogoutSuccess(ResponseBody body, boolean isLoginAnonymous) {
		AuthManager.getInstance().initializeAuthState();

		if (isLoginAnonymous) {
			RealmOperation.deleteLastArea();
			StationsByArea.getInstance().setCurrentLocationId("");
			StationsByArea.getInstance().getStations().clear();

			SharedPreferences.Editor editor = solvolor.pref().edit();
			editor.remove("areafree_disclaimer_shown").remove("suppress_login_ok_warning");
			editor.apply();

			// シーク等をリセット
			solvolor.setLoginAnonymous();

			// 連携情報の変化・エリア情報をクリアするのでエリアチェックをしなおす
			isReboot = true;
			stationNew = null;
			aorNew = null;
			modeNew = -1;
			isWaitOpenLiveDetail = false;
			solvolor.getAreaAuthResult().setState_Error(AreaAuthError.LoginStateChanged, true);
			App1.ui_backend.area_auth.setReboot(true);
			App1.getHandler().post(proc_openAreaCheck);
		}
	}

	@Override
	public void onLogoutError(Throwable error) {
		env.show_toast(true, getString(R.string.logout_error));
	}

	/**
	 * Builds the auth request from the nonce, the first provider, the trial flag and the state,
	 * then opens registration or login in the browser.
	 */
	@Override
	public void onLodgingSuccess(String nonce, boolean isRegistration, String state) {

		String acquisitionRoute = solvolor.getLoginState().account_data.providers.isEmpty() ?
				null : solvolor.getLoginState().account_data.providers.first();
		boolean isIntermMembers = solvolor.getLoginState().account_data.isIntermMembersTrial;
		AuthManager.getInstance().initializeAuthRequest(nonce, acquisitionRoute, isIntermMembers, state);

		if (isRegistration) {
			startRegistrationOidc();
		} else {
			startLoginOidc();
		}
	}

	@Override
	public void onLodgingError(Throwable error) {
		error.printStackTrace();
	}

	/**
	 * A purchase is accepted when a session comes back for an anonymous user (a trial) or no
	 * session comes back for a logged-in user. The two other combinations show the billing error.
	 */
	@Override
	public void onLoginWithReceiptSuccess(LoginAPIResponse loginAPIResponse, Purchase purchase, boolean isRestore) {
		boolean is_billing_trial = loginAPIResponse.solvolor_session != null && !solvolor.getLoginState().isLogin();
		boolean missing_region = loginAPIResponse.solvolor_session == null && solvolor.getLoginState().isLogin();

		// アクティブ判定
		final boolean is_purchased = is_billing_trial || missing_region;
		// Rejected purchases stop here, before they are acknowledged.
		if(!is_purchased){
			showBillingErrorDialog();
			return;
		}

		final boolean isIntermMembersLogin = is_billing_trial;

		// InAppProcessing（Acknowledge処理）
		InAppBillingManager.getInstance(getApplicationContext()).acknowledgePurchase(new InAppBillingManager.BillingResultListener() {
			/**
			 * 成功時
			 */
			@Override
			public void onResultOk(BillingResult billingResult, Purchase purchase) {
				// A trial stores the in-app session and arms a new session exchange for the next
				// area check. A member instead goes on to the post-billing user-info fetch.
				if (isIntermMembersLogin) {
					solvolor.getLoginState().setSolvolorSessionIap(loginAPIResponse.solvolor_session);
					isRequiredExchangeSolvolorSession = true;
				} else {
					isRequiredExchangeSolvolorSession = false;
				}
				// A new purchase shows the completion dialog over a blurred container and
				// continues when it is closed. A restore continues at once.
				if (!isRestore) {
					FragmentBillingCompleteDialog fragmentBillingComplete = FragmentBillingCompleteDialog.newInstance();
					BlurHelper blurHelper = new BlurHelper(env.act,
							(ViewGroup) env.act.findViewById(R.id.fragment_container));
					fragmentBillingComplete.setListener(() -> {
						blurHelper.endBlur();
						if (isRequiredExchangeSolvolorSession) {
							env.handler.post(proc_openAreaCheck);
						} else {
							billingAfterFetchUserInfo();
						}
					});
					runOnUiThread(() -> {
						progress.dismiss();
						blurHelper.startBlur();
						fragmentBillingComplete.show(getSupportFragmentManager(), fragmentBillingComplete.getTag());
					});
				} else {
					if (isRequiredExchangeSolvolorSession) {
						env.handler.post(proc_openAreaCheck);
					} else {
						billingAfterFetchUserInfo();
					}
				}
			}

			/**
			 * エラー時
			 */
			@Override
			public void onResultError(BillingResult billingResult) {
				progress.dismiss();
				// 決済アクティブ化失敗
				showBillingErrorDialog();
			}
		}, purchase);

	}

	@Override
	public void onLoginWithReceiptError(Throwable e) {
		progress.dismiss();
		showBillingErrorDialog();
		e.printStackTrace();
	}

	/**
	 * 決済エラーダイアログを表示
	 */
	private void showBillingErrorDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(env.act, R.style.MyAlertDialogStyle);
		builder.setTitle(R.string.dialog_billing_error);
		builder.setMessage(getString(R.string.dialog_billing_error_text));
		builder.setPositiveButton(R.string.dialog_billing_error_positive_button,
				(dialog, which) -> open_browser("https://faq.support.example/faq/show/639"));
		builder.setNegativeButton(R.string.close, null);
		env.show_dialog(builder);
	}

	/**
	 * 決済完了後のfetchUserInfoのリトライ回数
	 */
	private final int MAX_RETRY_COUNT = 3;

	/**
	 * 決済完了後にfetchUserInfoを実行する
	 */
	private void billingAfterFetchUserInfo() {
		billingAfterFetchUserInfo(0);
	}

	/**
	 * Retries on any status other than 200 or 403. With MAX_RETRY_COUNT 3, fetches run with counts
	 * 0, 1, 2 and 3, so four attempts in all before the error dialog.
	 */
	private void billingAfterFetchUserInfo(int retryCount) {
		AuthManager.getInstance().requestFetchUserInfo(new AuthManager.FetchUserInfoCallback() {
			@Override
			public void onComplete(LoginAPIResponse loginAPIResponse, Boolean userInfoDidNotChange) {
				if (progress.isShowing()) {
					runOnUiThread(() -> progress.dismiss());
				}
				solvolor.setLoginAccount(loginAPIResponse);
				env.handler.post(proc_openAreaCheck);
			}

			@Override
			public void onError(LoginAPIResponse loginAPIResponse, AuthorizationException exception) {
				if (loginAPIResponse != null) {
					Log.e("ActCustomSchema", "billingAfterFetchUserInfo onError. HttpStatusCode:" + loginAPIResponse.status);
				}
				if (exception != null) {
					// リフレッシュトークンが無効
					RxBus.publish(new RefreshTokenInvalidEvent());
				} else if (loginAPIResponse != null && loginAPIResponse.status == 403) {
					// fetchUserInfoが403を返した
					RxBus.publish(new FetchUserInfoFailedForbiddenEvent());
				} else if (loginAPIResponse != null && loginAPIResponse.status != 200) {
					// 最大回数までリトライし、超えたらエラーを表示
					if (retryCount >= MAX_RETRY_COUNT) {
						billingAfterFetchUserInfoAnymoreError();
					} else {
						billingAfterFetchUserInfo(retryCount+1);
					}
				} else {
					// A null response without an exception, or a 200 in onError, still goes on to
					// the area check.
					env.handler.post(proc_openAreaCheck);
				}
			}
		}, 0, true);
	}

	/**
	 * fetchUserInfoのリトライが上限を超えた場合にエラーを表示
	 */
	private void billingAfterFetchUserInfoAnymoreError() {
		runOnUiThread(() -> {
			env.show_dialog(new AlertDialog.Builder(env.act)
					// ユーザー情報取得に失敗
					.setMessage(R.string.billing_fetch_user_info_failed_dialog)
					.setPositiveButton("OK", null)
					.setCancelable(false)
					.create());
		});
	}

	/**
	 * The product IDs are stored and their details queried, so later purchases can use them.
	 */
	@Override
	public void onGetProductIdsSuccess(ProductsId productsId) {
		InAppBillingManager.getInstance(getApplicationContext()).setProductsId(productsId.getId());
		InAppBillingManager.getInstance(getApplicationContext()).queryProductDetails();
	}

	/**
	 * Returns the top of the visible window frame, which equals the status bar height while the
	 * bar is shown.
	 */
	public int getStatusBarHeight() {
		Rect r = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		return r.top;
	}

	/**
	 * Returns true only when every listed permission is granted, or below Android 6 once the
	 * reason dialog has been shown. Otherwise it may start one request and returns false, and the
	 * result handler or the dialog posts the area check again.
	 */
	boolean checkAppPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			ArrayList<String> needAskPermissions = new ArrayList<>();
			// A denied FINE is skipped here, while a denied COARSE adds both location permissions
			// so they are asked for together. With FINE denied but COARSE granted, no location
			// permission is requested.
			for (String p : permission_list) {
				// FINEが未許可の場合はCOARSEの判定でまとめて要求する
				if (p.equals(Manifest.permission.ACCESS_FINE_LOCATION) &&
						PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(this, p)) {
					continue;
				}
				if (p.equals(Manifest.permission.ACCESS_COARSE_LOCATION) &&
					PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(this, p)) {
					needAskPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
					needAskPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
					continue;
				}
				if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
					log.d("checkAppPermission: %s", p);
					needAskPermissions.add(p);
				}
			}
			if (!needAskPermissions.isEmpty()) {
				// A request starts only when none is running, no reason screen is full screen and
				// the activity is resumed. False is returned in every one of these cases.
				if (state_permission_requesting) {
					log.d("checkAppPermission: already requesting app permission.");
				} else if(fragmentController.fullScreenFragment() instanceof FragmentBluetoothPermissionReason){
					log.d("checkAppPermission: reason app permission.");
				} else if(fragmentController.fullScreenFragment() instanceof FragmentLocationPermissionReason){
					log.d("checkAppPermission: reason app permission.");
				} else {
					if (!is_resumed) {
						log.d("checkAppPermission: need some permission. but activity is not resumed.");
					} else {
						log.d("checkAppPermission: start requestPermissions..");
						state_permission_requesting = true;
						ActivityCompat.requestPermissions(this,
														  needAskPermissions.toArray(new String[needAskPermissions.size()]),
														  REQUEST_CODE_PERMISSION);
					}
				}
				return false;
			}
		} else {
			// Below Android 6 the reason dialog shows once, and its button posts the area check
			// again.
			if(!solvolor.pref().getBoolean("is_show_location_permission_reason", false)){
				solvolor.pref().edit().putBoolean("is_show_location_permission_reason", true).commit();

				DialogLocationPermissionReason dialog = DialogLocationPermissionReason.newInstance();
				dialog.setClickListener(v -> {
					env.handler.post(proc_openAreaCheck);
				});
				fragmentController.showDialogFragment(dialog);
				return false;
			}
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// 以下の全画面フラグメント表示中は戻る操作を無効にする
		Fragment fragment = fragmentController.fullScreenFragment();
		// Back does nothing while one of these screens is full screen, so they can only be left
		// through their own controls.
		if (!(fragment instanceof FragmentGenreRegisterResult)
				&& !(fragment instanceof FragmentLocationPermissionReason)
				&& !(fragment instanceof FragmentBluetoothPermissionReason)
				&& !(fragment instanceof FragmentAppFeature)
				&& !(fragment instanceof FragmentUnpaid)) {
			fragmentController.popFragment();
		}
	}

	/**
	 * Sets up the window before super.onCreate and setContentView: hardware acceleration, no
	 * title, a white background, a hidden keyboard with resize, and the RGBA_8888 format.
	 */
	private void onCreateBeforeSuper() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		try {
			getWindow().setFormat(PixelFormat.RGBA_8888);
		} catch (Throwable e) {
			log.e("cannot set pixel format %s", e.getMessage());
		}
	}
	
	public SolvolorMeta1 getMeta() {
		return (SolvolorMeta1) solvolor.getMeta();
	}
	
	
	/**
	 * Builds everything the instance shares: deep-link and conversion listeners, the content view,
	 * env, the manager, the tracker, the loader and the location client. It then reads the launch
	 * intent and starts auth, billing, notification and town-info setup.
	 */
	private void onCreateAfterSuper(Bundle savedInstanceState) {
		
		loadLegalInfo();
		
		AppsFlyerLib.getInstance().subscribeForDeepLink(new DeepLinkListener() {
			@Override
			public void onDeepLinking(DeepLinkResult deepLinkResult) {
				DeepLinkResult.Error deepLinkError;
				DeepLinkResult.Status status = deepLinkResult.getStatus();
				if (status == DeepLinkResult.Status.FOUND) {
					log.d("Deep link found");
					DeepLink deepLinkObj = deepLinkResult.getDeepLink();
					// The same result is retried every 250 ms with no limit until a root fragment
					// exists.
					if (fragmentController.rootFragment() == null) {
						// the UI is not ready yet; retry shortly
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
							@Override
							public void run() {
								onDeepLinking(deepLinkResult);
							}
						}, 250);
						return;
					}
					
					JSONObject data = deepLinkObj.getClickEvent();
					String currentLocationId, referrerId="", referrer="";
					
					// Both sub values must be non-empty before local stations are looked up for
					// the current location. The answer opens a time-shift detail in
					// onGetLocalStationSuccess.
					if (data.has("deep_link_sub1")) {
						referrer = deepLinkObj.getStringValue("deep_link_sub1");
					} else {
						log.d("deep_link_sub2/Referrer ID not found");
					}
					
					if (data.has("deep_link_sub2")) {
						referrerId = deepLinkObj.getStringValue("deep_link_sub2");
					} else {
						log.d("deep_link_sub2/Referrer ID not found");
					}
					
					if (!TextUtils.isEmpty(referrer) && !TextUtils.isEmpty(referrerId)) {
						currentLocationId = StationsByArea.getInstance().getCurrentLocationId();
						localStationPresenter.getLocalStation(currentLocationId, 0, referrer, referrerId);
					}
				} else if (status == DeepLinkResult.Status.NOT_FOUND) {
					log.d("Deep link not found");
					return;
				} else {
					deepLinkError = deepLinkResult.getError();
					log.d("There was an error getting Deep Link data: " + deepLinkError.toString());
					return;
				}
			}
		});
		
		// AppsFlyer conversion data; the first launch is tracked as an install.
		final AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
			@Override
			public void onConversionDataSuccess(Map<String, Object> conversionData) {
				// The map must contain is_first_launch, because toString is called on its value.
				if (conversionData.get("is_first_launch").toString().equals("true")) {
					Tracker.track("_appsflyer_install", new JSONObject(conversionData));
				}
			}
			
			@Override
			public void onConversionDataFail(String errorMessage) {
			}
			
			@Override
			public void onAppOpenAttribution(Map<String, String> conversionData) {
			}
			
			@Override
			public void onAttributionFailure(String errorMessage) {
			}
		};
		
		AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionListener, getApplicationContext());
		AppsFlyerLib.getInstance().start(getApplication());
		
		setContentView(R.layout.act_root);
		
		mFragmentManager = getSupportFragmentManager();
		
		env = new HelperEnvUI(this, new HelperEnvUI.Callback() {
			
			@Override
			public String getText(final int resource_id, final Object... args) {
				return getMeta().getText(resource_id, args);
			}
			
		});
		
		// prepareBackend receives whether this is a fresh create and whether a reboot is pending.
		solvolor = new SolvolorManager(ActCustomSchema.this, App1.prepareBackend(ActCustomSchema.this, savedInstanceState == null, isReboot)
				, new SolvolorManager.Callback() {
			@Override
			public boolean isProgramFromShare(SolvolorStation station, long from, long to) {
				try {
					Fragment rootFragment = getFragmentController().currentFragment();
					if (rootFragment instanceof V6FragmentHomeDetailProgram) {
						return ((V6FragmentHomeDetailProgram) rootFragment).isProgramFromShare(station, from, to);
					}
				} catch (Throwable ex) {
					ex.printStackTrace();
				}
				return false;
			}
		});
		
		image_downloader.setHandler(env.handler);
		
		// On a fresh create only, any playback is stopped and the banner-hidden flags are cleared,
		// so the banners show again.
		if (savedInstanceState == null) {
			solvolor.play_stop(PlayStopReason.SplashProgress);
			solvolor.pref().edit()
					.remove("live_top_banner_hidden")
					.remove("program_detail_banner_hidden")
					.commit();
		}
		
		// The tracker polls only while the activity is resumed and uses the player's pseudo time,
		// with the program URL built from meta URL 51.
		program_now_tracker = new LiveProgramTracker(env, new LiveProgramTracker.Callback1() {
			
			@Override
			public boolean isAppActive() {
				return is_resumed;
			}
			
			@Override
			public long getPseudoTime() {
				return solvolor.getPlayStatus().getPseudoTime();
			}
			
			@Override
			public String getProgramNowURL() {
				return getMeta().getURL(51) + "/v3/program/now/ALL.xml";
			}
		});
		
		// The callback removes itself after the first result, so the mini player's map is seeded
		// once per create.
		program_now_tracker.addCallback(new LiveProgramTracker.Callback2() {
			
			@Override
			public void showCurrentProgram(CurrentProgramInfo currentInfo, int xmlIndex) {
				V6MinimizePlayer.getInstance().setLiveProgramMap(currentInfo);
				program_now_tracker.removeCallback(this);
			}
		});
		
		program_list_loader = new ProgramListLoader(env, solvolor);
		
		// The connection starts here, and updateBackgroundAreaAuth waits while it is still
		// connecting.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(connection_callback)
				.addOnConnectionFailedListener(connection_fail_callback)
				.addApi(LocationServices.API).build();
		mGoogleApiClient.connect();
		
		
		initialize_or_restore(savedInstanceState, getIntent());
		
		// Must come after the manager is created and initialize_or_restore has run, because it
		// reads meta, the area auth result and the login account from solvolor.
		AuthManager auth = AuthManager.getInstance();
		auth.initializeAppAuth(
				solvolor.getMeta()
				, getApplicationContext()
				, solvolor.getAreaAuthResult()
				, solvolor.getLoginState().account_data
		);
		
		// On a version change, store the new version name and reset the review prompt state unless it was already shown
		String currentVersionName = solvolor.pref().getString("KEY_CURRENT_VERSION_NAME", "");
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			String currentVersionName_new = packageInfo.versionName;
			// The new version name is used as the regular expression, so a dot matches any
			// character; for plain version strings this works like an equality test. On a change
			// the new name is stored and, if the review prompt was never displayed, its counters
			// are reset.
			if (!currentVersionName.matches(currentVersionName_new)) {
				solvolor.pref().edit().putString("KEY_CURRENT_VERSION_NAME", currentVersionName_new).commit();
				if (!solvolor.pref().getBoolean("KEY_REVIEW_DISPLAYED_FLAG", false)) {
					solvolor.pref().edit().putBoolean("KEY_REVIEW_EXPIRED_FLAG", false).commit();
					solvolor.pref().edit().putString("KEY_REVIEW_FIRST_BOOT_DATE", "").commit();
					solvolor.pref().edit().putString("KEY_REVIEW_LAST_UPDATE_DATE", "").commit();
					solvolor.pref().edit().putInt("KEY_REVIEW_CURRENT_COUNT", 0).commit();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// InAppBilling
		InAppBillingManager.getInstance(ActCustomSchema.this).startBillingConnection();
		
		// Notification
		{
			// Notification setup is skipped in exit mode, because the activity is about to finish.
			if (!solvolor.isExitMode()) {
				final Intent intent = new Intent(ActCustomSchema.this, PlayService.class);
				intent.setAction("init_notification");
				PlayService.sendIntent(ActCustomSchema.this, intent);
			}
		}
		
		// Passes false as the fresh-create flag, unlike the call that builds solvolor.
		soundudManager = new SoundUDManager(this, App1.prepareBackend(ActCustomSchema.this, false, isReboot));
		
		// Reads the advertising ID off the main thread. It stays null when ad tracking is limited
		// or the lookup throws.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				String installID = null;
				try {
					
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ActCustomSchema.this);
					if (adInfo != null && !adInfo.isLimitAdTrackingEnabled()) {
						installID = AdvertisingIdClient.getAdvertisingIdInfo(env.context).getId();
					}
					
				} catch (IOException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesNotAvailableException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesRepairableException e) {
					e.printStackTrace();
				}
				
				
				// Posted to the main thread after the advertising-ID lookup has finished, and
				// skipped once the activity is being destroyed.
				runOnUiThread(() -> {
					if (is_created) {
						initSolvolorManager();
					}
				});
				
				// These checks matter because this runs on a background thread, and
				// onDestroyAfterSuper may already have set solvolor and soundudManager to null.
				if (solvolor != null) {
					SolvolorMeta meta = solvolor.getMeta();
					if (soundudManager != null && meta != null) {
						soundudManager.setLogItem(
								installID
								, meta.getInstallID()
								, null);
					}
				}
				
				return null;
			}
		}.execute();
		
		
		// Town-info reception and data sync follow the saved settings, and the sync listener
		// ignores every outcome.
		try {
			ConfigurationFileSP sp = SolvolorPref.getConfig(this);
			if (sp.getBoolean("key_receive_town_info", false)) {
				soundudManager.requestEnable();
				soundudManager.receiveOnlyEmergency(sp.getBoolean("key_town_data_only_emergency", false));
			}
			if (sp.getBoolean("key_download_town_info_data", false)) {
				soundudManager.updateSync(new SoundUDManager.SyncListener() {
					@Override
					public void onSuccess() {
					}
					
					@Override
					public void onFailed(SoundUDManager.SyncError error) {
					}
					
					@Override
					public void onSyncProgress(int max, int offset) {
					}
				});
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Releases the downloader, tracker, loader, manager and town-info manager and sets them to
	 * null. The shared backend is released only on a real exit.
	 */
	private void onDestroyAfterSuper() {
		
		// Read before solvolor is disposed and cleared below; after that the exit flag is no longer
		// available.
		boolean is_exit = solvolor.isExitMode();
		
		image_downloader.dispose(log);
		program_now_tracker.dispose();
		program_now_tracker = null;
		
		program_list_loader.dispose();
		program_list_loader = null;
		
		mFragmentManager = null;
		
		solvolor.dispose();
		solvolor = null;
		
		soundudManager.dispose();
		soundudManager = null;
		
		// The shared backend survives a normal destroy, such as a recreation, and is disposed only
		// after exit_app has set exit mode.
		if (is_exit && App1.ui_backend != null) {
			App1.ui_backend.dispose();
			App1.ui_backend = null;
		}
		
		if (program_fallback_live != null) {
			program_fallback_live.recycle();
			program_fallback_live = null;
		}
		
		if (program_fallback_timefree != null) {
			program_fallback_timefree.recycle();
			program_fallback_timefree = null;
		}
		
	}
	
	/**
	 * Resumes the manager, tracker, downloader and lifecycle listeners, then either exits, shows
	 * the last developer error report, or dispatches the page.
	 */
	void onResumeAfterSuper() {
		
		solvolor.onActivityResume();
		
		program_now_tracker.setActivityResumed(true);
		
		image_downloader.start();
		
		env.lifecycle_manager.fire_onResume();
		
		if (solvolor.isExitMode()) {
			exit_app("onResumeAfterSuper: isExitMode() detected.");
		} else if (!background_start && reportLastError()) {
			// the error report is skipped when started in the background
			log.d("onResumeAfterSuper: reportLastError");
			
		} else {
			page_dispatch("onResumeAfterSuper");
		}
	}
	
	/**
	 * In exit mode the back stack is popped and every fragment removed with a fade, so nothing is
	 * restored. A failure on a single fragment is logged and skipped.
	 */
	private void onPauseBeforeSuper() {
		
		image_downloader.stop(log);
		
		if (solvolor.isExitMode()) {
			
			popAll();
			
			List<Fragment> list = mFragmentManager.getFragments();
			if (list != null) {
				for (Fragment fragment : list) {
					if (fragment == null) continue;
					
					log.d("onPauseBeforeSuper: trying remove fragment: %s", fragment);
					
					try {
						mFragmentManager.beginTransaction()
								.setCustomAnimations(
										R.anim.fadeout
										, R.anim.fadeout
										, R.anim.fadeout
										, R.anim.fadeout
								)
								.remove(fragment)
								.commit();
					} catch (Throwable ex) {
						ex.printStackTrace();
						continue;
					}
					
					try {
						getSupportFragmentManager().executePendingTransactions();
					} catch (Throwable ignored) {
					}
				}
			}
		}
	}
	
	/**
	 * Dialogs shown through env are dismissed on every pause, after the lifecycle listeners,
	 * tracker and manager are paused.
	 */
	void onPauseAfterSuper() {
		env.lifecycle_manager.fire_onPause();
		program_now_tracker.setActivityResumed(false);
		solvolor.onActivityPause();
		dismissAllDialog();
	}
	
	public void show_dialog(Dialog dialog) {
		env.show_dialog(dialog);
	}
	
	public void dismissAllDialog() {
		env.dialog_manager.dismiss_all_dialog();
	}
	
	/**
	 * Checks both dialog fragments and env-managed dialogs. page_dispatch aborts and
	 * updateBackgroundAreaAuth waits while either one is open.
	 */
	public boolean isDialogShown() {
		return fragmentController.isShowDialogFragment() || env.dialog_manager.isShowing();
	}
	
	/**
	 * Developer builds only: shows error.txt with its modified time in Tokyo time. Either button
	 * finishes the activity, one deleting the file and one sharing its text. Returns true only
	 * when the dialog was shown.
	 */
	boolean reportLastError(){
		if( SolvolorMeta1.DEVELOPER_MODE ){
			try{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				FileInputStream is = openFileInput("error.txt");
				try{
					byte[] b = new byte[ 4096 ];
					for(;;){
						// read returns -1 at the end of the file, and any count of 0 or less ends
						// the copy.
						int n_tread = is.read( b,0,b.length);
						if( n_tread <= 0 ) break;
						baos.write( b,0,n_tread );
					}
					final String error_msg = TextUtil.decodeUTF8( baos.toByteArray() );
					if( error_msg.length() > 0 ){
						long last_modified = getFileStreamPath("error.txt").lastModified();
						final String last_error_date;
						SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.JAPAN );
						sdf.setTimeZone( SolvolorTime.tz_tokyo );
						GregorianCalendar cal = new GregorianCalendar( SolvolorTime.tz_tokyo );
						cal.setTimeInMillis( last_modified );
						last_error_date = sdf.format( cal.getTime() );
						
						env.show_dialog(
							new AlertDialog.Builder(this)
								.setTitle(
									  "前回のエラー情報"
									+ "\n"
									+ "日本時間"
									+ last_error_date
								)
								.setMessage( error_msg )
								.setNegativeButton(
									  "捨てる"
									, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
											deleteFile("error.txt");
											finish();
										}
									}
								)
								.setPositiveButton(
									  "送信"
									, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which){
											Intent intent = new Intent( Intent.ACTION_SEND );
											intent.setType("text/plain");
											intent.putExtra( Intent.EXTRA_TEXT, error_msg );
											startActivity(intent);
											finish();
										}
									}
								)
						);
						return true;
					}
				}finally{
					is.close();
				}
			}catch( FileNotFoundException ex ){
				// no error was recorded last time
			}catch( Throwable ex ){
				ex.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Keeps only the 10 newest URIs. For example, adding an eleventh drops the oldest one at index
	 * 0.
	 */
	private void addIntentUri(Uri uri) {
		uri_list.add(uri);
		while (uri_list.size() > 10) {
			uri_list.remove(0);
		}
	}
	
	/**
	 * Logs the display metrics and build details. If Asia/Tokyo does not report a raw offset of
	 * 32,400,000 ms (9 hours), every available time zone is logged.
	 */
	public void dumpDisplayMetrics(){
		DisplayMetrics m = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(m);
		
		int d = m.densityDpi;
		String dpi_name;
		switch(d){
		case DisplayMetrics.DENSITY_LOW: dpi_name = "LOW"; break;
		case DisplayMetrics.DENSITY_MEDIUM: dpi_name = "MEDIUM"; break;
		case DisplayMetrics.DENSITY_HIGH: dpi_name = "HIGH"; break;
		default: dpi_name = "?"; break;
		}
		
		log.i("%s: wh(%d,%d),dpi(%f,%f),dDPI=%d(%s),density=%.2f,sd=%.2f"
			, Build.DEVICE
			, m.widthPixels
			, m.heightPixels
			, m.xdpi
			, m.ydpi
			, m.densityDpi
			, dpi_name
			, m.density
			, m.scaledDensity
		);
		
		
		log.i("Build.VERSION.CODENAME=%s",Build.VERSION.CODENAME);
		log.i("Build.VERSION.SDK_INT=%s",Build.VERSION.SDK_INT);

		log.i("Build.BRAND=%s",Build.BRAND);
		
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
			for(String abi : Build.SUPPORTED_ABIS){
				log.i("Build.SUPPORTED_ABIS[]: %s", abi );
			}
		}else{
			log.i("Build.CPU_ABI=%s",Build.CPU_ABI);
			log.i("Build.CPU_ABI2=%s",Build.CPU_ABI2);
		}
		log.i("Build.DEVICE=%s",Build.DEVICE);
		log.i("Build.DISPLAY=%s",Build.DISPLAY);
		log.i("Build.FINGERPRINT=%s",Build.FINGERPRINT);
		log.i("Build.ID=%s",Build.ID);
		log.i("Build.MANUFACTURER=%s",Build.MANUFACTURER);
		log.i("Build.MODEL=%s",Build.MODEL);
		log.i("Build.PRODUCT=%s",Build.PRODUCT);
		log.i("Build.TAGS=%s",Build.TAGS);
		log.i("Build.TYPE=%s",Build.TYPE);
		
		TimeZone tz = TimeZone.getTimeZone("Asia/Tokyo");
		// 9 * 3600 * 1000 = 32,400,000 ms, the expected raw offset.
		if( tz.getRawOffset() != 9 * 3600 * 1000 ){
			for(String id : TimeZone.getAvailableIDs() ){
				tz = TimeZone.getTimeZone(id);
				log.d("timezone id=%s offset=%s",id,tz.getRawOffset());
			}
		}
	}

	/**
	 * A null intent or an intent without data adds nothing.
	 */
	private void addIntentUri(Intent intent){
		if(null != intent){
			Uri uri = intent.getData();
			int flags = intent.getFlags();

			if (null != uri) {
				log.d("addIntentUri: uri=%s, flags=0x%x", uri, flags);
				/*
				Intentフラグ FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY の確認。URLスキームからactivityを新しく開いた際、以下のフラグがあるものは下位のactivityにintentがリレーされたものなので破棄する。
				*/
				if (0 != (flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)) {
					log.d("addIntentUri: skip. FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY detected.");
				} else {
					addIntentUri(uri);
				}
			}
		}
	}

	/**
	 * On restore, reads the saved queue and flags. Otherwise it queues the intent's URI, applies
	 * developer debug hosts, or shows a BB notification. It then handles the background-start
	 * action and loads logos if the area check has already passed.
	 */
	void initialize_or_restore(Bundle savedInstanceState, Intent intent){
		/**
		 * URLスキームの初期化をここで行う
		 */

		if (null != savedInstanceState) {
			// 復帰情報あり。
			uri_list = savedInstanceState.getParcelableArrayList("uri_list");
			state_permission_requesting = savedInstanceState.getBoolean("permission_requesting");
			play_service_location_ok = savedInstanceState.getBoolean("play_service_location_ok");
			play_service_error = savedInstanceState.getString("play_service_error");
		} else {
			// 復帰情報なし。URLスキームを記録
			if (null == uri_list) uri_list = new ArrayList<>();

			// On this path intent must not be null; onCreate passes getIntent() and onNewIntent
			// passes its argument.
			Uri uri = intent.getData();
			if (null != uri) {
				// Developer builds accept a debug host whose /settings query overrides domain
				// preferences and shows a notice that cannot be cancelled. Such URIs are never
				// queued.
				if (SolvolorMeta1.DEVELOPER_MODE && "debug".equals(uri.getHost())) {
					if ("/settings".equals(uri.getPath())) {
						if (null != uri.getQueryParameter("solvolor_domain"))
							PreferencesUtils.putString(this, "KEY_DEBUG_SELECT_DOMAIN", uri.getQueryParameter("solvolor_domain"));
						if (null != uri.getQueryParameter("api_solvolor_domain"))
							PreferencesUtils.putString(this, "KEY_DEBUG_SELECT_API_DOMAIN", uri.getQueryParameter("api_solvolor_domain"));
						if (null != uri.getQueryParameter("account_solvolor_domain"))
							PreferencesUtils.putString(this, "KEY_DEBUG_SELECT_ACCOUNT_DOMAIN", uri.getQueryParameter("account_solvolor_domain"));

						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setMessage(R.string.dialog_debug_scheme_change_host_message);
						builder.setCancelable(false);
						builder.create().show();
					}

				} else {
					addIntentUri(intent);
				}
			} else if (null != intent.getExtras() && null != intent.getExtras().get("BB_Content")){
				BbNotificationManager.Companion.getInstance(getApplicationContext()).showLocalContent(intent.getExtras());

			}

		}

		// A background start with no data queues play_last, so the next dispatch restarts the last
		// playback.
		if (null != intent && "jp.solvolor.player.ACTION_BACKGROUND_START".equals(intent.getAction())) {
			background_start = true;
			if (null == intent.getData())
				addIntentUri(Uri.parse("solvolor://solvolor.jp/play_last"));
		}

		// The logos are loaded only once the manager has a valid area, and each one only if it is
		// still null.
		if (solvolor.isInitialized() && ! solvolor.hasAreaAuthError()) {
			if (null == station_logo_1) station_logo_1 = V6StationLogoLoader.loadStationLogoMap(solvolor, getMeta(), env.context, 1);
			if (null == station_logo_2) station_logo_2 = V6StationLogoLoader.loadStationLogoMap(solvolor, getMeta(), env.context, 2);
			if (null == program_fallback_live) program_fallback_live = V6StationLogoLoader.loadProgramFallback(solvolor, getMeta(), env.context, ((SolvolorMeta1) solvolor.getMeta()).getProgramImageFilenameLive());
			if (null == program_fallback_timefree) program_fallback_timefree = V6StationLogoLoader.loadProgramFallback(solvolor, getMeta(), env.context, ((SolvolorMeta1) solvolor.getMeta()).getProgramImageFilenameTimeFree());
		}
	}

	/**
	 * Logs the back-stack entries, the attached fragments and the current page, for debugging.
	 */
	void page_dump(){
		FragmentManager fm = getSupportFragmentManager();

		int count = fm.getBackStackEntryCount();
		log.d("backstack: count=%s", count);

		for(int i = 0; i < count; i++) {
			FragmentManager.BackStackEntry bse = fm.getBackStackEntryAt(i);
			log.d("backstack[%s]: %s", i, bse.getName());
		}

		List<Fragment> fragments = fm.getFragments();
		if (null != fragments) {
			for (Fragment fragment : fragments) {
				log.d("getFragments: %s", fragment);
			}
		}
		SolvolorFragmentBase rfb = page_get();
		log.d("findFragmentById: %s", rfb);
	}

	/**
	 * An index of 0, or one outside the table, gives a transaction with no custom animation. For
	 * example, 1 applies right_to_center, center_to_left, left_to_center and center_to_right.
	 */
	FragmentTransaction createFragmentTransaction(int trans_index){
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (1 <= trans_index && trans_index < page_animation_list.length) {
			int[] next_anim = page_animation_list[trans_index];
			transaction.setCustomAnimations(next_anim[0], next_anim[1], next_anim[2], next_anim[3]);
		}
		return transaction;
	}

	// 現在のメインフラグメントを入れ替え。Stackはつかわない。
	void page_replace(SolvolorFragmentBase fragment, int trans_index) {
		SolvolorFragmentBase current = page_get();
		log.d("replace %s => %s", current, fragment);

		// The replace is not added to the back stack. Pending transactions are executed
		// afterwards, so page_get sees the new fragment at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			createFragmentTransaction(trans_index)
					.replace(R.id.fragment_container, fragment, fragment.toString())
					.commit();
		}else{
			createFragmentTransaction(trans_index)
					.replace(R.id.fragment_container, fragment, fragment.toString())
					.commit();
			getSupportFragmentManager().executePendingTransactions();

		}
		getSupportFragmentManager().executePendingTransactions();
	}

	/**
	 * The back-stack name "current=>new" lets page_pop find both fragments through their toString
	 * values. With no current page the name is "null".
	 */
	public void page_push(SolvolorFragmentBase fragment, int trans_index) {
		SolvolorFragmentBase current = page_get();
		// 前の画面とstack_nameの組み合わせを登録
		String stack_name = (null == current) ? "null" : current.toString() + "=>" + fragment.toString();

		createFragmentTransaction(trans_index)
				.replace(R.id.fragment_container, fragment, fragment.toString())
				.addToBackStack(stack_name)
				.commit();

		getSupportFragmentManager().executePendingTransactions();
	}

	/**
	 * Returns false when the back stack is empty. Otherwise it sets the pop animations on the
	 * fragments named in the top entry, removes a current fragment that differs from the pushed
	 * one, and then pops immediately.
	 */
	public boolean page_pop(int trans_index) {
		FragmentManager fm = getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();

		FragmentManager.BackStackEntry bse = (0 == count) ? null : fm.getBackStackEntryAt(count-1);
		if (null == bse) {
			log.d("page_pop: back stack is empty.");
			return false;
		}
		Matcher m = reBackStackName.matcher(bse.getName());
		SolvolorFragmentBase canceling = null;
		SolvolorFragmentBase next = null;
		if (m.matches()) {
			canceling = getFragmentByName(m.group(1));
			next = getFragmentByName(m.group(2));
			log.d("page_pop: back stack[%s]: %s=>%s", (count -1), canceling, next);
		}
		// The table is indexed before the range test, so trans_index must lie in 0..11.
		int[] next_anim = page_animation_list[trans_index];
		if (1 <= trans_index && trans_index < page_animation_list.length) {
			if (null != canceling) canceling.setNextAnimation(next_anim[2]);
			if (null != next) next.setNextAnimation(next_anim[3]);
		}
		// 入力された履歴と現在の画面の整合性が取れていない場合、無理やり画面を流してcurrentをactivityから削除する。
		SolvolorFragmentBase current = page_get();
		// When the entry did not resolve, next is null, so any current fragment is removed here
		// before the pop.
		if (null != current && current != next) {
			log.d("page_pop: mismatch current fragment. found=%s stack=%s (stack entry:%s)", current, next, bse.getName());
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			if (1 <= trans_index && trans_index < page_animation_list.length) {
				transaction.setCustomAnimations(next_anim[3], next_anim[3], next_anim[3], next_anim[3]);
			}
			transaction.remove(current).commit();
			getSupportFragmentManager().executePendingTransactions();
		}
		fm.popBackStackImmediate();

		return true;
	}
	/**
	 * Returns true only for the fragment that page_pop_to_main recorded last, and it clears that
	 * record so the next call returns false.
	 */
	public boolean isBackStacking(SolvolorFragmentBase fragment) {
		boolean isStacking = false;
		if(null != endStackFragment)
			isStacking = endStackFragment.equals(fragment);

		if(isStacking) endStackFragment = null;

		return isStacking;
	}

	/**
	 * Sets a stopper at 0 when playing, then walks the back stack from the bottom. The first entry
	 * whose left fragment is detached, is the area check or the main menu, or is a home detail in
	 * the bottom entry, is popped inclusively, and that fragment is returned.
	 */
	private SolvolorFragmentBase page_pop_to_main(int trans_index) {
		if(solvolor.isInitialized() && solvolor.getPlayStatus().isPlaying()){
			// 再生中ならストッパーを設定する
			solvolor.setStopper(0L);
		}
		// エリア認証画面・メイン画面(先頭の番組詳細を含む)の位置までバックスタックを戻す
		FragmentManager fm = getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();

		for(int i = 0; i < count; i++) {
			FragmentManager.BackStackEntry bse = fm.getBackStackEntryAt(i);
			Matcher m = reBackStackName.matcher(bse.getName());
            if(m.find()){
                SolvolorFragmentBase canceling = getFragmentByName(m.group(1));

                // A left side that no longer resolves counts as the main level too, so stale
                // entries are cleared with it.
                if (null == canceling
                        || canceling instanceof V6FragmentAreaCheck
                        || canceling instanceof V6MainMenuDirectionalFragment) {
                    fm.popBackStack(bse.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    endStackFragment = canceling;
					return canceling;
                }
				// A home detail is treated as the main level only in the bottom entry, so a detail
				// opened first is kept and reused by the time-shift openers.
				if (canceling instanceof V6FragmentHomeDetailProgram && i == 0) {
					fm.popBackStack(bse.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
					endStackFragment = canceling;
					return canceling;
				}
            }
		}
		endStackFragment = null;

		return null;
	}

	public FragmentController getFragmentController() {
		return fragmentController;
	}

	/**
	 * The central router, called on resume, after the area check, after login steps and from
	 * open_browser. It returns early on finishing, exit mode, an open dialog, AudienceOne startup
	 * or a pending session update. Otherwise it opens the area check, or drains queued URIs and
	 * opens a restored or initial screen.
	 */
	void page_dispatch(String caller){
		page_dispatch_busy++;
		try{
			log.d("page_dispatch: caller=%s", caller);
			if(isFinishing()) {
				log.d("proc_dispatch: activity is finishing.");
				return;
			}
			if ( ! is_created){
				log.d("proc_dispatch: activity is destroyed.");
				return;
			}

			if (solvolor.isExitMode()) {
				try{
					exit_app("page_dispatch: isExitMode() detected.");
				}catch(Throwable ee){
				}
				return;
			}
			if (isDialogShown()){
				log.d("proc_dispatch: abort. dialog is showing.");
				return;
			}

			// 初回起動処理中
			if(App1.ui_backend.audience_one.procStartUp(solvolor, is_resumed, new AudienceOne.StartUpCallback() {
				@Override
				public void onAAIDComplete(){
					page_dispatch("onAAIDComplete");
				}
				@Override
				public void openBrowser(String url){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

					if (checkImplicitIntent(getApplicationContext(),intent)){
						// ブラウザを開いたバージョンを記録
						int VerCode = DataUtil.getVersionCode(getApplicationContext());
						solvolor.pref().edit().putInt("audienceone_last_browser_version",VerCode).commit();
						//ブラウザ起動
						open_browser(url);
					}else{
						page_dispatch("skip AudienceOne"); // ブラウザないなら無視へ
					}
				}

				@Override
				public String getAAID(final Context context){
					try{
						log.d("get AAID start!");

						AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
						if(null != adInfo && ! adInfo.isLimitAdTrackingEnabled()){
							String s = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
							log.d("get AAID end! %s" , s);
							return s;
						}
						return null;
					}catch(Throwable err){
						log.d("get AAID failed!");
						err.printStackTrace();
						return null;
					}
				}
			})){
				// openBrowser() かAAID取得完了を待つ
				log.d("proc_dispatch: audience_one.procStartUp returns true. waiting aaid or browser action...");
				return;
			}

			// セッション更新が必要ならトークンを更新する
			LoginState state = solvolor.getLoginState();
			// The flag is cleared before initRefreshToken, whose callbacks call page_dispatch
			// again, so this branch runs once.
			if(state.isSessionUpdateRequired()){
				state.setAppStartSessionUpdateRequired(false);
				initRefreshToken();
				return ;
			}

			// 画面がアクティブなときバックグラウンドログイン時のエラーをここで出す。
			if(is_resumed) {
				try {
					getSupportFragmentManager().executePendingTransactions();
				}catch(Throwable ignore){
					ignore.printStackTrace();
				}
				page_dump();
				solvolor.dispatchBackgroundLoginError(env);
			}

			// 未初期化 or areacheckエラーの場合、areacheckを開く。
			if ( ! solvolor.isInitialized() || solvolor.hasAreaAuthError()) {
				log.d("proc_dispatch: area check required.");
				screen_restore_info = null;
				env.handler.post(proc_openAreaCheck);
				return;
			}else{
				BbManager bbManager = BbManager.getInstance(getApplicationContext());
				bbManager.setExtraInfo2(solvolor.getAreaAuthResult().getInstallID(),"");
			}

			cancelBackgroundBoot();

			// 局ロゴ取得
			if (null == station_logo_1) station_logo_1 = V6StationLogoLoader.loadStationLogoMap(solvolor, getMeta(), env.context, 1);
			if (null == station_logo_2) station_logo_2 = V6StationLogoLoader.loadStationLogoMap(solvolor, getMeta(), env.context, 2);
			if (null == program_fallback_live) program_fallback_live = V6StationLogoLoader.loadProgramFallback(solvolor, getMeta(), env.context, ((SolvolorMeta1) solvolor.getMeta()).getProgramImageFilenameLive());
			if (null == program_fallback_timefree) program_fallback_timefree = V6StationLogoLoader.loadProgramFallback(solvolor, getMeta(), env.context, ((SolvolorMeta1) solvolor.getMeta()).getProgramImageFilenameTimeFree());

			// 旧マイリストの同期
			MyListUtils.getInstance().syncOldMyListProgram(solvolor, getContentResolver());
			MyListUtils.getInstance().syncOldMyListOnAirSong();

			// URLスキームの処理
			while (0 < uri_list.size()) {
				// Each URI is removed before it is dispatched, so a nested page_dispatch from
				// open_browser does not handle it twice.
				Uri uri = uri_list.remove(0);
				log.d("proc_dispatch: handle uri %s", uri);
				open_browser(uri.toString(), false);
			}

			//　すでにエリア認証画面の場合、OneLinkで飛んでいるので画面遷移も行う
			Fragment rf = fragmentController.fullScreenFragment();
			// This covers a OneLink target that arrived while the area check screen was shown.
			if(rf instanceof V6FragmentAreaCheck && !TextUtils.isEmpty(oneLinkStationID) && oneLinkTargetTime > 0){
				openTimeShiftDetailFromSchema(10,oneLinkStationID,null,oneLinkTargetTime,true,"");
				oneLinkStationID = null;
				oneLinkTargetTime = 0;
			}

			if(!is_resumed)
				return ;

			// A saved screen, from a background dispatch or from setNewScreen, wins over the
			// initial screen, and restoreNewScreen clears it.
			if(restoreNewScreen())
				return;

			SolvolorFragmentBase rfb = page_get();
	        // The initial screen opens only when there is no page yet or the page is the area
	        // check. Logged-in users first see the unpaid warning, which then calls prepareData.
	        if(null == rfb || rfb instanceof V6FragmentAreaCheck){
				// 初期画面展開
				log.d("proc_dispatch: open live top..");
	            if(state.isLogin()){// 未払いの警告を表示してから初期画面を展開する
	            	if(page_get() == null || (page_get().env != null && page_get().env.act != null)) {
						LoginAPIResponse data = state.account_data;
						UnpaidWarning.showUnpaidWarning(this, solvolor.getLoginState().account_data.email, data, this::prepareData);
					}
				}else{
					prepareData();
	            }
            }

		}finally{
			page_dispatch_busy--;
		}
	}

	/**
	 * True when at least one activity can handle the intent, so starting it will not fail for lack
	 * of a handler.
	 */
	boolean checkImplicitIntent(Context aContext, Intent aIntent) {
		PackageManager packageManager = aContext.getPackageManager();
		List<ResolveInfo> activities = packageManager.queryIntentActivities(aIntent, 0);

		if (activities.size() > 0) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Returns the fragment in the main container cast to SolvolorFragmentBase, or null when the
	 * container is empty. mFragmentManager is null after destroy.
	 */
	public SolvolorFragmentBase page_get(){
		return (SolvolorFragmentBase)mFragmentManager.findFragmentById(R.id.fragment_container);
	}

	/**
	 * Returns the first attached SolvolorFragmentBase whose toString() equals the name, or null when
	 * none is attached.
	 */
	private SolvolorFragmentBase getFragmentByName(String tag_name){
		List<Fragment> listfragments = getSupportFragmentManager().getFragments();
		if(listfragments != null){
			for(Fragment f : listfragments){
				if(f instanceof SolvolorFragmentBase && f.toString().equals(tag_name)){
					return (SolvolorFragmentBase)f;
				}
			}
		}
		return null;
	}

	/**
	 * Anonymous users skip straight to page_dispatch. Logged-in users fetch user info under the
	 * progress dialog, and success stores the account and dispatches again after 333 ms.
	 */
	public void initRefreshToken() {
		if (!solvolor.getLoginState().isLogin()) {
			page_dispatch("token");
		} else {
			LoginState loginState = solvolor.getLoginState();
			AuthManager.getInstance().requestFetchUserInfo(new AuthManager.FetchUserInfoCallback() {
				@Override
				public void onComplete(LoginAPIResponse data, Boolean forReLogin) {
					progress.dismiss();
					loginState.setInitRefreshFinish(true);
					solvolor.setLoginAccount(data);
					solvolor.getLoginState().solvolor_session_temp = "";
					env.handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							page_dispatch("unpaid warning complete");
						}
					}, 333);
				}

				@Override
				public void onError(LoginAPIResponse errorData, AuthorizationException error) {
					progress.dismiss();
					loginState.setInitRefreshFinish(true);
					// notRejected means no response, or a status other than 403 and 400. With no
					// exception and notRejected, a toast is shown and the activity finishes.
					// Otherwise the user is logged out locally and the page dispatched.
					boolean notRejected = errorData == null || !(errorData.status == 403 || errorData.status == 400);
					if (error == null ? notRejected : false) {
						env.show_toast(true, "\n" + "通信環境の良い場所でアプリを再起動してください");
						finish();
					} else {
						if (!TextUtils.isEmpty(solvolor.getLoginState().solvolor_session_temp)) {
							env.show_toast(true, getString(R.string.exchange_session_failed_dialog));
						}
						localLogout();
						page_dispatch("login permanent error ");
					}
					if (!TextUtils.isEmpty(solvolor.getLoginState().solvolor_session_temp)) {
						solvolor.getLoginState().solvolor_session_temp = "";
					}
				}
			}, 0, true);
			runOnUiThread(() -> progress.show());

		}
	}

	/**
	 * Chooses the current area (the last area for area-free users, otherwise the local area) and
	 * resolves userKey. It clears local my-lists before the first genre registration, uploads
	 * local my-lists, fetches product IDs and starts the presenter's data load, which ends in
	 * onPrepareDataComplete.
	 */
	private void prepareData() {
		MyListUtils.getInstance().syncOldMyListProgram(solvolor, getContentResolver());
		MyListUtils.getInstance().syncOldMyListOnAirSong();

		if (TextUtils.isEmpty(StationsByArea.getInstance().getCurrentLocationId())) {
			LastAreaDTO lastAreaDTO = RealmOperation.getLastAreaDTO();
			if (solvolor.getLoginState().isAreaFree() && lastAreaDTO != null) {
				StationsByArea.getInstance().setCurrentLocationId(lastAreaDTO.lastAreaId);
			} else {
				StationsByArea.getInstance().setCurrentLocationId(solvolor.getLocalArea().id);
			}
		}

		try {
			LoginAPIResponse data = LoginAPIResponse.decodeJSON(SolvolorPref.getConfig(this).getString("login_account_data", null));
			userKey = data == null || data.sub == null ? solvolor.getMeta().getInstallID() : data.sub;
		} catch (IOException e) {
			e.printStackTrace();
		}
		boolean firstStart = PreferencesUtils.getBoolean(env.context, "firstStart", true);
		boolean isGenReged = solvolor.pref().getBoolean("genre_registered", false);
		// Before the first genre registration on first start, local my-list data is deleted so it
		// does not carry over.
		if(firstStart&&!isGenReged){
			//初回起動前
			MyListUtils myListUtils=MyListUtils.getInstance();
			myListUtils.deleteAllLocalMyListProgram(env.context,solvolor);
			myListUtils.deleteAllLocalMyListNoa(env.context,solvolor);
		}
		String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		MyListUtils.getInstance().uploadLocalMyListIfNeeded(solvolor, androidId);
		inAppBillingLoginPresenter.getProductIds();
		presenter.prepareData(userKey, solvolor);

	}

	/**
	 * Only true is saved; false leaves the stored badge flag unchanged.
	 */
	@Override
	public void setShowTopicBadge(boolean isShow) {
		if (isShow) {
			solvolor.pref().edit().putBoolean("is_show_topic_badge", true).commit();
		}
	}

	/**
	 * Polled every 10 ms until resumed. It opens the live top, then a pending URL-scheme live
	 * detail, then one-time dialogs and the first-start or profile screens.
	 */
	@Override
	public void onPrepareDataComplete() {
		if (!is_resumed) {
			// retry until the activity is resumed
			new Handler().postDelayed(this::onPrepareDataComplete, 10);
			return;
		}

		openLiveTop(null, 1, 0);

		if (stationNew != null && aorNew != null && modeNew != -1) {    // URLスキーム
			CurrentProgramInfo currentProgramInfoMap = V6MinimizePlayer.getInstance().getLiveProgramMap();
			isWaitOpenLiveDetail = true;
			// If the root or the live map is not ready yet, isWaitOpenLiveDetail stays true and
			// the detail can open on a later call.
			if (getFragmentController().rootFragment() != null && currentProgramInfoMap != null && currentProgramInfoMap.size() > 0) {
				openLiveDetailFromUrlSchema(currentProgramInfoMap);
			}
		}



		try {
			ConfigurationFileSP config = SolvolorPref.getConfig(this);
			boolean isExecuted = config.getBoolean("KEY_SUPPORT_MYLIST_SORT", false);
			//初回のみ
			if (!isExecuted) {
				RealmOperation.calcFavoriteProgramsWeekDay();
				config.edit().putBoolean("KEY_SUPPORT_MYLIST_SORT", true);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (page_get()!=null){
			// With a default of true, a missing flag shows nothing. onRegistrationComplete sets it
			// to false, and it is set back to true before the dialog is posted, so the dialog
			// appears once.
			if (!page_get().env.getSolvolor().pref().getBoolean("registration_complete_shown", true)) {
				page_get().env.getSolvolor().pref().edit().putBoolean("registration_complete_shown", true).commit();
				page_get().env.act.runOnUiThread(() -> {
					env.handler.postDelayed(showRegistCompDialog, 1000);
				});

			}
		}

		boolean firstStart = PreferencesUtils.getBoolean(env.context, "firstStart", true);
		boolean isGenReged = solvolor.pref().getBoolean("genre_registered", false);
		long firstStartTime = PreferencesUtils.getLong(env.context, "KEY_FIRST_START_TIME_MILLIS", 0);
		boolean isSaved = PreferencesUtils.getBoolean(env.context, "KEY_IS_SAVED_PROFILE", false);
		// Adds 86,400,000 ms, one day. For example, a first start at noon makes the profile screen
		// eligible from noon the next day.
		long firstStartAddOneDay = firstStartTime + 1000L * 60 * 60 * 24;
		// First start without genres shows the feature screen. Otherwise a missing first-start
		// time is set now, or the profile screen is offered to anonymous users who have not saved
		// a profile once a day has passed.
		if (firstStart && !isGenReged) {
			new Handler().postDelayed(() -> {
				addFragment(FragmentAppFeature.newInstance());
			}, 500);

		} else if (firstStartTime == 0) {
			PreferencesUtils.putLong(env.context, "KEY_FIRST_START_TIME_MILLIS", System.currentTimeMillis());
		} else if (!isSaved && !solvolor.getLoginState().isLogin() && System.currentTimeMillis() >= firstStartAddOneDay) {
			new Handler().postDelayed(() -> {
				addFragment(FragmentUserProfile.newInstance());
			}, 500);
		}
	}

	/**
	 * Shown only when no dialog with that tag exists. The blur ends when the dialog is dismissed,
	 * and the plan screen can be opened from it.
	 */
	private void showRegistrationCompleteDialog() {
		FragmentManager fm = getSupportFragmentManager();
		String paymentMethod = solvolor.getLoginState().account_data.paymentMethod;
		// The flag tells the dialog whether the payment method is a store (google or apple). A
		// null method gives false.
		FragmentRegistrationCompleteDialog dialog = FragmentRegistrationCompleteDialog.newInstance(paymentMethod != null && (paymentMethod.equals("google") || paymentMethod.equals("apple")));

		if (fm.findFragmentByTag("FragmentRegistrationCompleteDialog") == null) {
			BlurHelper blurHelper = new BlurHelper(env.act, (ViewGroup) env.act.findViewById(R.id.fragment_container));
			blurHelper.startBlur();
			dialog.show(getSupportFragmentManager(), "FragmentRegistrationCompleteDialog");
			dialog.setOnDismissListener(new FragmentRegistrationCompleteDialog.OnDismissListener() {
				@Override
				public void onDismiss() {
					blurHelper.endBlur();
				}

				@Override
				public void onDetailSelect() {
					addFragment(FragmentSelectPlan.newInstance());
				}
			});
		}

	}



	/**
	 * Runs once for each pending request. It adds a live detail unless the same station's program
	 * with the same start is already shown live, and then shows the campaign dialog.
	 */
	public void openLiveDetailFromUrlSchema(CurrentProgramInfo ci) {
		if (stationNew != null && aorNew != null && modeNew != -1 && isWaitOpenLiveDetail) {
			isWaitOpenLiveDetail = false;

			SolvolorProgram.Item currentProgram = null;
            boolean sameStation = false;
            boolean sameStart = false;
			boolean sameBlue = false;

			Fragment fragment = getFragmentController().currentFragment();
			currentProgram = getLiveSolvolorProgramItemOrShowError(stationNew);
			// check whether the same live program is already shown
			if (fragment instanceof V6FragmentHomeDetailProgram) {
				// Equal means the same station, the same start time and the live state, and each
				// test depends on the previous one.
				V6FragmentHomeDetailProgram shownDetail = (V6FragmentHomeDetailProgram) fragment;
				if (currentProgram != null) {
                    SolvolorProgram.Item shownProgram = shownDetail.showing_program;
                    sameStation = currentProgram.station_id.compareTo(shownProgram.station_id) == 0;
                    sameStart = sameStation && currentProgram.time_start == shownProgram.time_start;
					sameBlue = sameStart && shownDetail.isblue();
				}
			}
			if (currentProgram != null) {
				if (!sameStation || !sameStart || !sameBlue) {
					V6FragmentHomeDetailProgram fragmentLive = V6FragmentHomeDetailProgram.newInstance(modeNew, stationNew, currentProgram,
							aorNew, true, true, 1,true);
					BaseFragment rootFragment = (BaseFragment) getFragmentController().rootFragment();
					rootFragment.addFragment(fragmentLive);
				}
			}
			showCampaignDialog(stationNew, "image_before_simul_play");
		}
	}




	/**
	 * Returns the saved ShareType. It returns null when none is saved, or when valueOf throws
	 * because the saved name no longer matches a constant.
	 */
	public ShareType getCommentTarget() {
        try {
			String name = solvolor.pref().getString("CellProgramActionPostTarget", null);
			if (name != null) {
				return ShareType.valueOf(ShareType.class, name);
			}
        } catch (Throwable e) {
        }
        return null;
    }

	public void startCommentTargetAuth(ShareType target) {
		solvolor.pref().edit().putString("COMMENT_TARGET_AUTH_TYPE", target.name()).commit();
	}

	public boolean isStartCommentTargetAuth(ShareType target) {
		return target.name().equals(solvolor.pref().getString("COMMENT_TARGET_AUTH_TYPE", null));
	}

	/**
	 * Clears any pending auth type, saves or removes the target, toasts for the two share targets,
	 * and updates a detail page that is being shown.
	 */
	public void setCommentTarget(ShareType target) {
        log.d("setCommentTarget type=%s", target);
		SharedPreferences.Editor pref = solvolor.pref().edit();
		pref.remove("COMMENT_TARGET_AUTH_TYPE");
        if (target == null) {
            pref.remove("CellProgramActionPostTarget").commit();
        } else {
            pref.putString("CellProgramActionPostTarget", target.name()).commit();
            switch (target) {
                case TwitterTweet:
                    env.show_toast(false, "コメント先:Twitter");
                    break;
                case FacebookShare:
					env.show_toast(false, "コメント先:Facebook");
					break;
            }
        }
		showCommentTarget(target);
	}

	private void showCommentTarget(ShareType target) {
		SolvolorFragmentBase page = page_get();
		if (page instanceof V6FragmentHomeDetailProgram) {
			((V6FragmentHomeDetailProgram)page).showCommentTarget(target);
		}
	}




	/**
	 * Does nothing unless a boot is running. Otherwise it clears both flags, tells PlayService
	 * that the boot ended and stops fused location.
	 */
	private void cancelBackgroundBoot() {
		if (bBackgroundBootRunning) {
			log.d("cancelBackgroundBoot");
			bBackgroundBootRunning = false;
			background_start = false;
			solvolor.getBackground().setInBackgroundBoot(background_start);

			Intent i = new Intent(ActCustomSchema.this, PlayService.class);
			i.setAction("jp.solvolor.Player.ACTION_BACKGROUND_BOOT_END");
			PlayService.sendIntent(ActCustomSchema.this, i);

			endGoogleLocation();
		}
	}

	/**
	 * Errors during a background boot are spoken, because no screen is visible.
	 */
	void sayBackgroundBootError(String err) {
		log.d("sayBackgroundBootError: %s", err);
		solvolor.getBackground().addSpeech(err);
	}
	/**
	 * This is a polling step re-posted through proc_openAreaCheck. It stops without re-posting on
	 * a null solvolor, when finishing, or in exit mode. It ends by dispatching "area check complete"
	 * or by cancelling the background boot.
	 */
	void updateBackgroundAreaAuth() {
		if (solvolor == null) {
			log.d("updateBackgroundAreaAuth: solvolor is null");
			return;
		}
		if (isFinishing()) {
			log.d("updateBackgroundAreaAuth: isFinishing is true");
			return;
		}
		if (solvolor.isExitMode()) {
			log.d("updateBackgroundAreaAuth: isExitMode is true");
			return;
		}
		// While a dialog is open the check is re-posted after one second, and nothing else
		// happens.
		if (isDialogShown()) {
			log.d("updateBackgroundAreaAuth: isDialogShown is true.");

			env.handler.postDelayed(proc_openAreaCheck, 1000);
			return;
		}

		// A disabled location provider is spoken and cancels the boot, but the method goes on to
		// the location client checks.
		if (!provider_checked) {
			if (!LocationChecker.isProviderEnabled(env.context)) {
				sayBackgroundBootError("位置情報が必要です。");

				cancelBackgroundBoot();
			}
			provider_checked = true;
		}

		if (mGoogleApiClient.isConnecting()) {
			log.d("mGoogleApiClient.isConnecting is true. waiting...");

			// 1 frame = 16.666 msec
			// wait 10 frame.
			env.handler.postDelayed(proc_openAreaCheck, 166);
			return;
		}
		startGoogleLocation();
		if (mIsTracking) {
			if (!mIsLocationListenerRegistered) {
				log.d("waiting google location request. waiting...");

				// 1 frame = 16.666 msec
				// wait 10 frame.
				env.handler.postDelayed(proc_openAreaCheck, 166);
				return;
			}
		}

		// Area auth starts once per request; proc_openAreaCheck set the flag when the boot began.
		if (solvolor.isAreaAuthRequired()) {
			solvolor.setAreaAuthRequired(false);
			solvolor.startAreaAuth(true);
		}

		AreaAuthResult areainfo = solvolor.getAreaAuthResult();
		if (areainfo == null) {
			log.d("updateBackgroundAreaAuth: getAreaAuthResult is null");
			env.handler.postDelayed(proc_openAreaCheck, 500);
		} else {
			// Reads the state, error and progress while holding the result's monitor.
			synchronized (areainfo) {
				SolvolorMeta1 meta = (SolvolorMeta1) solvolor.getMeta();
				AreaAuthState state = areainfo.getState();
				AreaAuthError error = areainfo.getErrorReason();
				String err = areainfo.getProgress();

				// A completed check dispatches the page, which opens the restored or initial
				// screen.
				if (state == AreaAuthState.Complete) {
					page_dispatch("area check complete");
				} else {
					log.d("updateBackgroundAreaAuth: state is %s", state);
					CharSequence text = null;
					if (state != AreaAuthState.Progress) {
						text = meta.getText(state.getStringId(env.context));
						log.d(" %s %s", state, text);
					} else {
						log.d(" %s %s", state, err);
					}

					// Progress is re-checked every second. Developer area-select mode and an
					// update notice both cancel the boot with a spoken reason.
					if (state == AreaAuthState.Progress) {
						if (SolvolorMeta1.DEVELOPER_MODE) {
							if (meta.is_area_select) {
								sayBackgroundBootError("バックグラウンド起動できません。地域選択モードです。");

								cancelBackgroundBoot();
								return;
							}
						}

						if ("アップデート情報があります".equals(err)) {
							sayBackgroundBootError("バックグラウンド起動できません。radikoアプリのアップデートが必要です。");

							cancelBackgroundBoot();
							return;
						}
						env.handler.postDelayed(proc_openAreaCheck, 1000);
					} else if (state == AreaAuthState.MultiArea) {
						// Several candidate areas need a choice that cannot be made in the
						// background, so the boot ends.
						sayBackgroundBootError("バックグラウンド起動できません。地域選択が必要です。");

						cancelBackgroundBoot();
					} else {
						// Any other state speaks the error's text, or a generic text when it is
						// empty. auth1 errors may override it with a custom message.
						text = meta.getText(error.getStringId(env.context));
						if (TextUtils.isEmpty(text)) {
							text = "不明なエラーです";
						}

						if (error == AreaAuthError.Auth1AuthError) {
							String auth1Error = areainfo.getAuth1Error();
							if (auth1Error != null && auth1Error.length() > 0) {
								Matcher m = reCustomMessage.matcher(auth1Error);
								if (m.find()) {
									text = m.replaceFirst("");
								}
							}
						} else if (error == AreaAuthError.MissingWirelessNetwork) {
							text = "位置情報を取得できませんでした";
						}
						sayBackgroundBootError(text.toString());

						cancelBackgroundBoot();
					}
				}
			}
		}
	}

    /**
     * The dialog cannot be cancelled: the user opens the app's settings page or exits the app.
     */
    private void showDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle("位置情報の使用許可");
        builder.setMessage("ラジコは、あなたの今いるエリア内の放送局が聴けるサービスです。\nラジコを利用するには、位置情報が必要です。\nアプリの権限で位置情報を有効にしてください。");
        builder.setPositiveButton("アプリ情報", (dialog, which) -> {
            showInstalledAppDetails(this, "jp.solvolor.Player");
        });
        builder.setNegativeButton("終了", (dialog, which) -> {
            exit_app("permission request not granted.");
        });
        builder.setCancelable(false);
        AlertDialog dlg = builder.create();
        env.show_dialog(dlg);
        KarteManager.getInstance().sendViewEvent("dialog_error_location_based_service", "（ダイアログ）位置情報エラー");
    }

    /**
     * V6DlgCampaign.create may return null, and then nothing is shown.
     */
    public void showCampaignDialog(String url, String message) {
        Dialog dlg = V6DlgCampaign.create(this, url, message);
        if (dlg != null) {
            dlg.show();
        }
    }


    /**
     * Retries every 10 ms until resumed, then shows the reason screen unless it is already full
     * screen.
     */
    public void showBluetoothPermissionReason() {

        if (!is_resumed) {
            new Handler().postDelayed(() -> showBluetoothPermissionReason(), 10);
            return;
        }

        if (fragmentController.fullScreenFragment() instanceof FragmentBluetoothPermissionReason) return;
        replaceFragment(FragmentBluetoothPermissionReason.newInstance());
    }

    /**
     * アプリの詳細画面
     */
    public static void showInstalledAppDetails(Context context, String packageName) {
        Intent intent = new Intent();
        final int apiLevel = Build.VERSION.SDK_INT;
        // API 9 and up use the standard app details settings action. Older levels start the
        // settings app's details screen with an extra named "pkg" on API 8.
        if (apiLevel >= 9) {              // above 2.3
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", packageName, null);
            intent.setData(uri);
        } else {                           // below 2.3
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            final String appPkgName = (apiLevel == 8 ? "pkg" : "com.android.settings.ApplicationPkgName");
            intent.putExtra(appPkgName, packageName);
        }
        context.startActivity(intent);
    }

    /**
     * Sends app_launch unless this follows a reboot, pops back to the main level, and shows the
     * main menu unless a share URL is pending. tab_index 9 brings the popped fragment's view to
     * the front.
     */
    public void openLiveTop(String station_id, int tab_index, int other_tab_index) {
        if(!isReboot) trackAppLaunch(solvolor.getAreaAuthResult().getInstallID());
        isReboot = false;
        App1.ui_backend.area_auth.setReboot(false);
        {
            // other_tab_index is passed along but page_pop_to_main does not read it.
            SolvolorFragmentBase f_other = page_pop_to_main(other_tab_index);

            if(shareUrlNew == null) {
                replaceFragment(V6MainMenuDirectionalFragment.newInstance());
            } else {
                shareUrlNew = null;
            }

            if (tab_index == 9 && f_other != null) {
                View v = f_other.getView();
                if (v != null) v.bringToFront();
            }
        }
        presenter.setEnablePrepareData(true);
    }

    /**
     * Pops to the main level and replaces the page with a new main menu, using tab_index as the
     * animation index.
     */
    public void openAreaFreeTop(String url, String station_id, int tab_index, int other_tab_index) {
        SolvolorFragmentBase f_other = page_pop_to_main(other_tab_index);

        page_replace(V6MainMenuDirectionalFragment.newInstance(), tab_index);

        if (tab_index == 9 && f_other != null) {
            View v = f_other.getView();
            if (v != null) v.bringToFront();
        }
    }

    /**
     * Same steps as openAreaFreeTop; the URL, station and time are not used in this method.
     */
    public void openTimefreeTop(String url, String station_id, long target_time, int tab_index, int other_tab_index) {
        SolvolorFragmentBase f_other = page_pop_to_main(other_tab_index);

        page_replace(V6MainMenuDirectionalFragment.newInstance(), tab_index);

        if (tab_index == 9 && f_other != null) {
            View v = f_other.getView();
            if (v != null) v.bringToFront();
        }
    }

    /**
     * With the notification flag and both IDs, a known station opens at once when nothing plays,
     * or it is handed to the program-change handler. This applies in the local area, for an
     * area-free station with an area-free user, or for a station in the local list. Then, in every
     * case, a shown detail flicks to live or a new detail is added.
     */
    public void openLiveDetail(int mode, String station_id, String area_region_id, boolean is_rooted_from_notify) {
        if(is_rooted_from_notify && station_id != null && area_region_id != null) {
            SolvolorStation station = solvolor.findStationFromID(station_id);
            if(station != null) {
                String name_area = solvolor.getLocalArea().id;
                if (name_area.equals(area_region_id)) {
                    if( mainMenuDirectionalFragment != null) {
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
                    // Outside the local area, area-free stations need an area-free user; otherwise
                    // the station must be in the local area's list.
                    if (station.areafree) {
                        if( solvolor.getLoginState().isAreaFree()) {
                            if (V6MinimizePlayer.getInstance().getProgram() == null) {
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

        // This part runs on every call, after the notification branch above.
        Fragment fragment = fragmentController.currentFragment();
        if( fragment instanceof V6FragmentHomeDetailProgram) {
            V6FragmentHomeDetailProgram shownDetail = (V6FragmentHomeDetailProgram) fragment;
            shownDetail.resetPrerollChecked();
            shownDetail.flickToLive(mode, station_id, area_region_id, true);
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
                    // While something plays, the detail opens later through the handler on the
                    // mini player.
                    stationNew = station_id;
                    aorNew = area_region_id;
                    V6MinimizePlayer.getInstance().setProgramDetailChangeHandler(onProgramDetailChangeHandler);
                }
            }
        }
    }

    /**
     * Looks the station up in the mini player's live map. Any miss is shown as a toast when
     * resumed, or spoken during a background boot, and returns null.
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

    /**
     * Ensures the main menu, pops to the main level and reuses a popped home detail. Otherwise it
     * records targets when nothing plays, loads the station's programs for target_time, and adds a
     * time-shift detail once resumed with the home root shown.
     */
    public void openTimeShiftDetailFromSchema(int mode, String station_id, String area_region_id, long target_time, boolean is_rooted_from_list, String url) {
        if( mainMenuDirectionalFragment == null) {
            replaceFragment(V6MainMenuDirectionalFragment.newInstance());
        }

        SolvolorFragmentBase f_notuser = page_pop_to_main(8);
        if (f_notuser instanceof V6FragmentHomeDetailProgram) {
            V6FragmentHomeDetailProgram fd_notuser6 = (V6FragmentHomeDetailProgram) f_notuser;
            fd_notuser6.resetPrerollChecked();
            fd_notuser6.disclaimer_closed = false;
            fd_notuser6.flickToTimeShift(mode, station_id, area_region_id, target_time, is_rooted_from_list, "openTimeShiftDetail", url, "", false);
        } else {
            // Targets are recorded only when nothing plays, and the program load below runs in
            // both cases.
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
                        // The range is half-open: a 10:00–11:00 program covers 10:00 but not
                        // 11:00. If none covers target_time, program stays null and the detail is
                        // created without one.
                        if (i.time_start <= target_time && target_time < i.time_end) {
                            program = i;
                            break;
                        }
                    }

                    V6FragmentHomeDetailProgram fd_detail6 = V6FragmentHomeDetailProgram.createTimeShift(mode, station_id, area_region_id, target_time, program, is_rooted_from_list, url, 1);
                    // Re-posts itself every 10 ms until resumed with the home root as root
                    // fragment, selecting the home tab first.
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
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

                    new Handler(Looper.getMainLooper()).post(runnable);
                }
            });
        }
    }

    /**
     * Like openTimeShiftDetailFromSchema, but without forcing the main menu. While something plays
     * it records the target and waits for the player's time-free handler instead of loading.
     */
    public void openTimeShiftDetail(int mode, String station_id, String area_region_id, long target_time, boolean is_rooted_from_list, String url) {
        SolvolorFragmentBase f_notuser = page_pop_to_main(8);
        if (f_notuser instanceof V6FragmentHomeDetailProgram) {
            V6FragmentHomeDetailProgram fd_notuser6 = (V6FragmentHomeDetailProgram) f_notuser;
            fd_notuser6.resetPrerollChecked();
            fd_notuser6.disclaimer_closed = false;
            fd_notuser6.flickToTimeShift(mode, station_id, area_region_id, target_time, is_rooted_from_list, "openTimeShiftDetail", url, "", false);
        } else {
            // The program list loads only when nothing plays.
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
    public void trackAppLaunch(String install_id){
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

    /**
     * The step becomes part of the event name; for example, step 2 sends tutorial_non_complete_2.
     */
    public void trackTutorialNonComplete(int step){
        HashMap m = new HashMap();
        AppsFlyerLib.getInstance().logEvent(env.act.getApplicationContext(), "tutorial_non_complete_" + step, m);
    }

	public void trackTutorialNonCompleteBack(int index) {
		Map<String, Object> aParameters = new HashMap<>();
		AppsFlyerLib.getInstance().logEvent(env.act.getApplicationContext(), "tutorial_non_complete_back_" + index, aParameters);
	}

	private void track_sub(String eventName, String sid) {
		Map<String, Object> eventValues = new HashMap<>();
		// The solvolor_id value is omitted when sid is null.
		if (sid != null) {
			eventValues.put("solvolor_id", sid);
		}
		AppsFlyerLib.getInstance().logEvent(env.act.getApplicationContext(), eventName, eventValues);
	}

	/**
	 * Clears the detail extra map, stops playback with AppExit and sets exit mode, so later
	 * dispatches and resumes exit too, then finishes.
	 */
	public void exit_app(String reason) {
		log.d("exit_app reason=%s", reason);

		V6FragmentHomeDetailProgram.extra_map.clear();

		solvolor.play_stop(PlayStopReason.AppExit);
		solvolor.setExitMode();

		finish();
	}
	
	/**
	 * With background play disabled the only item is exit (index 0). Otherwise index 0 moves the
	 * task to the back and index 1 exits.
	 */
	public void exit_dialog() {
		env.handler.post(new Runnable() {
			@Override
			public void run() {
				if (solvolor.isBackgroundPlayDisabled()){
					env.show_dialog(
						new AlertDialog.Builder(env.act)
							.setTitle(
								getString(R.string.ExitDialog_Confirm))
							.setCancelable(true)
							.setNegativeButton(R.string.ExitDialog_Cancel, null)
							.setItems(new String[] {
								getString(R.string.ExitDialog_Exit)
								},
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
										case 0:
											exit_app("exit dialog");
											break;
										}
									}
								})
							.create()
					);
				}
				else{
					env.show_dialog(
							new AlertDialog.Builder(env.act)
									.setTitle(
											getString(R.string.ExitDialog_Confirm))
									.setCancelable(true)
									.setNegativeButton(R.string.ExitDialog_Cancel, null)
									.setItems(new String[] {
													getString(R.string.ExitDialog_Background),
													getString(R.string.ExitDialog_Exit)
											},
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													switch (which) {
														case 0:
															env.act.moveTaskToBack(true);
															break;
														case 1:
															exit_app("exit dialog");
															break;
													}
												}
											})
									.create()
					);
				}
			}
		});
	}

	/**
	 * With peek true it only reports whether this activity can handle the URL, and with false it
	 * acts on it. It tries player_control paths, alarm registration URLs, share hosts and their
	 * paths, play_last, and live URLs on the app's own scheme, returning false for anything else.
	 */
	private boolean dispatch_url(final Uri url, boolean peek) {
		final List<String> segs = url.getPathSegments();
		
		do{
			// The first block handles player_control/<action>. break leaves the do-while and falls
			// through to the general checks.
			if (segs == null || segs.size() < 2) break;
			if (!"player_control".equals(segs.get(0))) break;
			
			String segs1 = segs.get(1);

			if ("play".equals(segs1)) {
				if (peek) return true;

				// station_id
				SharedPreferences pref = solvolor.pref();
				String station_id = url.getQueryParameter("station_id");
				if (!TextUtils.isEmpty(station_id)) {
					Pattern re = null;

					// A station ID matching the first pattern of a pair is replaced by the first
					// local station whose ID matches the paired pattern. find() matches anywhere
					// in the ID.
					re = Pattern.compile("NHK.*1");
					if (re.matcher(station_id).find()) {
						for (SolvolorStation it: solvolor.getStationList(solvolor.getLocalArea().id)) {
							re = Pattern.compile("JO.*K");
							if (re.matcher(it.id).find()) {
								station_id = it.id;
								break;
							}
						}
					}

					re = Pattern.compile("NHK.*FM");
					if (re.matcher(station_id).find()) {
						for (SolvolorStation it: solvolor.getStationList(solvolor.getLocalArea().id)) {
							re = Pattern.compile("JO.*K-FM");
							if (re.matcher(it.id).find()) {
								station_id = it.id;
								break;
							}
						}
					}

					// Without area-free, a station outside the local area is refused before
					// dispatching.
					if (!solvolor.getLoginState().isAreaFree())
					{
						SolvolorStation.List stations = solvolor.getStationList(solvolor.getLocalArea().id);
						if (stations.findStation(station_id) == null) {
							// local で対応するエリアがない
							log.d("missing station %s in area %s", station_id, solvolor.getLocalArea().id);
							return false;
						}
					}
					return dispatch_url_live(station_id, null, peek, true, false);
				}

				// ライブ
				int header_thumb_mode=pref.getInt("header_thumb_mode", -1);

				// With no station_id, the last play source decides: 1 replays the last live
				// station, 2 the last time-free position, and anything else a random local
				// station.
				if (header_thumb_mode == 1) {

					String header_last_live_station_id =
							pref.getString("header_last_live_station_id", null);
					String header_last_live_area_id =
							pref.getString("header_last_live_area_id", null);
					if (header_last_live_station_id != null) {
						return
								dispatch_url_live(header_last_live_station_id, header_last_live_area_id, peek, true, false);
					}
					return false;
				}
				// タイムフリー
				else if (header_thumb_mode == 2) {
					String header_last_timeshift_station_id =
							pref.getString("header_last_timeshift_station_id", null);
					long header_last_timeshift_time_seek =
							pref.getLong("header_last_timeshift_time_seek", 0);
					if (header_last_timeshift_station_id != null &&
							header_last_timeshift_time_seek != 0) {

						// 同じ番組をタイムフリー再生中?
						PlayStatusReceiver lps = solvolor.getPlayStatus();
						// If the same program is already playing time-free, the current stream
						// time replaces the saved seek.
						if (lps.isTimeShift() && header_last_timeshift_station_id.equals(lps.getStation().id)
								&& lps.getProgramStart() <= header_last_timeshift_time_seek
								&& header_last_timeshift_time_seek < lps.getProgramEnd()) {
							header_last_timeshift_time_seek = lps.getFallbackStreamTime();
						}
						dispatch_url_timeshift(header_last_timeshift_station_id, header_last_timeshift_time_seek, true, null);
					}
					else {
						return false;
					}
				}
				// ランダム
				else {
					return dispatch_url_live_random(false, true);
				}
			}
			else if ("stop".equals(segs1)) {
				// Stopping also reopens the detail of what was playing, without starting playback.
				final PlayStatusReceiver lps = solvolor.getPlayStatus();
				if (lps.isPlaying()) {
					solvolor.play_stop(PlayStopReason.UserControl);

					final SolvolorStation station = lps.getStation();
					if (station != null) {
						if (lps.isTimeShift()) {
							dispatch_url_timeshift(
								station.id, 
								lps.getFallbackStreamTime(),
								false,
								null
							);
						}
						else {
							dispatch_url_live(
								station.id, 
								lps.getAreaOrRegionId(),
								peek,
								false,
								false
							);
						}
					}
				}
			}
			else if ("station_next".equals(segs1)) {
				// Steps one station forward or back in the last channel's list, with wrap-around.
				return dispatch_url_live_delta(1);
			}
			else if ("station_prev".equals(segs1)) {
				return dispatch_url_live_delta(-1);
			}
		}while (false);

		do{
			// Alarm registration URLs are matched by their host or by reg as the second segment.
			// They need the activity resumed, even for a peek.
			if ("reg.solvolor.jp".equalsIgnoreCase(url.getHost()) || (segs.size() >= 2 && "reg".equalsIgnoreCase(segs.get(1)))) {
				log.d("dispatch_url: alarm url? %s", url);
				
				if (!is_resumed) {
					log.e("can't dispatch alarm url because activity is not resumed.");
					return false;
				}

				try {
					final Bundle params = new Bundle();
					// decodeRegistUrl fills params and returns the program. Invalid input throws
					// InvalidParameterException, whose message is toasted.
					final SolvolorProgram.Item item = solvolor.decodeRegistUrl(url, params);
					
					// Opens the favorites tab, then the edit screen after a delay: 1 s when the
					// main menu exists, or 3 s plus 1 s when it does not, so the tab has time to
					// appear.
					if (!peek) { // ここから
						if(page_get() instanceof V6FragmentAreaCheck){
							openLiveTop(item.station_id, 1, 0);
						}
						if(	mainMenuDirectionalFragment != null) {
							mainMenuDirectionalFragment.setSelectedTab(MainDirectionalMenu.MenuItem.MY_FAVORITE);
							new Handler().postDelayed(new Runnable() {
								public void run() {
									Fragment fragment = fragmentController.currentFragment();

									if (fragment instanceof V6FragmentMyFavorite) {
										((V6FragmentMyFavorite) fragment).openSchemeProgramEdit(item, params, url);
									}
								}
							}, 1000);
						}
						else {
							new Handler().postDelayed(new Runnable() {
								public void run() {
									//TODO: ここの処理はフラグメント扱う時にどうなる？
									if (mainMenuDirectionalFragment == null) return;
									mainMenuDirectionalFragment.setSelectedTab(MainDirectionalMenu.MenuItem.MY_FAVORITE);
									new Handler().postDelayed(
											new Runnable() {
												public void run() {
													Fragment fragment = fragmentController.currentFragment();

													if (fragment instanceof V6FragmentMyFavorite) {
														((V6FragmentMyFavorite) fragment).openSchemeProgramEdit(item, params, url);
													}
												}
											},
											1000
									);
								}
							}, 3000);
						}

					} // ここまで
				}
				catch (SolvolorManager.InvalidParameterException e) {
					if (!peek) {
						env.show_toast(true, e.getMessage());
					}
					return false;
				}
				
				return true;
			}

			for (String it : share_url_hosts){
				if (it.equalsIgnoreCase(url.getHost())) {
					final String path = url.getPath();
					
					// A share URL plays the time given by t at station sid; a missing t leaves
					// seek 0, which dispatch_url_timeshift rejects.
					if (reSharePath.matcher(path).find()) {
						log.d("dispatch_url: share url? %s", url);
						if (peek) return true;
						
						try {
							// sid
							String sid = url.getQueryParameter("sid");

							long seek_by_time = 0;

							// time
							String sTime = url.getQueryParameter("t");

							if (!TextUtils.isEmpty(sTime)) {
								// parseTSTimeSpec turns the t parameter into epoch milliseconds
								// for the seek.
								seek_by_time = SolvolorTime.parseTSTimeSpec(sTime);
							}

							// The share URL itself is passed on as the scheme argument of the
							// detail.
							return dispatch_url_timeshift(sid, seek_by_time, false, url.toString());								
						}
						catch (Throwable e) {
							env.show_toast(true,
									"\u30b7\u30a7\u30a2URL\u306e\u518d\u751f\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002");
							return false;
						}
					}

					// Each of these paths needs the activity resumed: paused, it returns false,
					// while a peek still returns true.
					if (reMoveTopicsPath.matcher(path).find()) {
						if (peek) return true;
						if (is_resumed) {
							openTopics();
							return true;
						}
						return false;
					}

					if (reMoveYouPath.matcher(path).find()) {
						if (peek) return true;
						if (is_resumed) {
							openToYou();
							return true;
						}
						return false;
					}

					if (reMovePopularProgramPath.matcher(path).find()) {
						if (peek) return true;
						if (is_resumed) {
							openPopularProgram();
							return true;
						}
						return false;
					}

					if (reMoveSearchPath.matcher(path).find()) {
						if (peek) return true;
						if (is_resumed) {
							openSearch();
							return true;
						}
						return false;
					}

					if (reMoveHistoryProgramPath.matcher(path).find()) {
						if (peek) return true;
						if (is_resumed) {
							openHistoryProgram();
							return true;
						}
						return false;
					}

					if (reMoveAreaSelectPath.matcher(path).find()) {
						if (peek) return true;
						if (is_resumed) {
							openAreaSelect();
							return true;
						}
						return false;
					}

					if (reMoveMyListProgramPath.matcher(path).find()) {
						if (peek) return true;
						if (is_resumed) {
							openMyListProgram();
							return true;
						}
						return false;
					}

					if (reMoveMyListMusicPath.matcher(path).find()) {
						if (peek) return true;
						if (is_resumed) {
							openMyListMusic();
							return true;
						}
						return false;
					}

					// The completion dialog is shown only once, over a blurred container; its
					// login button starts login with no sender info.
					if (reUpdatedPasswordPath.matcher(path).find()) {
						if (peek) return true;
						if (is_resumed) {
							FragmentManager manager = getSupportFragmentManager();
							FragmentPasswordChangeCompletionDialog dialog = FragmentPasswordChangeCompletionDialog.newInstance();
							Fragment f = manager.findFragmentByTag("FragmentPasswordChangeCompletionDialog");
							if(f == null){
								BlurHelper blurHelper = new BlurHelper(this, (ViewGroup)findViewById(R.id.fragment_container));
								blurHelper.startBlur();
								dialog.show(manager, "FragmentPasswordChangeCompletionDialog");
								dialog.setOnLoginListener(() -> {
									startLogin(null);
								});
								dialog.setOnCloseListener(() -> {
									blurHelper.endBlur();
								});
							}
							return true;
						}
						return false;
					}

					if (reUpdatedUserinfoPath.matcher(path).find()) {
						if (peek) return true;
						if (is_resumed) {
							updateMemberInfo();
							return true;
						}
						return false;
					}

					// The redirect is handled only while resumed, so a paused activity reports
					// false.
					if (reOidcCallback.matcher(path).find()) {
						if (peek) return true;
						if (is_resumed) {
							handleAuthorization(url);
							return true;
						}
						return false;
					}
					
				}
			}
			
			// Compared as a whole string, so any extra query or trailing slash does not match.
			if (url.toString().equals("solvolor://solvolor.jp/play_last")) {
				if (peek) return true;
				
				Intent intent = new Intent(this, PlayService.class);
				intent.setAction("play_restart");
				PlayService.sendIntent(this, intent);

				return true;
			}

			// Live URLs on the app's own scheme and host take the station from a single path
			// segment, or from the fragment when the path is "/".
			if (
				"solvolor.jp".equalsIgnoreCase(url.getHost()) && "solvolor".equals(url.getScheme())
			) {
				String path = url.getPath();

				String station = null;

				// /treasuredata and /karte only toggle data sending and leave station null, so
				// dispatch_url_live returns false for them.
				if (!TextUtils.isEmpty(path)) {
					if (path.equals("/treasuredata")) {
						setTDEventEnable(url);
					} else if (path.equals("/karte")) {
						setKarteEventEnable(url);
					} else {
						Matcher m = reLivePath1.matcher(path);
						if (m.find()) {
							station = m.group(1);
						} else if (path.equals("/")) {
							String fragment = url.getFragment();
							if (!TextUtils.isEmpty(fragment)) {
								m = reLiveFragment.matcher(fragment);
								if (m.find()) {
									log.d("dispatch_url: live url? fragment=%s", fragment);
									station = m.group(1);
								}
							}
						}
					}
				}

				// A peek answers true for any URL with this host and scheme, even when no station
				// was found.
				if (peek) return true;

				return dispatch_url_live(station, url.getQueryParameter("area"), peek, true, false);
			}
			// OneLink URLs are accepted without any action here.
			if ("solvolor.onelink.me".equals(url.getHost())) {
				return true;
			}
			
		}while (false);
		
		if (!peek) {
			log.d("dispatch_url: unknown type: %s", url);
		}
		return false;
	}

	/**
	 * Handles the authorization response, if available.
	 */
	private void handleAuthorization(Uri url) {
		Intent response = extractResponseData(url);
		if (response == null) {
			// TODO: Handle no auth
			Log.e("ActCustomSchema", "Failed to extract OAuth2 response from redirect");
			return;
		}

		// The redirect URI is attached as the response intent's data before the exchange.
		response.setData(url);

		// プレイヤーダイアログが開いていれば閉じる
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		for(Fragment f : fragments){
			if(f instanceof MaximizePlayerDialog){
				((MaximizePlayerDialog) f).dismiss();
				break;
			}
		}

		// The trial flag of the current account selects how the code is exchanged.
		final boolean isTrial = solvolor.getLoginState().account_data.isIntermMembersTrial;
		AuthManager.getInstance().exchangeAuthCode(response, isTrial, authorizationCallback);
	}

	/**
	 * Extracts the saved {@link AuthorizationRequest} from the {@link Bundle}.
	 */
	private void extractState(Bundle state) {
		try {
			String authRequestJson = state.getString("authRequest", null);
			mAuthRequest = authRequestJson != null
				 ? AuthorizationRequest.jsonDeserialize(authRequestJson)
				 : null;
		} catch (JSONException ex) {
			// A stored request that cannot be parsed is not recoverable, so the method throws.
			throw new IllegalStateException("Unable to deserialize authorization request", ex);
		}
	}

	/**
	 * An error parameter becomes an exception intent. Otherwise the response is parsed against
	 * mAuthRequest and replaced by STATE_MISMATCH when the states differ, including a state
	 * returned where none was sent. mAuthRequest must already be set.
	 */
	private Intent extractResponseData(Uri url) {
		Intent responseData;
		if (url.getQueryParameterNames().contains("error")) {
			responseData = AuthorizationException.fromOAuthRedirect(url)
					.toIntent();
		} else {
			AuthorizationResponse response =
					new AuthorizationResponse.Builder(mAuthRequest)
							.fromUri(url)
							.build();

			if ((mAuthRequest.state == null && response.state != null)
					|| mAuthRequest.state != null && !mAuthRequest.state.equals(response.state)) {
				Logger.warn(
						"State returned in authorization response (%s) does not match state "
								+ "from request (%s) - discarding response",
						response.state,
						mAuthRequest.state);
				responseData = AuthorizationException.AuthorizationRequestErrors.STATE_MISMATCH
						.toIntent();
			} else {
				responseData = response.toIntent();
			}
		}
		return responseData;
	}

    public interface PlayTimeShiftCallback {
        void onError(String msg);
    }

    /**
     * Ignored while a dialog is up. send_status enable or disable switches sending and shows a
     * notice, and any other value shows an empty notice.
     */
    private void setTDEventEnable(Uri uri) {
        if (env.dialog_manager.isShowing()) return;

        String value = uri.getQueryParameter("send_status");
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

    /**
     * Same rules as setTDEventEnable, applied to the KARTE SDK's opt-in state.
     */
    private void setKarteEventEnable(Uri uri) {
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
     * Needs a known station and a positive time. With need_play it starts playTimeShift; either
     * way it opens the detail when resumed, or saves it for restoreNewScreen.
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
            // The station delay is in seconds and is turned into milliseconds here.
            playTimeShift(station.id, station.delay * 1000L, target_time,
                    new PlayTimeShiftCallback() {
                        @Override public void onError(final String msg) {
                            // onError can run on playTimeShift's background thread, so the message
                            // is posted to the main handler before any toast or speech.
                            env.handler.post(new Runnable() { @Override public void run() {
                                if (is_resumed) { env.show_toast(true, msg); }
                                else { sayBackgroundBootError(msg); }
                            }});
                        }
                    });
        }

        // targetNew is set before the screen opens, so the detail sees the new time.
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
     * Finds the last channel in its area's list and steps by delta. For example, with 5 stations,
     * index 4 plus 1 gives (4+5+1)%5 = 0, and index 0 minus 1 gives (0+5-1)%5 = 4.
     */
    private boolean dispatch_url_live_delta(int delta) {
        LastChannelDTO lastchannelDto = RealmOperation.getLastChannelRealmDTO();
        if (lastchannelDto == null) return false;
        String station_id = lastchannelDto.solvolorStation.id;
        if (station_id == null) return false;

        SolvolorManager.AreaOrRegion aor = solvolor.strictAreaOrRegion(null, station_id, 0);
        if (aor == null) return false;

        int i = aor.station_list.findStationIndex(station_id);
        if (i == -1) return false;

        // step through the station list, wrapping around at both ends
        i = (i + aor.station_list.size() + delta) % aor.station_list.size();
        SolvolorStation station = aor.station_list.get(i);

        // The new station plays only if something is already playing.
        boolean need_play = solvolor.getPlayStatus().isPlaying();

        return dispatch_url_live(station.id, aor.getAreaOrRegionId(), false, need_play, true);
    }
    /**
     * Returns false for an empty local list; quiet_test is passed on as the peek flag.
     */
    private boolean dispatch_url_live_random(boolean quiet_test, boolean need_play) {
        SolvolorArea area = solvolor.getLocalArea();
        SolvolorStation.List station_list = solvolor.getStationList(area.id);

        if (station_list.isEmpty()) {
            log.d("missing station list in area %s", area.id);
            return false;
        }

        int i = random.nextInt(station_list.size());
        SolvolorStation station = station_list.get(i);

        return dispatch_url_live(station.id, area.id, quiet_test, need_play, false);
    }

    /**
     * Resolves the station's area or region, waits for the root fragment, and records the pending
     * live target. Resumed, it plays in place or adds a detail; paused, it saves the screen for
     * restoreNewScreen.
     */
    boolean dispatch_url_live(final String station_id, String area_id, boolean quiet_test, final boolean need_play, final boolean setnow) {
        if(station_id == null)
            return false;
        log.d("dispatch_url: live url? station_id=%s", station_id);
        if(quiet_test)
            return true;
        // solvolor may have been released on destroy, so it is rebuilt first.
        if(solvolor == null)
            initSolvolorManager();
        final SolvolorManager.AreaOrRegion aor = solvolor.strictAreaOrRegion(area_id, station_id, 0);
        if(aor == null) {
            env.show_toast(true, "\u9078\u5c40URL\u306e\u653e\u9001\u5c40\u6307\u5b9a\u304c\u7121\u52b9\u3067\u3059");
            return false;
        }

        // retry until the root fragment is available
        if (getFragmentController().rootFragment() == null) {
            // The retry returns false to the first caller, and the later call does the work.
            new Handler().postDelayed(() -> dispatch_url_live(station_id, area_id, quiet_test, need_play, setnow), 10L);
            return false;
        }

        // These fields are read later by onPrepareDataComplete, openLiveDetailFromUrlSchema and
        // the program-change handler.
        this.stationNew = station_id;
        this.aorNew = aor.getAreaOrRegionId();
        this.modeNew = (aor.area != null)
                ? 9
                : 11;

        // When paused, the screen is saved for restoreNewScreen and true is returned.
        if(is_resumed) {
            if(null == mainMenuDirectionalFragment) {
                showCampaignDialog(stationNew, "image_before_simul_play");

                return true;
            }
            Fragment currentFragment = getFragmentController().currentFragment();
            CurrentProgramInfo current_live = V6MinimizePlayer.getInstance().getLiveProgramMap();
            if( current_live == null) {
                env.show_toast(true, "オンタイマーでの再生に失敗しました");
                return false;
            }

            SolvolorProgram.Item item = current_live.get(stationNew);
            if(item == null) {
                env.show_toast(true, "オンタイマーでの再生に失敗しました");
                return false;
            }
            // If the same live program is already shown live, it plays in place; otherwise a new
            // detail is added on the root.
            if(currentFragment instanceof V6FragmentHomeDetailProgram) {
                V6FragmentHomeDetailProgram v6FragmentHomeDetailProgram = (V6FragmentHomeDetailProgram) currentFragment;
                SolvolorProgram.Item show_program = v6FragmentHomeDetailProgram.showing_program;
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
                // Other screens first hear the event and lose any full-screen fragment before the
                // new detail is added.
                RxBus.publish(new DispatchUrlLiveEvent());
                fragmentController.clearFullScreenFragment();
                V6FragmentHomeDetailProgram fragment =
                        V6FragmentHomeDetailProgram.newInstance( this.modeNew, stationNew, item, this.aorNew, true, true, 1, true );
                ((BaseFragment) getFragmentController().rootFragment()).addFragment(fragment);
            }
        }else {
            // Saved as a type 2 record; the next resumed dispatch opens it through
            // restoreNewScreen.
            saveNewScreenLive(this.modeNew, this.stationNew, this.aorNew);
            return true;
        }
        showCampaignDialog(stationNew, "image_before_simul_play");

        return true;
    }

    /**
     * Waits for the root, closes an emergency dialog and any full screen, selects HOME and sets
     * the home screen to position 4.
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

    /**
     * Same steps as openTopics, ending at home position 2.
     */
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

    /**
     * Same steps as openTopics, ending at home position 6.
     */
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

    /**
     * Same closing steps, then selects the LOOK_UP tab.
     */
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

    /**
     * If my page is not created yet, a one-shot back-stack listener shows the listening history
     * once my page is the top entry. The listener is removed after the first change either way.
     */
    private void openHistoryProgram() {
        if (fragmentController.rootFragment() == null) {
            new Handler().postDelayed(this::openHistoryProgram, 10L);
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(MainDirectionalMenu.MenuItem.MY_PAGE.getTag());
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
            ((FragmentMyPage) myPageFragment).showListeningHistory();
        }
    }

    /**
     * Same structure as openHistoryProgram, but shows the user info on my page.
     */
    private void openMemberInfo() {
        if (fragmentController.rootFragment() == null) {
            new Handler().postDelayed(this::openMemberInfo, 10L);
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(MainDirectionalMenu.MenuItem.MY_PAGE.getTag());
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

    /**
     * Sends the area_select event with the current area. Logged-in users refresh user info first
     * through fetchUserInfoCallback; others open the area screen at once.
     */
    private void openAreaSelect() {
        if (fragmentController.rootFragment() == null) {
            new Handler().postDelayed(this::openAreaSelect, 10L);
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
        // The area screen opens only after the fetch, so a changed area-free state is caught
        // first.
        if (solvolor.getLoginState().isLogin()) {
            progress.show();
            AuthManager.getInstance().requestFetchUserInfo(fetchUserInfoCallback);
        } else {
            addFragment(V6FragmentArea.newInstance(currentAreadId, null));
        }
    }

    /**
     * Closes an edit-user-info full screen, and if member info is current, refreshes user info
     * through userinfoUpdatedFetchUserInfoCallback.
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
        Fragment currentFragment = fragmentController.currentFragment();
        if (fullScreenFragment instanceof FragmentEditUserInfo){
            fragmentController.clearFullScreenFragment();
        }
        if(currentFragment instanceof FragmentMemberInfo){
            progress.show();
            AuthManager.getInstance().requestFetchUserInfo(userinfoUpdatedFetchUserInfoCallback);
        }
    }

    /**
     * Selects the favorites tab and sets its position to 0.
     */
    void openMyListProgram() {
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

    /**
     * Position 1 is set at once when the favorites fragment already existed, otherwise by a
     * one-shot listener after it has been pushed.
     */
    private void openMyListMusic() {
        if (fragmentController.rootFragment() == null) {
            new Handler().postDelayed(this::openMyListMusic, 10);
            return;
        }

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                MainDirectionalMenu.MenuItem.MY_FAVORITE.getTag());
        if (fragment == null) {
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
        if (fragment != null) {
            Fragment f = fragmentController.currentFragment();
            if (f instanceof V6FragmentMyFavorite) {
                ((V6FragmentMyFavorite) f).setCurrentPosition(1);
            }
        }
    }

    /**
     * The flag is removed first, so the dialog shows once for each abnormal end.
     */
    private void showPlayServiceAbEndDialog() {
        PreferencesUtils.remove(this, "KEY_HAS_SHOW_SERVICE_KILLED_BY_SYSTEM_DIALOG");
        new AlertDialog.Builder(this).setMessage(R.string.dialog_ab_end_play_service)
                .setPositiveButton(R.string.help, (dialog, which) -> {
                    open_browser("http://faq.player.example/faq/show/27?back=front%2Fcategory%3Ashow&category_id=5&page=1&site_domain=default&sort=sort_access&sort_order=desc");
                })
                .setNegativeButton(R.string.close, null)
                .create().show();
    }


    /**
     * Expands URL macros and peeks; true means open_browser would handle the URL inside the app.
     */
    boolean isSolvolorUrl(String url) {
        if (url==null || url.length()==0)
            return false;

        return dispatch_url(Uri.parse(solvolor.renderURLMacro(url)), true);
    }

    /**
     * Defaults to queued navigation, which is handled by the next page_dispatch.
     */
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

        // Macros are expanded before both the internal test and the external open.
        String schema = solvolor.renderURLMacro(url);

        // 内部画面処理
        if (dispatch_url(Uri.parse(schema), true)) {
            // Queued URLs are handled by the page_dispatch call just below, after its checks pass.
            if (delayed_navi) {
                uri_list.add(Uri.parse(schema));
            } else {
                // If the immediate dispatch returns false, page_dispatch runs instead.
                if (dispatch_url(Uri.parse(schema), delayed_navi)) return;
            }

            page_dispatch("open_browser");
            return;
        }

        // 外部ブラウザへ遷移
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(schema));
            // NEW_TASK lets the browser open from any context in a task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            env.act.startActivity(intent);
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 利用規約テキストを読み込む
     */
    void loadLegalInfo() {

        // Reads the raw legal text in 2 KB chunks until read returns -1, decodes it as UTF-8 and
        // removes carriage returns; on any error legal_info keeps its earlier value.
        try (InputStream res = getResources().openRawResource(R.raw.legal_info)) {
            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            byte[] buf = new byte[2048];

            for (;;) {
                int i = res.read(buf);
                if (i < 0) break;
                bas.write(buf, 0, i);
            }

            String legal = DataUtil.decodeUTF8(bas.toByteArray());
            legal_info = (legal == null) ? "" : legal;

            //改行コード置換
            legal_info = legal_info.replace("\r","");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the loaded fallback bitmap, which may be null before the area check or after destroy.
     */
    public Drawable getProgramFallbackDrawable(boolean live) {
        return new BitmapDrawable(getResources(), live ? program_fallback_live : program_fallback_timefree);
    }

    /**
     * Toasts when the file has no entry; otherwise opens the image or text variant of the howto
     * screen.
     */
    public void openHowto(SolvolorHowto.Map howtos, String file) {
        SolvolorHowto h = howtos.get(file);
        if (h == null) {
            env.show_toast(true, "データがありません");
            return;
        }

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

    /**
     * Returns the result's own message, or the constant name for known codes. An unknown code
     * without a message returns that empty or null message.
     */
    public static String getConnectionResultErrorMessage(ConnectionResult result) {
        int errorCode = result.getErrorCode();
        String errorMessage = result.getErrorMessage();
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

    /**
     * Acts only when the client is connected and tracking is off. It registers the extra callback,
     * seeds mCurrentLocation with the last fix and requests updates, and the result callback sets
     * the registration flag.
     */
    private void startGoogleLocation() {
        if (mGoogleApiClient.isConnected() == false) {
            log.d("tracking_start: api not connected.");
            return;
        }
        if (mIsTracking != false) return;
        mIsTracking = true;
        mIsLocationListenerRegistered = false;

        // solvolor モジュールの座標取得オブジェクトに、追加 extra の座標通知先を登録
        ((SolvolorMeta1)solvolor.getMeta()).location_checker.setExtraLocationCallback(solvolor_extra_location_callback);

        try {
            // The last known fix answers at once, before any update arrives.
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
            // The fastest interval of 1000 ms lets updates arrive as often as once a second when
            // other requests deliver them.
            request.setInterval(DateUtils.HOUR_IN_MILLIS);
            request.setFastestInterval(1000);
            request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            PendingResult<com.google.android.gms.common.api.Status> result = LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, request, google_location_listener);
            result.setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>() {
                @Override
                public void onResult(com.google.android.gms.common.api.Status status) {
                    // A failed request clears both flags, so the next poll tries again.
                    if (status.isSuccess() == false) {
                        log.d("Google location update started.");
                        String msg = String.format("Playサービスの位置情報を利用できません。エラー %1$d %2$s", status.getStatusCode(), status.getStatusMessage());
                        sayBackgroundBootError(msg);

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
        // Tracking stops and the extra callback is removed even when updates were never
        // registered.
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
            mIsLocationListenerRegistered = false;

            // The flag is cleared before removal, so a second call returns early.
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

    /**
     * Writes a type 1 record to the static screen_restore_info for restoreNewScreen; aor and
     * share_url are left out when null.
     */
    private void saveNewScreenTimeShift(int mode, String station, String aor, long target_time,boolean f_force_seek, String share_url) {
        try {
            JSONObject new_screen = new JSONObject();
            new_screen.put("type", 1);
            new_screen.put("mode", mode);
            new_screen.put("station", station);
            if(aor!=null) new_screen.put("aor", aor);
            new_screen.put("target_time", target_time);
            new_screen.put("force_seek", f_force_seek);
            if(share_url!=null) new_screen.put("share_url", share_url);
            screen_restore_info = new_screen;
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a type 2 record; aor is left out when null.
     */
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
     * Static entry point for background code. It saves the play spec as a type 1 (mode 3) or type
     * 2 (mode 9) record, then on the main thread dispatches on the current activity if it is
     * resumed.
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
        // Posted to the main handler, so it is safe to call from any thread; it is skipped when no
        // resumed activity exists.
        UIUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                ActCustomSchema act = refActivity == null ? null : refActivity.get();
                if (act == null || !act.is_resumed) return;

                act.page_dispatch("setNewScreen");
            }
        });
    }

    /**
     * 保存済みの画面情報があればその画面を開く
     */
    boolean restoreNewScreen() {

        // Only a stored record is acted on, and each handled type clears it.
        if(screen_restore_info!=null) {
            // optInt returns 0 for a missing type, which matches no case, so such a record stays
            // stored.
            int type = screen_restore_info.optInt("type");
            if(type==1) {
                // force_seek is passed as is_rooted_from_list, and null fields stay null.
                openTimeShiftDetail(
                        screen_restore_info.optInt("mode"),
                        screen_restore_info.isNull("station") ? null : screen_restore_info.optString("station"),
                        screen_restore_info.isNull("aor") ? null : screen_restore_info.optString("aor"),
                        screen_restore_info.optLong("target_time"),
                        screen_restore_info.optBoolean("force_seek"),
                        screen_restore_info.isNull("share_url") ? null : screen_restore_info.optString("share_url")
                );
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

    /**
     * Both branches save header_thumb_mode 1 with the station and area, so player_control/play can
     * replay the channel later.
     */
    private void playLiveDetail(String station_id, String aor, SolvolorProgram.Item p_item, boolean is_solvolor, boolean local_station) {
        if(is_solvolor) {
            // A solvolor station starts without an explicit stop reason. A local station passes
            // UserControl. When neither flag is set, nothing plays and nothing is saved. p_item
            // must not be null.
            solvolor.play_start(aor, solvolor.findStationFromID(station_id),p_item.title,p_item.time_start,p_item.time_end,0L,0);
            solvolor.pref().edit().putInt("header_thumb_mode", 1).putString("header_last_live_station_id", station_id).putString("header_last_live_area_id", aor).commit();
        } else if(local_station) {
            solvolor.play_start(aor, solvolor.findStationFromID(station_id),p_item.title,p_item.time_start,p_item.time_end,0L,0, PlayStopReason.UserControl, "");
            solvolor.pref().edit().putInt("header_thumb_mode", 1).putString("header_last_live_station_id", station_id).putString("header_last_live_area_id", aor).commit();
        }
    }

    /**
     * Runs in a parallel background task and reports failures with a message to callback.onError.
     * It resolves the area, loads programs, checks the program can be heard and is allowed,
     * records the target, opens the detail or waits for the player, and saves header_thumb_mode 2.
     */
    void playTimeShift(String station_id, long delay, long target_time, PlayTimeShiftCallback callback) {
        AsyncTaskCompat.executeParallel(
                new AsyncTask<Void, Void, String>() {
                    @Override protected String doInBackground(Void... params) {
                        log.d("playTimeShift: station=%s,tatget_time=%s", station_id, SolvolorTime.formatTSTimeSpec(target_time));
                        SolvolorManager.AreaOrRegion aor = solvolor.strictAreaOrRegion(null, station_id, 1);
                        // A station without an area or region ends here, before the program list
                        // is loaded.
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
                                    if (i.time_start <= target_time && target_time < i.time_end) {
                                        item = i;
                                        break;
                                    }
                                }
                                if (item == null) {
                                    callback.onError("番組情報が見つかりません");
                                    return;
                                }

                                // Time until the program can be heard: delay, time_start and now
                                // are in ms, buffer is in seconds. For example, a start 10
                                // minutes ahead with delay 0 and buffer 30 gives 630000 ms. A
                                // positive value blocks playback.
                                long ms = delay + item.time_start;
                                ms += solvolor.getPlayStatus().getBufferDuration() * 1000L;
                                ms -= System.currentTimeMillis();
                                if (ms > 0) {
                                    // For example, ms = 5,400,000 (90 minutes) takes the hours
                                    // branch: 5,400,000 / 3,600,000 = 1, so one hour is shown, as
                                    // integer division drops the remainder.
                                    callback.onError(String.format("この番組を聴けるのはおよそ%s後です",
                                            ms >= DateUtils.DAY_IN_MILLIS ? String.format("%s日", ms / DateUtils.DAY_IN_MILLIS) :
                                                    ms >= DateUtils.HOUR_IN_MILLIS ? String.format("%s時間", ms / DateUtils.HOUR_IN_MILLIS) :
                                                            ms >= DateUtils.MINUTE_IN_MILLIS ? String.format("%s分", ms / DateUtils.MINUTE_IN_MILLIS) :
                                                                    String.format("%s秒", ms / DateUtils.SECOND_IN_MILLIS)));
                                    return;
                                }

                                SolvolorStation aorStation = aor.station;
                                log.d("playTimeShift: st id=%s,tf=%s,af=%s. pg t=%s,in_ng=%s,out_ng=%s",
                                        aorStation.id, aorStation.timefree, aorStation.areafree,
                                        SolvolorTime.formatEPGTimeSpec(item.time_start), item.ts_in_ng, item.ts_out_ng);
                                V6FragmentHomeDetailProgram.PlayRestriction r = V6FragmentHomeDetailProgram.getAreaErrorMessage(ActCustomSchema.this,
                                        solvolor, aorStation, item, true, false);
                                if (null != r) {
                                    callback.onError(r.msg);
                                    return;
                                }

                                // Set before the screen change, so handlers that read them see
                                // this target.
                                stationNew = station_id;
                                aorNew = aor.getAreaOrRegionId();
                                targetNew = target_time;
                                shareUrlNew = null;

                                if (mainMenuDirectionalFragment != null) {
                                    //MAIN BEHAVIOUR
                                    if (V6MinimizePlayer.getInstance().getProgram() == null) {
                                        // The tab changes after 4 s, the detail is added 3 s later
                                        // and play-start tracking follows 2 s after that: 9 s in
                                        // total from this point.
                                        V6FragmentHomeDetailProgram timeShiftFragment = V6FragmentHomeDetailProgram.createTimeShift(3, station_id, aor.getAreaOrRegionId(), target_time, item, false, null, 2);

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

                                        // The comparison is by reference, so an equal but separate
                                        // item object still sets the handler.
                                        if (V6MinimizePlayer.getInstance().getProgram() != item) {
                                            V6MinimizePlayer.getInstance().setTimeFreeDetailChangeHandler(onTimeFreeDetailHandler);
                                        }
                                    }


                                }

                                // Saved even without a main menu, so player_control/play resumes
                                // this position later.
                                solvolor.pref().edit()
                                        .putInt("header_thumb_mode", 2)
                                        .putString("header_last_timeshift_station_id", aorStation.id)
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
     * Unless an access token exists for a trial member, the auth state is reset and login opens in
     * the browser. A trial member first gets a lodging from the server with the first provider,
     * which ends in onLodgingSuccess.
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
     * Does nothing without an access token.
     */
    public void startConnectSNS(String senderInfo) {
        AuthManager authManager = AuthManager.getInstance();

        if (authManager.getAccessToken() != null) {

            sessionActPresenter.getLodging(authManager.getAccessToken(), senderInfo, false, false, null);
        }

    }

    /**
     * Opens the login page in a browser with REQUEST_AUTH. Each failure path clears the
     * first-start flag and sets the first-start time if unset, so the feature screen is not shown
     * again, then shows the matching dialog.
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

                // On these old versions, a request intent without extras ends quietly after the
                // first-start updates.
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

                // Login and registration both use request code REQUEST_AUTH, so the result cannot
                // tell them apart by code.
                startActivityForResult(authIntent, REQUEST_AUTH);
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

    /**
     * Same choice as startLogin, but the lodging is fetched with the registration flag set.
     */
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
     * Opens the registration page with REQUEST_AUTH, or shows the failure dialog when no browser
     * or intent is available.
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

                startActivityForResult(authIntent, REQUEST_AUTH);
            } else {

                showLoginFailedDialog(R.string.not_available_browser_dialog_for_login);
            }
        } else {

            showLoginFailedDialog(R.string.login_failed_dialog);
        }
    }

    /**
     * Reads the wrapped authIntent extra and checks its package against the installed browsers; a
     * missing or non-Intent extra gives false.
     */
    private boolean isExistAuthBrowserPackage(Intent authIntent) {

        if (authIntent.getExtras() == null) {
            return false;
        }

        Object authIntentObj = authIntent.getExtras().get("authIntent");

        if (authIntentObj == null || !(authIntentObj instanceof Intent)) return false;

        String derivedPackage = ((Intent) authIntentObj).getPackage();

        boolean found = false;
        // The loop scans all browsers; any match sets found.
        for (BrowserDescriptor browserDescriptor : BrowserSelector.getAllBrowsers(getApplicationContext())) {
            if (browserDescriptor.packageName.equals(derivedPackage)) {
                found = true;
            }
        }
        return found;
    }

    /**
     * Posted to the UI thread, because it may be called from auth callbacks on other threads.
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
     * OK restarts the area check through the current page, so page_get must not be null when it is
     * pressed.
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
     * Starts monitoring only when it is not already running, after the notification channel and
     * icon are set.
     */
    private void startMonitoringBbManager() {
        BbManager bbm = BbManager.getInstance(getApplicationContext());
        if (!bbm.isMonitoringRunning()) {
            BbNotificationManager bbNotificationManager = BbNotificationManager.Companion.getInstance(getApplicationContext());
            bbNotificationManager.createNotificationChannel("キャンペーン情報");
            bbNotificationManager.setSmallIconResId(R.drawable.ic_status50_solvolor);
            bbm.setStarted(true);
            bbm.setExtraFlag(false);
            bbm.startMonitoring2();
        }
    }

    public void linkSNS(String currentEmail, SNSProvider provider) {
        linkSNS(currentEmail, provider, null);
    }

    /**
     * The provider's own request code is used, so onActivityResult sends the result to
     * linkSNSHandling.
     */
    public void linkSNS(String currentEmail, SNSProvider provider, String signature) {
        AuthManager authManager = AuthManager.getInstance();
        authManager.initializeSNSLinkAuthRequest(provider.name, currentEmail, signature);

        Intent authIntent = authManager.getSnsLinkAuthReqIntent();
        startActivityForResult(authIntent, provider.requestCode);
    }

    /**
     * Acts only on the oidc_login callback. A server_error query shows an error dialog, and an
     * email or SNS link update refreshes user info and then the member info screen.
     */
    private void linkSNSHandling(Intent linkSNSHandling, int requestCode) {
        if (linkSNSHandling == null || linkSNSHandling.getData() == null || linkSNSHandling.getData().getPath() == null) {
            return;
        }

        if (!linkSNSHandling.getData().getPath().contains("oidc_login/callback")) {
            return;
        }

        // The query is searched as raw encoded text, so parameter order and encoding affect the
        // match.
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

        // An SNS link also sends a success event with the provider name taken from the request
        // code.
        if (linkSNSHandling.getData().getEncodedQuery().contains("event_type=email_address_updated") || linkSNSHandling.getData().getEncodedQuery().contains("event_type=sns_link_updated")) {

            if (linkSNSHandling.getData().getEncodedQuery().contains("event_type=sns_link_updated")) {
                HashMap<String, Object> extraValue = new HashMap<>();
                extraValue.put("sns_type", SNSProvider.getProviderName(requestCode));
                TreasureDataManager.getInstance().sendClickEvent(solvolor, "success_sns_connect", "J-2-0", "", extraValue);
            }

            AuthManager.getInstance().requestFetchUserInfo(new AuthManager.FetchUserInfoCallback() {
                @Override
                public void onComplete(LoginAPIResponse loginAPIResponse, Boolean refreshAuth) {
                    progress.dismiss();
                    // A changed area-free state stores the account and asks to restart the area
                    // check instead of refreshing the screen.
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
     * Maps the two known suspension causes to names; any other cause gives "?".
     */
    public static String getConnectionSuspendedMessage(int why) {
        String str;
        switch (why) {
            case GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED:
                str = "SERVICE_DISCONNECTED";
                break;
            case GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST:
                str = "NETWORK_LOST";
                break;
            default:
                str = "?";
        }
        return str;
    }


    /**
     * True for the seven SNS link codes, 200 to 206.
     */
    private boolean isLinkSNSRequestCode(int requestCode) {
        switch (requestCode) {
            case REQUEST_SNS_LINK_EMAIL:
            case REQUEST_SNS_LINK_FACEBOOK:
            case REQUEST_SNS_LINK_TWITTER:
            case REQUEST_SNS_LINK_LINE:
            case REQUEST_SNS_LINK_YAHOO:
            case REQUEST_SNS_LINK_GOOGLE:
            case REQUEST_SNS_LINK_APPLE:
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
     * Pairs each provider name with its activity request code. getProviderName maps a code back to
     * the name, and isLinked checks the account's provider list.
     */
    public enum SNSProvider {
        EMAIL("email", REQUEST_SNS_LINK_EMAIL),
        TWITTER("twitter", REQUEST_SNS_LINK_TWITTER),
        FACEBOOK("facebook", REQUEST_SNS_LINK_FACEBOOK),
        LINE("line", REQUEST_SNS_LINK_LINE),
        APPLE("apple", REQUEST_SNS_LINK_APPLE),
        GOOGLE("google", REQUEST_SNS_LINK_GOOGLE),
        YAHOO("yahoojapan", REQUEST_SNS_LINK_YAHOO);

        public final String name;
        private final int requestCode;

        SNSProvider(String name, int requestCode) {
            this.name = name;
            this.requestCode = requestCode;
        }

        /**
         * A provider counts as linked when its name appears in the account's provider list.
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

        /**
         * Returns "" for a code that no provider uses.
         */
        public static String getProviderName(int requestCode) {
            for (SNSProvider provider: SNSProvider.values()) {
                if (provider.requestCode == requestCode) {
                    return provider.name;
                }
            }
            return "";
        }
    }
}
