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

/**
 * Main activity. It is the view for the main, session exchange, local station and in-app billing
 * presenters, and it provides the fragment injector. The path patterns below are matched against
 * incoming URIs.
 */
public class ActCustomSchema extends BaseActivity
        implements
            HasSupportFragmentInjector,
            MainContract.MainView,
            ExchangeSolvolorSessionContract.SessionExchangeView,
            SessionContract.ActCustomSchemaSessionCallback,
            LocalStationContract.LocalStationView,
            InAppBillingContract.InAppBillingView {

    public interface PermissionListener {
        void onGranted();

        void onIgnore();
    }

    static final String ACTION_BACKGROUND_START = "jp.solvolor.player.ACTION_BACKGROUND_START";

    static final String KEY_AUTH_REQUEST = "authRequest";

    public static final String KEY_TERMS_UPDATE_DAYS = "KEY_TERMS_UPDATE_DAYS";
    public static final String KEY_PREFS_TERMS_UPDATE_DAYS = "KEY_PREFS_TERMS_UPDATE_DAYS";

    static final boolean debug = true;
    static final boolean DEBUG_LIFECYCLE = true;

    /**
     * These values index rows of page_animation_list. They must stay contiguous from 0, and each
     * new value needs a row at the same index. Row 0 is all zeros, which fragment transactions
     * treat as no animation.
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
     * Activity result codes. Results are told apart only by this value, so each code must differ
     * from every other code sent to the same result callback.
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
     * Permission and resolution codes sit in a low range, apart from the result codes from 100 up.
     * This keeps the two groups from colliding if they are ever handled together.
     */
    static final int REQUEST_CODE_PERMISSION = 1;
    static final int REQUEST_RESOLUTION = 3;
    static final int REQUEST_CODE_BACKGROUND_PERMISSION = 5;
    static final int REQUEST_CODE_BACKGROUND_BLUETOOTH = 6;

    static final String PATH_STATION_NEXT = "station_next";
    static final String PATH_STATION_PREV = "station_prev";
    static final String PATH_PLAY = "play";
    static final String PATH_STOP = "stop";
    static final String PATH_PLAYER_CONTROL = "player_control";

    public static final boolean no_browser = false;

    /**
     * This field is static and public, so it is shared by every instance and survives activity
     * recreation. It keeps the fragment reachable until it is reassigned.
     */
    public static V6MainMenuDirectionalFragment mainMenuDirectionalFragment = null;

    /**
     * Because this field is static, it outlives any single activity instance. It keeps its
     * listener, and whatever that listener references, until it is replaced or set to null.
     */
    private static PermissionListener micListener = null;

    final static String uri_play_last = "solvolor://solvolor.jp/play_last";

    /**
     * NS_TYPE holds one of NS_TYPE_TIMESHIFT, NS_TYPE_LIVE or NS_TYPE_TOPICS. The NS_* keys that
     * follow carry the matching station, time, mode and share details.
     */
    static final String NS_TYPE = "type";
    static final int NS_TYPE_TIMESHIFT = 1;
    static final int NS_TYPE_LIVE = 2;
    static final int NS_TYPE_TOPICS = 3;

    static final String NS_STATION = "station";
    static final String NS_TARGET_TIME = "target_time";
    static final String NS_MODE = "mode";
    static final String NS_FORCE_SEEK = "force_seek";
    static final String NS_SHARE_URL = "share_url";
    static final String NS_AOR = "aor";

    /**
     * These are keys for saved instance state. Renaming one means state saved under the old name
     * is not read back.
     */
    static final String STATE_PERMISSION_REQUESTING = "permission_requesting";
    static final String STATE_PLAY_SERVICE_ERROR = "play_service_error";
    static final String STATE_URI_LIST = "uri_list";
    static final String STATE_PLAY_SERVICE_LOCATION_OK = "play_service_location_ok";

    /**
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

    static final Pattern reSharePath = Pattern.compile( "\\A/share/?\\z" );
    /**
     * The \A and \z anchors make each pattern match the whole path only, so extra segments never
     * match. A trailing ? makes only the last letter optional. For example, this pattern accepts
     * both "/move_screen/topics" and "/move_screen/topic".
     */
    static final Pattern reMoveTopicsPath = Pattern.compile( "\\A/move_screen/topics?\\z" );
    static final Pattern reMoveYouPath = Pattern.compile( "\\A/move_screen/you?\\z" );
    static final Pattern reMovePopularProgramPath = Pattern.compile( "\\A/move_screen/popular_program?\\z" );
    static final Pattern reMoveSearchPath = Pattern.compile( "\\A/move_screen/search?\\z" );
    static final Pattern reMoveHistoryProgramPath = Pattern.compile( "\\A/move_screen/history_program?\\z" );
    static final Pattern reMoveAreaSelectPath = Pattern.compile( "\\A/move_screen/area_select?\\z" );
    static final Pattern reMoveMyListProgramPath = Pattern.compile( "\\A/move_screen/mylist_program?\\z" );
    static final Pattern reMoveMyListMusicPath = Pattern.compile( "\\A/move_screen/mylist_music?\\z" );
    static final Pattern reUpdatedPasswordPath = Pattern.compile( "\\A/password_updated?\\z" );
    static final Pattern reUpdatedUserinfoPath = Pattern.compile( "\\A/userinfo_updated?\\z" );

    static final Pattern reOidcCallback = Pattern.compile( "\\A/oidc_login/callback?\\z" );
    /**
     * This also matches any single-segment path, such as "/share" or "/password_updated". It can
     * only tell a station path apart if the more specific patterns are tried first. For example,
     * "/TBS" captures "TBS".
     */
    static final Pattern reLivePath1 = Pattern.compile( "\\A/([\\w\\-]+)\\z" );
    /**
     * Same rule as reLivePath1, but with no leading slash. It suits a URI fragment such as "TBS".
     */
    static final Pattern reLiveFragment = Pattern.compile( "\\A([\\w\\-]+)\\z" );

    static final String[] share_url_hosts = {
            "solvolor.jp",
            "host-a.example",
            "host-b.example",
            "host-c.example",
            "host-d.example",
            "host-e.example",
    };

    private static final String PREF_KEY_POST_TARGET = "CellProgramActionPostTarget";
    private static final String PREF_KEY_POST_TARGET_AUTH_TYPE = "COMMENT_TARGET_AUTH_TYPE";

    static final LogCategory log = new LogCategory( "RkAct" );

    static final int main_container = R.id.fragment_container;

    static final Random random = new Random();
    /**
     * SimpleDateFormat keeps mutable state during format and parse. This single shared instance
     * must only be used from one thread at a time. Output looks like "13:05:09.042".
     */
    static final SimpleDateFormat date_fmt = new SimpleDateFormat( "HH:mm:ss.SSS", Locale.getDefault() );
    /**
     * A single downloader is shared by every instance of this activity.
     */
    static final ImageDownloader image_downloader = new ImageDownloader();

    public HashMap<String, Bitmap> station_logo_1;
    public HashMap<String, Bitmap> station_logo_2;

    Bitmap program_fallback_live;
    Bitmap program_fallback_timefree;

    /**
     * A weak reference lets static code reach the current activity without keeping a destroyed one
     * alive. get() may return null, so callers must check for it.
     */
    static WeakReference<ActCustomSchema> refActivity = null;

    public SolvolorManager solvolor;
    public SoundUDManager soundudManager;
    public FragmentManager mFragmentManager;
    public ProgramListLoader program_list_loader;
    public LiveProgramTracker program_now_tracker;

    ArrayList<Uri> uri_list;

    String stationNew;
    long targetNew;
    int modeNew;

    String aorTFNew;
    String stationTFNew;

    String aorNew;
    String shareUrlNew;
    String play_service_error;

    public String terminal_terms_update_days;
    public String server_terms_update_days;

    public HelperEnvUI env;
    public boolean is_created;
    public boolean is_resumed;

    public boolean is_play_share_dlg;

    boolean state_permission_requesting;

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

    boolean play_service_location_ok;
    boolean provider_checked;

    private boolean isRequiredExchangeSolvolorSession = false;

    /**
     * These are blank finals. Every constructor must assign each of them exactly once, or the
     * class does not compile. The same holds for the final callbacks, runnables and station ID
     * strings below.
     */
    final int THUMB_NONE;
    final int THUMB_LIVE;
    final int THUMB_TS;

    public boolean isReboot = false;

    public String oneLinkStationID = null;
    public long oneLinkTargetTime = 0L;

    String userKey;

    @Inject
    public MainPresenter presenter;
    @Inject
    public ExchangeSolvolorSessionPresenter exchangeSolvolorSessionPresenter;
    @Inject
    public DispatchingAndroidInjector<Fragment> dispatchingAndroidInjector;
    @Inject
    public SessionActPresenter sessionActPresenter;
    @Inject
    public LocalStationPresenter localStationPresenter;
    @Inject
    public InAppBillingLoginPresenter inAppBillingLoginPresenter;

    private MediaBrowserCompat mMediaBrowser;
    private MediaBrowserCompat.ConnectionCallback connectionCallbacks;
    private CompositeDisposable compositeDisposable;
    private FragmentController fragmentController;
    private SolvolorFragmentBase endStackFragment;
    private ProgressDialog progress;
    private AuthorizationRequest mAuthRequest;


    GoogleApiClient mGoogleApiClient;

    Location mCurrentLocation;
    boolean mIsTracking = false;
    boolean mIsLocationListenerRegistered = false;
    public String legal_info;
    MediaControllerCompat.Callback controllerCallback;

    private Function2<String, String, Unit> ppSdkManagerListener;

    /**
     * This field is static, so it outlives the activity instance that wrote it. A recreated
     * activity sees the same object.
     */
    static JSONObject screen_restore_info;

    final AuthManager.FetchUserInfoCallback startBillingFetchUserInfoCallback;
    final AuthManager.AuthCallback startBillingAuthCallback;
    final AuthManager.AuthorizationCallback authorizationCallback;

    boolean background_start;
    int page_dispatch_busy;

    final Runnable showRegistCompDialog;
    boolean isWaitOpenLiveDetail;
    boolean busy_openAreaCheck;
    public final Runnable proc_openAreaCheck;
    boolean bBackgroundBootRunning;
    Pattern reCustomMessage;

    private final String R1_STATION_ID;
    private final String R1_STATION_ID_PATTERN;
    private final String FM_STATION_ID;
    private final String FM_STATION_ID_PATTERN;

    final AuthManager.FetchUserInfoCallback userinfoUpdatedFetchUserInfoCallback;
    final AuthManager.AuthCallback authCallback;
    final AuthManager.FetchUserInfoCallback fetchUserInfoCallback;
    final AuthManager.AuthCallback userinfoUpdatedAuthCallback;

    final GoogleApiClient.OnConnectionFailedListener connection_fail_callback;
    final GoogleApiClient.ConnectionCallbacks connection_callback;
    final LocationListener google_location_listener;
    final LocationChecker.ExtraLocationCallback solvolor_extra_location_callback;

    ObjectCallHandler<String> onProgramDetailChangeHandler;
    ObjectCallHandler<String> onTimeFreeDetailHandler;

}
