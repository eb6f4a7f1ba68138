/*
 * Shows the detail screen for one radio program: live, time-free (already broadcast) or future.
 * The static factories pack the station, program and entry point into the arguments.
 * onViewStateRestored then routes to flickToLive or flickToTimeShift, which resolve the area or
 * region and the station list and pick a station with setStation. Live programs come from the
 * player's live map. Time-free programs are found by LocalStationTask, which may first remap the
 * station from a share URL and then loads the program list. showProgram renders the header and may
 * start playback; btnPlay_click configures the shared V6MinimizePlayer singleton and starts the
 * stream 200 ms later. While resumed, a V6FeedLoader polls the banner, extra, song, topic,
 * timeline and event feeds, and state such as station, program_start, program_end, is_live,
 * is_blue and is_future is shared by all of these paths.
 */
package jp.solvolor.player;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import io.reactivex.disposables.CompositeDisposable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;
import jp.galdenia.view.TimeSeekBar;
import jp.solvolor.LibBase.PlayStopReason;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibClient.SolvolorFeed;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibClient.SolvolorPreRoll;
import jp.solvolor.LibClient.RadioWeb;
import jp.solvolor.contract.SolvolorNewsContract;
import jp.solvolor.player.adapter.SolvolorNewsAdapter;
import jp.solvolor.player.databinding.V6FragDetailProgramBinding;
import jp.solvolor.player.expansion.Handlers.ObjectCallHandler;
import jp.solvolor.player.expansion.Handlers.VoidCallHandler;
import jp.solvolor.player.loader.CurrentProgramInfo;
import jp.solvolor.player.loader.LoadRequest;
import jp.solvolor.player.model.goods.ArtistGoods;
import jp.solvolor.player.model.news.SolvolorNews;
import jp.solvolor.player.model.program.Program;
import jp.solvolor.player.view.NotificationBadgeView;
import jp.solvolor.player.views.SolvolorContentFragmentBase;
import jp.solvolor.repo.ApiRepository;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import dagger.android.support.AndroidSupportInjection;
import io.karte.android.visualtracking.internal.VTHook;
import java.util.Date;
import java.util.Map;
import jp.galdenia.view.FlickLinearLayout;
import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.player.util.MyListUtils;
import jp.solvolor.player.util.ProgramUtils;
import jp.solvolor.player.view.ProgramDetailScrollView;
import android.util.Log;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.player.model.event.UpdateReadInformationListEvent;
import jp.solvolor.player.model.news.SolvolorNewsResponse;
import jp.solvolor.player.model.station.UserRecommendDTO;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.view.ProgramCell;
import jp.solvolor.singleton.StationsByArea;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.LinearLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import jp.solvolor.player.genre.Genre;
import jp.solvolor.player.loader.LoadCallback;
import jp.solvolor.player.loader.LoadResult;
import jp.solvolor.player.loader.ProgramListLoader;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.Html;
import android.view.Gravity;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import jp.solvolor.LibUtil.CancelChecker;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.player.expansion.ExLinkMovementMethod;
import jp.solvolor.player.model.event.UpdateOnAirSongEvent;
import android.content.DialogInterface;
import android.widget.FrameLayout;
import jp.solvolor.LibBase.TimeFreeLimiterDB;
import jp.solvolor.LibClient.PlayStatusReceiver;
import jp.galdenia.social.TwitterClient;
import jp.solvolor.LibClient.LoginState;
import jp.solvolor.LibClient.PreferencesUtils;
import jp.solvolor.player.helper.ShareInfo;
import jp.solvolor.player.helper.ShareType;
import jp.solvolor.player.model.ticket.ArtistTicketExists;
import jp.solvolor.player.view.BlurHelper;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.widget.Button;
import androidx.core.content.ContextCompat;
import java.io.File;
import jp.solvolor.LibUtil.TextUtil;
import jp.solvolor.player.table.TimefreeFailedRecord;
import org.json.JSONArray;
import org.json.JSONObject;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.ViewTreeObserver;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import java.io.Serializable;
import jp.solvolor.LibBase.SolvolorArea;
import jp.solvolor.player.databinding.LayoutProgramDetailHeaderBinding;
import jp.solvolor.singleton.InAppBillingManager;
import java.text.ParseException;
import java.util.Locale;
import java.util.TimeZone;

public class V6FragmentHomeDetailProgram extends SolvolorContentFragmentBase
    implements View.OnClickListener, SolvolorNewsContract.SolvolorNewsView,
    TimeSeekBar.OnSeekBarChangeListener {

	/**
	 * Marker values that replace share_url once LocalStationTask has handled a share link.
	 * LocalStationTask and TS_startPlaying compare against the same literals rather than these
	 * constants. TS_startPlaying moves the marker from the first to the second value when it sends
	 * the share-play beacon, so that beacon goes out at most once per share link.
	 */
	static final String SHARE_URL_PROCESSED1 = "share_url_processed1";
	static final String SHARE_URL_PROCESSED2 = "share_url_processed2";

	/**
	 * Argument keys for the live factories. onViewCreated reads both as string literals with a
	 * default of false, so a key missing from the arguments means no automatic playback.
	 */
	private static final String STATE_CLICK_PLAY_LIVE = "STATE_CLICK_PLAY_LIVE";
	private static final String STATE_FORCEPLAY = "state_forcePlay";

	private static final String ON_PAGE_CHANGE = "ON_PAGE_CHANGE";
	public static final String STATE_DELIVERY_END_FLAG = "STATE_DELIVERY_END_FLAG";

	static final int PR_OTHER = 0;
	static final int PR_SHOW_LOGIN = 1;
	static final int PR_ALLOW_SEEK = 2;
	static final int PR_MOVE_TO_LIVE = 3;
	static final int PR_STOP_AT = 4;

	/**
	 * Value of showing_sub when no sub view is open. resetProgramDetail restores it, and
	 * handleBackPressed consumes the back press without navigating whenever showing_sub differs
	 * from it.
	 */
	static final int SUB_CLOSED = 0;


	/**
	 * Maps the evid of each synchro ad to the time it was shown or dismissed. The map is static,
	 * so it is shared by every instance of this fragment for as long as the class stays loaded.
	 * extra_update skips any evid already present, so a given ad's dialog opens at most once in
	 * that span.
	 */
	static final HashMap<String, Long> extra_map = new HashMap<>();

	/**
	 * Argument key for the force-seek flag. onViewStateRestored reads it only on the first
	 * initialization and passes it to flickToTimeShift, which hands it to LocalStationTask as
	 * bForceSeek.
	 */
	static final String ARG_FORCE_SEEK = "force_seek";

	static final boolean PREROLL_ENABLED = true;


	/**
	 * Host activity, cast in onViewCreated; the cast throws if the host is not an ActCustomSchema.
	 */
	private ActCustomSchema activity;
	/**
	 * Resolved area or region with its station list. flickToLive, flickToTimeShift and
	 * LocalStationTask set it, and getAreaOrRegionId returns null while it is null.
	 */
	private SolvolorManager.AreaOrRegion aor;
	/**
	 * Filled by AndroidSupportInjection in onViewCreated, so every request method here can only
	 * run after the view exists.
	 */
	@Inject
	public ApiRepository apiRepository;
	private NotificationBadgeView badgeView;

	/**
	 * True for any time-free entry; the factories set it, and btnPlay_click treats a match with
	 * the playing program as already playing regardless of the blue flag.
	 */
	private boolean is_timefree;
	/**
	 * Live versus time-shift display. flickToLive sets it and flickToTimeShift clears it, and
	 * showProgram can switch it to true when the program is on air now.
	 */
	private boolean is_live;
	/**
	 * When true, showProgram starts playback by itself unless this station is already playing.
	 * showProgram resets it after each render, so the automatic start happens at most once per
	 * request.
	 */
	private boolean clickPlayLive;

	/**
	 * The share link when the screen was opened from one, otherwise null. LocalStationTask
	 * overwrites it with a marker literal after processing, and flickToLive clears it.
	 */
	private String share_url;
	/**
	 * Epoch milliseconds that identify the program to show in time-shift mode. btnPlay_click also
	 * uses it as the start position when it lies after program_start.
	 */
	private long target_time;
	/**
	 * Read from the arguments; showProgram starts live playback once when it is set and then
	 * clears it.
	 */
	private boolean forcePlay;
	/**
	 * Created in onViewCreated, filled in onResume by setupRxBus and cleared in onPause.
	 */
	private CompositeDisposable compositeDisposable;
	/**
	 * Index of station within station_list; flick_station steps it and wraps around at both ends.
	 */
	private int station_index;
	/**
	 * Stations the user can flick through: in live mode only those that pass the filter in
	 * flickToLive, in time-shift mode the whole list of the resolved area or region.
	 */
	private SolvolorStation.List station_list;
	private SharedPreferences pref;


	/**
	 * Title of the last program shown. It is used for analytics payloads and is written back to
	 * the arguments under STATE_TITLE.
	 */
	String title_text_last;
	private TextView tvHeaderTitle;
	private ImageView btnHeaderBack;


	/**
	 * Set true when the play button is pressed. It is only read and rewritten in showPlayStatus's
	 * stopped-player branch.
	 */
	boolean isPlayingCurrent;
	/**
	 * True when the player's stream is on this station and inside this program's time range, and
	 * no share link is pending. TS_updateStatusUI sets it, and proc_updateSeekbar only runs while
	 * it holds.
	 */
	boolean mIsCurrentStream;
	boolean mIsPlaying;
	/**
	 * Stream time and the epoch time of its last update, both from PlayStatusReceiver. A value of
	 * 0 in either stops proc_updateSeekbar from estimating the position.
	 */
	long mStreamTime;
	long mStreamTimeUpdate;

	/**
	 * Zero while no sub view is open; any other value makes handleBackPressed swallow the back
	 * press.
	 */
	int showing_sub = SUB_CLOSED;

	/**
	 * Set by showPlayStatus to record which of its branches ran.
	 */
	boolean isCurrentStation;
	private SolvolorStation station;
	/**
	 * The program currently rendered, or null while loading or after an error. Many methods return
	 * early or fall back when it is null.
	 */
	SolvolorProgram.Item showing_program;

	/**
	 * Epoch milliseconds of the program's start and end, also saved in the arguments and in
	 * onSaveInstanceState. program_duration is end minus start clipped to the range 1 to
	 * Integer.MAX_VALUE.
	 */
	long program_start;
	long program_end;
	long program_duration;
	/**
	 * Seek position kept when a seek is refused by an area restriction of type 1 or 4.
	 * proc_error_to_stop hands it to play_stop and then resets it to 0.
	 */
	long recovery_seek_time;
	/**
	 * Seekbar progress when a drag starts; onStopTrackingTouch passes program_start plus this
	 * value to TS_seekTo.
	 */
	private long last_progress;

	/**
	 * Result of the last updatePlayButton run. openShareTargetDialog only offers a bookmark
	 * position when it is true.
	 */
	boolean show_play;
	boolean startPlaying;
	boolean modify_from_dialog;
	boolean isClosingShareDialog;

	/**
	 * Jacket item waiting for proc_jacket_show. updateJacket sets it after a download, and
	 * resetPrerollChecked clears it.
	 */
	SolvolorPreRoll next_jacket_item;

	Toast mToast;

	/**
	 * The time-free disclaimer dialog while it is showing; its onDismiss callback sets it back to
	 * null.
	 */
	Dialog disclaimer_dialog;
	/**
	 * Failed-recording notice from LocalStationTask, dismissed and cleared by its own OK button.
	 */
	private AlertDialog failedRecodeDialog;
	V6DlgShareTarget share_dialog;
	/**
	 * Performer popup and its text. closePerformerPopup dismisses it, and showProgram closes it
	 * when the performer name changes.
	 */
	PopupWindow performer_popup;
	String performer_popup_text;

	/**
	 * The pending program-list request, or null. onDestroyView and resetFeedLoader cancel it, and
	 * each callback clears it before doing anything else.
	 */
	LoadRequest last_program_request;
	/**
	 * Map from station id to the live program, taken from the player singleton in flickToLive and
	 * read by Live_showProgram.
	 */
	private CurrentProgramInfo live_program_map;
	/**
	 * The running share lookup, or null. It is replaced by each flickToTimeShift and cancelled by
	 * onDestroyView and resetFeedLoader.
	 */
	LocalStationTask local_station_task;
	/**
	 * Up to three programs that follow the one shown, collected by getListNextProgram.
	 */
	List<Program> lstProgram;

	/**
	 * Entry-point value from the arguments. btnPlay_click writes it to preferences just before
	 * playing, and bindRecommendList overwrites it when a recommendation is tapped.
	 */
	private String mTetParamKpi = null;
	private String mSearchTag = "";
	private String mSearchGenre = "";

	/**
	 * Singleton mini player shared with the rest of the app. This screen reads its station,
	 * program and flags to decide whether the shown program is already playing.
	 */
	V6MinimizePlayer player = V6MinimizePlayer.getInstance();

	/**
	 * Set by onProgressChanged when a drag changes the progress; onStopTrackingTouch only seeks
	 * when it is true.
	 */
	private boolean seek_by_user = false;

	/**
	 * View binding inflated in onCreateView; all view access except the header toolbar goes
	 * through it.
	 */
	V6FragDetailProgramBinding binding;

	/**
	 * True when the time-free factory asked for time-free playback. It keeps showProgram from
	 * switching an on-air program to live.
	 */
	private boolean isPlayingTF;
	/**
	 * Whether the player is playing this program in time-free mode, saved across recreation.
	 * TS_playing_current_strict is the same test recomputed on each status update.
	 */
	private boolean TS_playing_current;
	/**
	 * Selects the live (blue) style and playback type. It is compared with player.isBlue() to tell
	 * whether the player's content is of the same kind as this screen.
	 */
	private boolean is_blue;
	/**
	 * True when the shown program starts after the pseudo time, unless the arguments mark the
	 * screen as coming from a past-program search.
	 */
	private boolean is_future;
	/**
	 * Set once the preroll check has run for this screen; resetPrerollChecked clears it when the
	 * station or mode changes.
	 */
	private boolean preroll_checked = false;
	/**
	 * My-list state of the shown program, handed to the player in btnPlay_click.
	 */
	private boolean isAddedToMyList = false;
	private String recommendStr = "";
	/**
	 * Set by getStationId; showNextProgram only fills the next-program list while it is true.
	 */
	private boolean isShowNextView = false;
	boolean isAjustTextSize = false;

	/**
	 * Lists filled by the feed tasks and cleared by resetFeedLoader. The final fields are reused,
	 * so views that hold a reference to them see the refreshed content.
	 */
	private final SolvolorFeed.List topics_list = new SolvolorFeed.List();
	private ArrayList<String> artistHasTicket = new ArrayList<>();
	private ArrayList<ArtistGoods> artistGoodsList = new ArrayList<>();


	/**
	 * Auto-stop flag. When it is false, onPause resets the stopper to 0, and onViewStateRestored
	 * restores it after the flick paths clear it through stopAutoStopMode.
	 */
	private boolean is_stopper_set = false;

	/**
	 * Once true, showTimefreeDisclaimer no longer opens the disclaimer for this screen. It is
	 * saved across recreation.
	 */
	public boolean disclaimer_closed;

	// 1分ごとに自身を再登録する
	private final Runnable proc_timeline_time = new Runnable() {
		@Override
		public void run() {
			// Removing the callback before posting keeps at most one pending copy, even when
			// resumeFeedLoader and FeedTaskTimeline call run() directly while a copy is already
			// queued.
			env.handler.removeCallbacks(proc_timeline_time);
			env.handler.postDelayed(proc_timeline_time, 60000L);
			System.currentTimeMillis();
		}
	};

	/**
	 * Registered in onViewCreated and removed in onDestroy. The lambda parameter shadows the
	 * mIsPlaying field, so the field is neither read nor changed. When the player reports that it
	 * is playing, the play button is hidden only if the player has this station, this program's
	 * start time, live media and the same blue flag; a stopped status leaves the button as it is.
	 */
	ObjectCallHandler<Boolean> onStatusChangedHandler = mIsPlaying -> {
		boolean isSameBlue = is_blue == player.isBlue();

		if (mIsPlaying) {
			if (station.id.equals(player.getStationID())
				&& program_start == player.getProgramStart()
				&& player.isMediaPlaying()
				&& isSameBlue) {

				binding.programDetailHeader.btnPlay.setVisibility(View.GONE);

			} else {
				binding.programDetailHeader.btnPlay.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Player data-change callback. It is ignored unless the fragment is resumed. When the player
	 * holds this station with the same blue flag, the player's program replaces the shown one and
	 * the play status is redrawn; otherwise the play button is shown so the user can switch to
	 * this station.
	 */
	VoidCallHandler onDataChangedHandler = () -> {
		if (! isResumed()) {
			return;
		}
		if (station.id.compareTo(player.getStationID()) == 0 && is_blue == player.isBlue()) {
			isAddedToMyList = player.isAddMyList();
			showProgram(player.getProgram());
			showPlayStatus();
		} else {
			binding.programDetailHeader.btnPlay.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Handler on the thread that creates the fragment.
	 */
	Handler handler = new Handler();
	List<SolvolorStation> st_ListTemp = new ArrayList<>();
	/**
	 * Navigation mode: handleBackPressed maps 1, 2 and 3 to the live, area-free and time-free top
	 * screens and throws for any other value.
	 */
	private int mode;
	/**
	 * Cleared on every onResume.
	 */
	boolean isPlayFT = true;
	boolean isPLay = false;


	/**
	 * Last out-of-area event sent by updateAreaErrorMessage, kept to avoid sending it twice for
	 * the same station and start time; a delayed task clears it after 10 seconds.
	 */
	private boolean isSendedOutOfAreaTD = false;
	private String sendedOutOfAreaTDStationID = "";
	private long sendedOutOfAreaTDStartTime = 0;
	/**
	 * Epoch milliseconds before which the jacket dialog must not appear. Zero means no jacket load
	 * is pending, and updateJacket starts a new load only in that state.
	 */
	long jacket_next_show = 0;
	/**
	 * True when updateAreaErrorMessage found a play restriction; updatePlayButton then hides the
	 * play button.
	 */
	private boolean isError;


	/**
	 * Posted by updateJacket once its item has arrived. It opens the jacket dialog only if the
	 * fragment is still resumed, an item is stored and the pending time has not been reset to 0.
	 */
	final Runnable proc_jacket_show = new Runnable() {
		@Override
		public void run() {
			if (! isResumed()) {
				log.d("jacket: proc_jacket_show: fragment not resumed.");
				return;
			}
			if (next_jacket_item == null) {
				log.d("jacket: proc_jacket_show: missing  SolvolorPreRoll item");
				return;
			}
			if (jacket_next_show <= 0) {
				log.d("jacket: onPostExecute: jacket_next_show is zero.");
				return;
			}
			log.d("jacket: show dialog.");
			env.show_dialog(
				DlgJacket.create(
					activity,
					next_jacket_item,
					station == null ? "nazo" : station.id
				)
			);
		}
	};

	/**
	 * Program list of the station loaded by showProgram. Its program_date is compared with
	 * timefreePeriodCalendar by updatePlayButton and openShareTargetDialog.
	 */
	private SolvolorProgram.Station dataItem;

	/**
	 * Replaced with an empty list by getStationId.
	 */
	List<String> lstStationId;

	/**
	 * Banner state: banner_feed is the ad on display, and its evid keeps banner_update from
	 * redrawing the same ad.
	 */
	boolean banner_animation_progress;
	SolvolorFeed banner_feed;
	int banner_height;
	private View mView;
	/**
	 * Time of the last automatic playback start, from SystemClock.elapsedRealtime, used to ignore
	 * a second start within 1000 ms.
	 */
	private long mLastClickTime = 0;


	/**
	 * Refreshes the limiter display once a second. It reposts itself only while updatePlayButton
	 * reports that the time-free check ran, so live and future screens stop after one run.
	 * onResume and LocalStationTask start it, and resetTimefreeLimiter stops it.
	 */
	final Runnable proc_update_limiter = new Runnable() {
		@Override
		public void run() {
			// Removing first keeps one pending copy even when onResume calls run() while a copy is
			// queued.
			env.handler.removeCallbacks(proc_update_limiter);
			if (! isResumed()) {
				return;
			}
			if (updatePlayButton()) {
				env.handler.postDelayed(proc_update_limiter, 1000L);
			}
		}
	};

	/**
	 * Last validity of the stream timestamps, kept so TS_updateStatusUI only logs changes.
	 */
	boolean previous_time_valid = false;
	/**
	 * Recomputed by each TS_updateStatusUI: true only when the player is playing this station and
	 * program, with valid timestamps, no pending share link and the same blue flag.
	 */
	boolean TS_playing_current_strict = false;

	/**
	 * Estimates the playback position of the current stream once a second from the last stream
	 * time and how much wall-clock time has passed since it was reported.
	 */
	final Runnable proc_updateSeekbar = new Runnable() {
		@Override
		public void run() {
			env.handler.removeCallbacks(proc_updateSeekbar);
			// Only the current stream of a known program has a position to estimate.
			if (showing_program == null || ! mIsCurrentStream) {
				return;
			}

			// Zero timestamps mean TS_updateStatusUI found no valid time or the stream belongs to
			// something else.
			if (mStreamTimeUpdate <= 0 || mStreamTime <= 0) {
				return;
			}

			// It reposts only while playing; a paused stream gets one final estimate.
			if (mIsPlaying) {
				env.handler.postDelayed(proc_updateSeekbar, 1000L);
			}

			// Elapsed is forced to at least 0 in case the clock moved backwards and, when paused,
			// to at most 1000. For example, with mStreamTime 10 minutes into the program reported
			// 2500 ms ago while playing, the estimate is 10 minutes 2.5 seconds, clipped to the
			// program's range.
			long elapsed = System.currentTimeMillis() - mStreamTimeUpdate;
			if (elapsed < 0) {
				elapsed = 0;
			}
			if (! mIsPlaying && elapsed > 1000) {
				elapsed = 1000;
			}

			// 放送中番組の時間を時刻スタンプから推定する
			long next = clipLong(
				program_start,
				program_end,
				mStreamTime + elapsed
			);

			clipLong(
				0,
				program_duration,
				next - program_start
			);

		}
	};

	/**
	 * isDialogShow lets the end-of-period dialog open once until btnPlay_click resets it;
	 * isKarteEventSent limits the matching view event to once per instance; canPlay records that
	 * live playback of this station under the other flag is possible.
	 */
	boolean isDialogShow = false;
	boolean isKarteEventSent = false;
	boolean canPlay = false;
	boolean isPlayingCurrentStation = false;

	/**
	 * Stops playback while passing the seek position saved by TS_startPlaying, then forgets it.
	 */
	final Runnable proc_error_to_stop = new Runnable() {
		@Override
		public void run() {
			env.getSolvolor().play_stop(PlayStopReason.UserControl, recovery_seek_time);
			recovery_seek_time = 0L;
		}
	};

	/**
	 * Posted by TS_startPlaying for a type 3 restriction; it switches the screen to live mode 1
	 * for the same station.
	 */
	final Runnable proc_error_to_live = new Runnable() {
		@Override
		public void run() {
			flickToLive(1, station.id, getAreaOrRegionId(), false);
		}
	};

	/**
	 * Feed contents, replaced wholesale by the feed tasks each time they fetch.
	 */
	final RadioWeb.List events_list = new RadioWeb.List();
	final SolvolorFeed.List timeline_list = new SolvolorFeed.List();
	final SolvolorFeed.List song_list = new SolvolorFeed.List();
	/**
	 * Tracks whether the scroll view is at its bottom. banner_update uses it to send the view
	 * beacon at once for a new banner that is already visible.
	 */
	boolean isScrollBottom = false;


	/**
	 * News items from the last successful news request and the adapter built for them. The adapter
	 * is kept so onResume can attach it to a re-created recycler view.
	 */
	private List<SolvolorNews> solvolorNewsList;
	private SolvolorNewsAdapter solvolorNewsAdapter;
	/**
	 * The running loader and its task set. feed_state outlives pauses so resumeFeedLoader can
	 * restart the same tasks; resetFeedLoader clears it.
	 */
	V6FeedLoader feed_loader;
	V6FeedLoader.FeedState feed_state;

	/**
	 * Buttons wired to onClick in onViewCreated and unwired in onDestroyView.
	 */
	static final int[] btn_id_list = new int[]{
		R.id.btnShare,
		R.id.btnMyList,
		R.id.btnPlay,
	};

	/**
	 * Keys of the arguments and saved state. onViewCreated, onSaveInstanceState and
	 * onViewStateRestored also use the same strings as literals, so a changed value must be
	 * changed in those places too.
	 */
	private static final String STATE_COUNT = "STATE_COUNT";
	private static final String STATE_MODE = "mode";
	private static final String STATE_IS_LIVE = "is_live";
	private static final String STATE_STATION_ID = "station_id";
	private static final String STATE_IS_TIMEFREE = "is_timefree";
	private static final String STATE_AREA_ID = "area_id";
	private static final String STATE_IS_PLAY_TF = "STATE_IS_PLAY_TF";
	private static final String STATE_BPLAY = "STATE_BPLAY";
	private static final String STATE_TYPE_FROM_SEARCH_SCREEN = "STATE_TYPE_FROM_SEARCH_SCREEN";
	private static final String STATE_TYPE_FROM_SEARCH_PAST = "STATE_TYPE_FROM_SEARCH_PAST";
	private static final String STATE_TARGET_TIME = "target_time";
	private static final String STATE_SEARCH_TAG = "STATE_SEARCH_TAG";
	private static final String STATE_SEARCH_GENRE = "STATE_SEARCH_GENRE";
	private static final String STATE_TS_PLAYING_CURRENT = "TS_playing_current";
	private static final String STATE_TET_PARAM_KPI = "STATE_TET_PARAM_KPI";
	private static final String STATE_IS_STOPPER_SET = "is_stopper_set";
	private static final String STATE_PREROLL_CHECKED = "preroll_checked";
	private static final String STATE_IS_PLAYING_RECOMMEND = "STATE_IS_PLAYING_RECOMMEND";
	private static final String STATE_CALLBACK_DETAIL = "STATE_CALLBACK_DETAIL";
	private static final String STATE_TITLE = "STATE_TITLE";
	private static final String STATE_PROGRAM_START = "STATE_PROGRAM_START";
	private static final String STATE_PROGRAM_END = "STATE_PROGRAM_END";
	private static final String STATE_SHARE_URL = "share_url";
	private static final String STATE_POS_TAB = "pos_tab";
	private static final String STATE_DISCLAIMER_CLOSED = "disclaimer_closed";

	/**
	 * ライブ再生の生成
	 */
	static public V6FragmentHomeDetailProgram newInstance(
		int mode,
		String station_id,
		SolvolorProgram.Item program,
		String area_or_region_id,
		boolean is_future,
		boolean clickPlayLive,
		int pos_tab,
		boolean forcePlay
	) {

		// The title and start and end times go into the arguments so the header and analytics can
		// work before the program list loads. Live factories always set STATE_IS_LIVE to true.
		Bundle bundle = new Bundle();
		bundle.putInt(STATE_MODE, mode);
		bundle.putBoolean(STATE_IS_LIVE, true);
		// Makes showProgram start live playback once, as soon as no area restriction is found.
		bundle.putBoolean(STATE_FORCEPLAY, forcePlay);
		bundle.putString(STATE_STATION_ID, station_id);
		bundle.putString(STATE_AREA_ID, area_or_region_id);
		bundle.putInt(STATE_POS_TAB, pos_tab);
		bundle.putString(STATE_TITLE, program.title);
		bundle.putLong(STATE_PROGRAM_START, program.time_start);
		bundle.putLong(STATE_PROGRAM_END, program.time_end);
		// Makes showProgram start playback when the station is not already playing.
		bundle.putBoolean(STATE_CLICK_PLAY_LIVE, clickPlayLive);


		V6FragmentHomeDetailProgram fragment = new V6FragmentHomeDetailProgram();
		fragment.setArguments(bundle);
		return fragment;
	}



	/**
	 * 通常のライブ再生の生成
	 */
	static public V6FragmentHomeDetailProgram newInstance(
		int mode,
		String station_id,
		SolvolorProgram.Item program,
		String area_or_region_id,
		boolean clickPlayLipack,
		int pos_tab
	) {

		// Same arguments as the forcing factory without STATE_FORCEPLAY, so onViewCreated reads
		// forcePlay as false.
		Bundle bundle = new Bundle();
		bundle.putInt(STATE_MODE, mode);
		bundle.putBoolean(STATE_IS_LIVE, true);
		bundle.putString(STATE_STATION_ID, station_id);
		bundle.putString(STATE_AREA_ID, area_or_region_id);
		bundle.putInt(STATE_POS_TAB, pos_tab);
		bundle.putString(STATE_TITLE, program.title);
		bundle.putLong(STATE_PROGRAM_START, program.time_start);
		bundle.putLong(STATE_PROGRAM_END, program.time_end);
		bundle.putBoolean(STATE_CLICK_PLAY_LIVE, clickPlayLipack);


		V6FragmentHomeDetailProgram fragment = new V6FragmentHomeDetailProgram();
		fragment.setArguments(bundle);
		return fragment;
	}


	/**
	 * 見逃し再生の生成
	 */
	static public V6FragmentHomeDetailProgram createTimeShift(
		int mode,
		String station_id,
		String area_or_region_id,
		long start,
		SolvolorProgram.Item program,
		boolean force_seek,
		boolean isPlayTF,
		V6FragmentLookUpResult.SearchType fromScreen,
		String tagOrGenre,
		String kpiParam,
		boolean isFromSearchPast
	){
		// STATE_TARGET_TIME is the time LocalStationTask looks up in the station's program list.
		// STATE_IS_TIMEFREE is always true for time-shift factories.
		Bundle bundle = new Bundle();
		bundle.putInt(STATE_MODE,mode);
		bundle.putBoolean(STATE_IS_LIVE,false);

		bundle.putString(STATE_STATION_ID,station_id);
		bundle.putLong(STATE_TARGET_TIME,start);
		bundle.putBoolean(ARG_FORCE_SEEK,force_seek);

		bundle.putString(STATE_AREA_ID, area_or_region_id);
		bundle.putBoolean(STATE_IS_PLAY_TF, isPlayTF);
		bundle.putBoolean(STATE_IS_TIMEFREE, true);

		bundle.putSerializable(STATE_TYPE_FROM_SEARCH_SCREEN, fromScreen); // 検索結果画面から引き渡すための追記。タグ/ジャンルで検索する
		bundle.putString(STATE_TET_PARAM_KPI, kpiParam);
		bundle.putBoolean(STATE_TYPE_FROM_SEARCH_PAST, isFromSearchPast);
		bundle.putString(STATE_TITLE, program.title);

		bundle.putLong(STATE_PROGRAM_START, program.time_start);
		bundle.putLong(STATE_PROGRAM_END, program.time_end);
		// The search word is stored under the tag key or the genre key depending on the search
		// type; for other types neither key is set, and onViewCreated falls back to an empty
		// string.
		if (fromScreen == V6FragmentLookUpResult.SearchType.PROGRAM_TAG) {
			bundle.putString(STATE_SEARCH_TAG, tagOrGenre);
		} else if (fromScreen == V6FragmentLookUpResult.SearchType.SEARCH_GENRE) {
			bundle.putString(STATE_SEARCH_GENRE, tagOrGenre);
		}


		V6FragmentHomeDetailProgram fragment = new V6FragmentHomeDetailProgram();
		fragment.setArguments(bundle);
		return fragment;

	}


	/**
	 * おすすめ見逃し再生の生成
	 */
	static public V6FragmentHomeDetailProgram createTimeShift(
		int mode,
		String station_id,
		String area_or_region_id,
		long start,
		SolvolorProgram.Item program,
		boolean force_seek,
		String tetParamKpi,
		boolean isPlayTF,
		String isPlayingRecommend,
		int pos_tab
	) {

		// Does not store a search type, so getStartingPoint returns OTHER for screens built here.
		Bundle bundle = new Bundle();
		bundle.putInt(STATE_MODE, mode);
		bundle.putBoolean(STATE_IS_LIVE, false);

		bundle.putString(STATE_STATION_ID, station_id);
		bundle.putLong(STATE_TARGET_TIME, start);
		bundle.putBoolean(ARG_FORCE_SEEK, force_seek);
		bundle.putString(STATE_AREA_ID, area_or_region_id);
		bundle.putString(STATE_TET_PARAM_KPI, tetParamKpi);

		bundle.putBoolean(STATE_IS_PLAY_TF, isPlayTF);
		bundle.putBoolean(STATE_IS_TIMEFREE, true);

		// Recommendation string passed through to the player in btnPlay_click.
		bundle.putString(STATE_IS_PLAYING_RECOMMEND, isPlayingRecommend);
		bundle.putInt(STATE_POS_TAB, pos_tab);
		bundle.putString(STATE_TITLE, program.title);

		bundle.putLong(STATE_PROGRAM_START, program.time_start);
		bundle.putLong(STATE_PROGRAM_END, program.time_end);

		V6FragmentHomeDetailProgram fragment = new V6FragmentHomeDetailProgram();
		fragment.setArguments(bundle);
		return fragment;

	}

	/**
	 * 番組共有の生成
	 */
	static public V6FragmentHomeDetailProgram createTimeShift(
		int mode,
		String station_id,
		String area_or_region_id,
		long start,
		SolvolorProgram.Item program,
		boolean force_seek,
		String share_url, int pos_tab
	){
		// Factory for a shared link. A non-null share_url marks the screen both as time-free
		// playback and as a past-search entry, so LocalStationTask never treats the program as
		// future.
		Bundle bundle = new Bundle();
		bundle.putInt(STATE_MODE,mode);
		bundle.putBoolean(STATE_IS_LIVE,false);
		bundle.putString(STATE_STATION_ID,station_id);
		bundle.putLong(STATE_TARGET_TIME,start);
		bundle.putBoolean(ARG_FORCE_SEEK,force_seek);
		bundle.putString(STATE_AREA_ID, area_or_region_id);
		// Read back in onViewStateRestored only on the first initialization, then rewritten by
		// LocalStationTask with a marker once it has been processed.
		bundle.putString(STATE_SHARE_URL, share_url);
		bundle.putBoolean(STATE_IS_PLAY_TF, share_url != null);
		bundle.putBoolean(STATE_TYPE_FROM_SEARCH_PAST, share_url != null);
		bundle.putBoolean(STATE_IS_TIMEFREE, true);
		bundle.putInt(STATE_POS_TAB, pos_tab);
		bundle.putString(STATE_TITLE, program.title);
		bundle.putLong(STATE_PROGRAM_START, program.time_start);
		bundle.putLong(STATE_PROGRAM_END, program.time_end);


		V6FragmentHomeDetailProgram fragment = new V6FragmentHomeDetailProgram();
		fragment.setArguments(bundle);
		return fragment;

	}


	/**
	 * タグ検索結果の再生
	 */
	static public V6FragmentHomeDetailProgram createTimeShift(
		int mode,
		String station_id,
		String area_or_region_id,
		long start,
		SolvolorProgram.Item item,
		boolean force_seek,
		int pos_tab,
		V6FragmentLookUpResult.SearchType from_screen,
		String tet_param_kpi
	){
		// Does not set STATE_IS_PLAY_TF, so isPlayingTF is false and an on-air program may switch
		// the screen to live in showProgram.
		Bundle bundle = new Bundle();
		bundle.putInt(STATE_MODE,mode);
		bundle.putBoolean(STATE_IS_LIVE,false);
		bundle.putString(STATE_STATION_ID,station_id);
		bundle.putLong(STATE_TARGET_TIME,start);
		bundle.putBoolean(ARG_FORCE_SEEK,force_seek);
		bundle.putString(STATE_AREA_ID, area_or_region_id);
		bundle.putBoolean( STATE_IS_TIMEFREE, true);
		bundle.putInt(STATE_POS_TAB, pos_tab);
		bundle.putSerializable(STATE_TYPE_FROM_SEARCH_SCREEN, from_screen);
		bundle.putString(STATE_TITLE, item.title);
		bundle.putLong(STATE_PROGRAM_START, item.time_start);
		bundle.putLong(STATE_PROGRAM_END, item.time_end);
		bundle.putString(STATE_TET_PARAM_KPI, tet_param_kpi);

		V6FragmentHomeDetailProgram fragment = new V6FragmentHomeDetailProgram();
		fragment.setArguments(bundle);
		return fragment;
	}


	/**
	 * 通常の見逃し再生の生成
	 */
	static public V6FragmentHomeDetailProgram createTimeShift(
		int mode,
		String station_id,
		String area_or_region_id,
		long start,
		SolvolorProgram.Item program,
		boolean force_seek,
		boolean play_from_searchPast,
		boolean isPlayTF,
		int pos_tab,
		V6FragmentLookUpResult.SearchType from_screen,
		String tet_param_kpi
	) {

		// Common time-shift factory: play_from_searchPast decides whether a program after the
		// pseudo time is still shown as not future.
		Bundle bundle = new Bundle();
		bundle.putInt(STATE_MODE, mode);
		bundle.putBoolean(STATE_IS_LIVE, false);
		bundle.putString(STATE_STATION_ID, station_id);
		bundle.putLong(STATE_TARGET_TIME, start);
		bundle.putBoolean(ARG_FORCE_SEEK, force_seek);
		bundle.putString(STATE_AREA_ID, area_or_region_id);
		bundle.putBoolean(STATE_IS_PLAY_TF, isPlayTF);

		bundle.putBoolean(STATE_IS_TIMEFREE, true);
		bundle.putInt(STATE_POS_TAB, pos_tab);
		bundle.putSerializable(STATE_TYPE_FROM_SEARCH_SCREEN, from_screen); // 検索結果画面から引き渡すための追記。タグ/ジャンルで検索する
		bundle.putString(STATE_TITLE, program.title);

		bundle.putLong(STATE_PROGRAM_START, program.time_start);
		bundle.putLong(STATE_PROGRAM_END, program.time_end);
		bundle.putString(STATE_TET_PARAM_KPI, tet_param_kpi);
		bundle.putBoolean(STATE_TYPE_FROM_SEARCH_PAST, play_from_searchPast);
		V6FragmentHomeDetailProgram fragment = new V6FragmentHomeDetailProgram();
		fragment.setArguments(bundle);
		return fragment;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            Bundle savedInstanceState) {

        // The binding is kept in a field; everything else reaches the layout through it except the
        // toolbar views looked up in onViewCreated.
        binding = V6FragDetailProgramBinding.inflate(inflater, container, false);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // DI injection
        AndroidSupportInjection.inject(this);
        super.onViewCreated(view, savedInstanceState);
        // The cast throws if the host activity is not an ActCustomSchema.
        activity = (ActCustomSchema) getActivity();

        compositeDisposable = new CompositeDisposable();

        // On recreation the mode comes from saved state, while is_live and clickPlayLive come from
        // the arguments. Without saved state they are read only on the first initialization, so a
        // later view re-creation keeps the is_live that the flick methods may have changed.
        if (savedInstanceState != null) {
            // onActivityRecreated
            mode = savedInstanceState.getInt("mode");
            is_live = getArguments().getBoolean("is_live");
            clickPlayLive = getArguments().getBoolean("STATE_CLICK_PLAY_LIVE", false);
        } else {
            // not onActivityRecreated
            mode = getArguments().getInt("mode", mode);
            if (is_first_initialize) {
                // インスタンス生存中の初期化の初回のみの処理
                is_live = getArguments().getBoolean("is_live", is_live);
                clickPlayLive = getArguments().getBoolean("STATE_CLICK_PLAY_LIVE", false);
            }
        }
        // These are re-read from the arguments on every view creation. showProgram and
        // bindRecommendList write the title, start and end back into the arguments, so after such
        // a call they describe the last program shown, not the one given to the factory.
        isPlayingTF = getArguments().getBoolean("STATE_IS_PLAY_TF");
        is_timefree = getArguments().getBoolean("is_timefree");
        recommendStr = getArguments().getString("STATE_IS_PLAYING_RECOMMEND");

        forcePlay = getArguments().getBoolean("state_forcePlay");
        title_text_last = getArguments().getString("STATE_TITLE");
        program_start = getArguments().getLong("STATE_PROGRAM_START");
        program_end = getArguments().getLong("STATE_PROGRAM_END");
        mTetParamKpi = getArguments().getString("STATE_TET_PARAM_KPI", null);

        mSearchTag = getArguments().getString("STATE_SEARCH_TAG", "");
        mSearchGenre = getArguments().getString("STATE_SEARCH_GENRE", "");


        mView = view;

        // toolbar の初期化
        btnHeaderBack = view.findViewById(R.id.btnHeaderBack);
        // The badge shows the unread information count and opens the information list.
        badgeView = view.findViewById(R.id.badge_view);
        tvHeaderTitle = view.findViewById(R.id.tvHeaderTitle);

        // Windowの背景は描画しない
        env.act.getWindow().setBackgroundDrawable(null);

        // The toolbar back button goes through the activity, which reaches handleBackPressed.
        btnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{view});
                activity.onBackPressed();
            }
        });

        // Logs the click with the current screen id before opening the information list.
        badgeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{v});
                HashMap<String, Object> properties = new HashMap<>();
                TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "bell_notice" , getCurrentTDScreenId(), "G-7-0", properties);
                activity.addFragment(V6FragmentInformationList.create());
            }
        });

        // view の背景色を変更
        binding.linearDetailNextProgram.setBackgroundColor(Color.WHITE);

        // Starts the limit label with the gray frame; updatePlayButton switches it to pink while
        // listening time remains.
        binding.programDetailHeader.textTimefreeVailable.setBackgroundResource(R.drawable.future_border_gray);

        //----------------------------------
        // set onClickListener

        for (int id : btn_id_list) {
            // Views missing from the layout are skipped; onClick dispatches the share, my-list and
            // play buttons by id.
            View v = view.findViewById(id);
            if (v != null) {
                v.setOnClickListener(this);
            }
        }

        // Gesture thresholds in dp converted to pixels: more than 8 dp of vertical movement fails
        // a fling, 8 dp of horizontal movement starts one, and the end needs a dx of at least 750
        // dp.
        final float flick_start_max_y = env.dp2px(8);
        final float flick_start_min_x = env.dp2px(8);
        final float flick_end_min_velocity_x = env.dp2px(750);

        ActCustomSchema activity = (ActCustomSchema) getActivity();

        // Station arrows and flicking exist only on live screens whose root fragment is the home
        // root; all other screens hide the arrows.
        if (is_live && activity.getFragmentController().rootFragment() instanceof V6FragmentHomeRoot) {

            binding.ivRightArrow.setVisibility(View.VISIBLE);
            binding.ivLeftArrow.setVisibility(View.VISIBLE);

            // Steps to the next station. After the switch, the play button is hidden when the
            // player's program is on the same station as the newly shown program.
            binding.ivRightArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{v});
                    getStationId();
                    flick_station(1);
                    if (player.getProgram() != null && showing_program != null) {
                        if (showing_program != null && showing_program.station_id != null) {
                            if (player.getProgram().station_id
                                    .equals(showing_program.station_id)) {
                                binding.programDetailHeader.btnPlay.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });

            // Same as the right arrow but steps to the previous station.
            binding.ivLeftArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{v});
                    getStationId();
                    flick_station(-1);
                    if (player.getProgram() != null && showing_program != null) {
                        if (showing_program != null && showing_program.station_id != null) {
                            if (player.getProgram().station_id
                                    .equals(showing_program.station_id)) {
                                binding.programDetailHeader.btnPlay.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });

            binding.llFlicker.setCallback(new FlickLinearLayout.Callback() {
                @Override
                public boolean checkFlingFailed(float dx, float dy) {
                    return Math.abs(dy) > flick_start_max_y;
                }

                @Override
                public boolean checkFlingStart(float dx, float dy) {
                    return Math.abs(dx) >= flick_start_min_x;
                }

                @Override
                public void onFlingEnd(float dx, float dy) {
                    getStationId();
                    // Flicking between stations applies only to live screens; a screen that
                    // switched to time-shift ignores the gesture.
                    if (is_live == false) return;

                    // A flick needs a large enough dx and must be mostly horizontal. For example,
                    // with 750 dp equal to 1500 px, dx 2000 and dy 1000 pass, since 2000 is at
                    // least 1500 and at least 1.5 times 1000; dx 2000 and dy 1500 fail. A positive
                    // dx moves to the previous station.
                    if (Math.abs(dx) < flick_end_min_velocity_x || Math.abs(dx) < Math.abs(dy) * 1.5f) {
                        log.d("onFlingEnd: not flick %s,%s", dx, dy);
                    } else {
                        flick_station(dx > 0 ? -1 : 1);
                        if (player.getProgram() != null && showing_program != null) {
                            if (showing_program != null && showing_program.station_id != null) {
                                if (player.getProgram().station_id
                                        .equals(showing_program.station_id)) {
                                    binding.programDetailHeader.btnPlay.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                }
            });
        } else {
            binding.ivRightArrow.setVisibility(View.GONE);
            binding.ivLeftArrow.setVisibility(View.GONE);
        }


        // Both handlers stay registered until onDestroy, so they can fire while the view is being
        // destroyed; onDataChangedHandler checks isResumed first.
        player.addStatusChangedHandler(onStatusChangedHandler);
        player.addDataChangedHandler(onDataChangedHandler);

        // Reaching the bottom of the scroll view sends a view beacon for the displayed banner.
        binding.scrollView.setScrollToBottomListener(new ProgramDetailScrollView.ScrollToBottomListener() {
            @Override
            public void onScrollToBottom(ProgramDetailScrollView view) {
                if (banner_feed != null) {
                    env.getSolvolor().sendBeaconView(
                            banner_feed.station_id,
                            banner_feed.evid);
                }
            }

            @Override
            public void isScrollBottom(boolean scrollBottom) {
                isScrollBottom = scrollBottom;
            }
        });

        // The flag lives in the arguments, so it survives rotation and a return from the back
        // stack. Only the first view of a past or future program sends the state-specific event
        // and then sets the flag.
        boolean deliveryEnd = getArguments().getBoolean("STATE_DELIVERY_END_FLAG", false);

        // 番組詳細表示時のクイックログ
        if(!is_live && getArguments() != null){
            title_text_last = getArguments().getString("STATE_TITLE", title_text_last);
            program_start = getArguments().getLong("STATE_PROGRAM_START", program_start);
            program_end = getArguments().getLong("STATE_PROGRAM_END", program_end);
            // Read from the arguments, not from the resolved station, because no station has been
            // chosen yet at this point.
            String stationId = getArguments().getString("station_id", "");
            // 番組詳細画面を2度目以降開いた場合や画面の回転をしたときには本ログを取らない
            if(!deliveryEnd){
                getArguments().putBoolean("STATE_DELIVERY_END_FLAG", true);
                long now = env.getSolvolor().getPlayStatus().getPseudoTime();
                // Categories are checked in order: date-limited, then past the time-free limit,
                // then future by pseudo time, then ended. A program on air now sends none of these
                // events.
                if(ProgramUtils.isDateLimit(program_start)){
                    // 日付制限
                    HashMap<String, Object> properties = new HashMap<>();
                    properties.put("program_title", title_text_last);
                    properties.put("program_date", TreasureDataManager.convertTimeStringToDateString(TreasureDataManager.convertTimeToString2(new Date(program_start))));
                    properties.put("program_start_time", TreasureDataManager.convertTimeToString(new Date(program_start)));
                    properties.put("program_end_time", TreasureDataManager.convertTimeToString(new Date(program_end)));
                    properties.put("station_id", stationId);
                    String screenId = "E-4-0";
                    TreasureDataManager.getInstance().sendClickEvent(env.getSolvolor(), "program_details_delivery_end", screenId, screenId, properties);

                    KarteManager.getInstance().sendViewEvent(
                            "program_details_delivery_end",
                            KarteManager.formatEventTitleProgram(
                                    title_text_last,
                                    stationId,
                                    program_start
                            ));
                } else{
                    // 日付制限ではないとき
                    if(ProgramUtils.isTimeFreeLimit(stationId, program_start, program_end)){
                        // 有効期限
                        KarteManager.getInstance().sendViewEvent(
                                "program_details_time_limit",
                                KarteManager.formatEventTitleProgram(
                                        title_text_last,
                                        stationId,
                                        program_start
                                ));
                    } else{
                        // 未来の番組
                        if(now < program_start){
                            KarteManager.getInstance().sendViewEvent(
                                    "program_details_future",
                                    KarteManager.formatEventTitleProgram(
                                            title_text_last,
                                            stationId,
                                            program_start
                                    ));
                        } else{
                            // 放送終了後の番組
                            if(now > program_end){
                                KarteManager.getInstance().sendViewEvent(
                                        "program_details_timefree",
                                        KarteManager.formatEventTitleProgram(
                                                title_text_last,
                                                stationId,
                                                program_start
                                        ));
                            }
                        }
                    }
                }
            } else {
                // Later views of the same screen send only this event.
                KarteManager.getInstance().sendViewEvent(
                        "program_details_delivery_end",
                        KarteManager.formatEventTitleProgram(
                                title_text_last,
                                stationId,
                                program_start
                        ));
            }
        }
        // Reads the unread count once per view creation; the RxBus subscription from onResume
        // keeps it current.
        updateUnreadInfoNum();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The subscription is added on every resume and cleared in onPause, so exactly one exists
        // while the fragment is resumed.
        setupRxBus();

        isPlayFT = false;

        // セクション毎のロードを再開
        resumeFeedLoader();

        // 番組タイトルを再描画させる
        binding.programDetailHeader.tvProgramTitle.invalidate();

        // Applies the activity's comment target; showCommentTarget currently has no body.
        showCommentTarget(activity.getCommentTarget());

        // Resuming always cancels any auto-stop timer.
        stopAutoStopMode("onResume");

        // Runs the limiter once; it keeps repeating only for time-free screens.
        proc_update_limiter.run();

        // program_start is taken from the arguments, which showProgram keeps in step with the
        // program last shown. The play button is then hidden if the player is playing this
        // station's program with the same blue flag.
        program_start = getArguments().getLong("STATE_PROGRAM_START");
        // 番組が再生中の場合
        if (is_blue == player.isBlue() //
                && env.getPlayStatus() != null)
            if (env.getPlayStatus().isPlaying() && //
                    station != null)
                if (station.id.equals(player.getStationID()) && //
                        program_start == player.getProgramStart()) {
                    // 再生ボタンは非表示
                    binding.programDetailHeader.btnPlay.setVisibility(View.GONE);
                }

        // The outer scroll view does the scrolling. The stored adapter is attached again when news
        // arrived before the view was re-created.
        binding.newsRecycler.setNestedScrollingEnabled(false);
        if (binding.newsRecycler.getAdapter() == null && solvolorNewsAdapter != null) {
            binding.newsContainer.setVisibility(View.VISIBLE);
            binding.newsRecycler.setAdapter(solvolorNewsAdapter);
            binding.newsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // clear() disposes the RxBus subscription but leaves the container usable for the next
        // onResume.
        compositeDisposable.clear();

        log.d("onPause: is_stopper_set=%s",is_stopper_set);
        // Unless auto-stop was requested, leaving the screen resets the stopper to 0.
        if (!is_stopper_set) {
            // 確実に止める
            env.getSolvolor().setStopper(0);
        }

        closePerformerPopup();

        // A jacket dialog scheduled for later is dropped.
        env.handler.removeCallbacks(proc_jacket_show);

        // セクション毎のロードを一時停止
        pauseFeedLoader();

        // シークバー更新ハンドラを停止
        env.handler.removeCallbacks(proc_updateSeekbar);
    }

    @Override
    public void onDestroyView() {
        // Detaches the listeners that onViewCreated attached.
        if (mView != null) {
            for (int id : btn_id_list) {
                View v = mView.findViewById(id);
                if (v != null) {
                    v.setOnClickListener(null);
                }
            }
        }

        // タスクをキャンセルしておく
        if (local_station_task != null) {
            // The field is cleared right after cancel, so the task's onCancelled sees it is no
            // longer current and does nothing.
            local_station_task.cancel(true);
            local_station_task = null;
        }

        // A cancelled request's callbacks are not expected to run; setting the field to null lets
        // resetFeedLoader skip it.
        if (last_program_request != null) {
            last_program_request.cancel();
            last_program_request = null;
        }

        // 再度初期化関数が呼ばれる際に初期化されるようにする
        isAjustTextSize = false;

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        // Releases the flicker callback, which captures this fragment, and detaches the layout
        // from its parent.
        if (binding != null && binding.llFlicker != null) {
            binding.llFlicker.setCallback(null);
            removeViewFromParent(binding.llFlicker);
        }
        // The player is a singleton, so the handlers must be removed or they would keep calling
        // into a destroyed fragment.
        player.removeStatusChangedHandler(onStatusChangedHandler);
        player.removeDataChangedHandler(onDataChangedHandler);

        super.onDestroy();
    }

    @Override
    public boolean handleBackPressed() {
        // While a sub view is open the press is consumed without navigating.
        if (showing_sub != 0) {
            return true;
        }
        // Each mode opens its own top screen with the current station. Every path returns true, so
        // the default back handling never runs; an unknown mode throws.
        switch (mode) {
            default:
                throw new RuntimeException("not implemented");
            case 1:
                activity.openLiveTop(station != null ? station.id : null,9,8);
                break;
            case 2:
                activity.openAreaFreeTop(getAreaOrRegionId(), station != null ? station.id : null,9,8);
                break;
            case 3:
                log.d("back to timefree: area=%s,station=%s", getAreaOrRegionId(), station == null ? null : station.id);
                // In time-free mode, a live screen returns at the current pseudo time and a
                // time-shift screen at its target time.
                activity.openTimefreeTop(
                        getAreaOrRegionId()
                        , station != null ? station.id : null
                        , is_live
                                ? env.getSolvolor().getPlayStatus().getPseudoTime() : target_time
                        ,9,8
                );
                break;
        }
        return true;
    }

    @Override
    public void onClick(final View v) {
        // The button is disabled for one second to stop double taps; the re-enable is posted on
        // the main thread's looper.
        VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{v});
        // 操作不能にする
        v.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setEnabled(true);
            }
        }, 1000);

        // Event names come from the wall clock. After program_end the time-free names and E-2-0
        // are used; otherwise E-3-0 for a future program and E-1-0 for any other.
        String screenId;
        String areaPlayEventName, areaListenLaterEvent;
        // 現在時刻が終了時刻を過ぎているかどうか
        if (System.currentTimeMillis() > program_end) {
            // 放送後 (タイムフリー)
            screenId = "E-2-0";
            areaListenLaterEvent = "program_details_time_free_listen_later";
            areaPlayEventName = "program_details_time_free_playback";
        } else {
            screenId = is_future ? "E-3-0" : "E-1-0";
            areaListenLaterEvent = "program_details_listen_later";
            areaPlayEventName = "program_details_playback";
        }

        int id = v.getId();
        if (id == R.id.btnShare) {
            openShareTargetDialog();
        } else if (id == R.id.btnPlay) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("program_title", title_text_last);
            properties.put("program_date", TreasureDataManager.convertTimeStringToDateString(TreasureDataManager.convertTimeToString2(new Date(program_start))));
            properties.put("program_start_time", TreasureDataManager.convertTimeToString(new Date(program_start)));
            properties.put("program_end_time", TreasureDataManager.convertTimeToString(new Date(program_end)));
            if (station != null) {
                properties.put("station_id", station.id);
            } else {
                properties.put("station_id", "");
            }
            // The sub-station id is looked up by the area or region id and station id joined with
            // an underscore and is added only when found.
            String stationId = env.getSolvolor().findSubStationId(getAreaOrRegionId() + "_" + station.id);
            if (stationId != null) {
                properties.put("sub_station_id", stationId);
            }
            // The starting-point code decides which search word is logged: the tag for code "8",
            // the genre for code "9", and an empty string otherwise.
            String kpi = getStartingPoint().code;
            properties.put("starting_point", getStartingPoint().code);
            properties.put("tag", kpi.equals("8") ? mSearchTag : "");
            properties.put("genre", kpi.equals("9") ? mSearchGenre : "");

            TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, areaPlayEventName, screenId, screenId, properties);

            KarteManager.getInstance().sendCustomEvent(
                    "play_program",
                    title_text_last,
                    station != null ? station.id : "",
                    new Date(program_start),
                    new Date(program_start),
                    new Date(program_end),
                    "timefree",
                    getAreaOrRegionId() != null ? getAreaOrRegionId() : ""
            );

            // Analytics are sent before playback starts, even when btnPlay_click returns early
            // because this program is already playing.
            btnPlay_click();
        } else if (id == R.id.btnMyList) {
            // Toggles the program in the my list and logs it under the listen-later event picked
            // above.
            MyListUtils.getInstance().toggleMyList(env, showing_program, is_blue, binding.programDetailHeader.btnMyList, areaListenLaterEvent, screenId);
        }
    }

    @Override
    public void onProgressChanged(TimeSeekBar timeSeekBar, long progress, boolean fromUser) {
        // Only marks that the user moved the bar; the seek happens when the drag ends.
        if (fromUser) {
            seek_by_user = true;
        }
    }

    @Override
    public void onStartTrackingTouch(TimeSeekBar timeSeekBar) {
        // Remembers the starting progress and keeps the flicker and scroll view from taking over
        // the drag.
        last_progress = timeSeekBar.getProgress();
        seek_by_user = false;
        binding.llFlicker.requestDisallowInterceptTouchEvent(true);
        binding.scrollView.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onStopTrackingTouch(TimeSeekBar timeSeekBar) {
        binding.llFlicker.requestDisallowInterceptTouchEvent(false);
        binding.scrollView.requestDisallowInterceptTouchEvent(false);
        // A drag that changed nothing does not seek.
        if (seek_by_user) {
            // Seeks to the dragged position. TS_seekTo only acts when this program is the one
            // playing, since is_seek is false here.
            TS_seekTo(program_start + timeSeekBar.getProgress(), program_start + last_progress/*復帰時のSeek先*/, false, false);

            // Stores the player's new position as the program bookmark, so btnPlay_click and the
            // share dialog resume from it.
            App1.ui_backend.timefree_limiter_db
                    .updateBookmarkInfo(
                            station.id
                            , program_start
                            , program_end
                            , V6MinimizePlayer.getInstance().getSeekPosition() + program_start
                            , System.currentTimeMillis() // ブックマークを更新した時刻
                    );


        }
    }

    /**
     * Clears the program state and header into an empty placeholder. setStation and
     * flickToTimeShift also use it as the loading state until a program arrives. It stops the
     * seekbar loop, zeroes the times so analytics and limiters see no program, and then lets
     * updatePlayButton recompute the button.
     */
    void showProgramError(String msg) {
        // プログラム欄の表示クリア
        env.handler.removeCallbacks(proc_updateSeekbar);
        closePerformerPopup();
        showing_program = null;
        program_start = program_end = program_duration = 0;
        mStreamTime = mStreamTimeUpdate = 0;
        mIsPlaying = false;
        mIsCurrentStream = false;
        binding.programDetailHeader.btnShare.setVisibility(View.GONE);
        binding.programDetailHeader.btnMyList.setVisibility(View.GONE);
        binding.linearDetailNextProgram.setVisibility(View.GONE);
        binding.linearRecommend.setVisibility(View.GONE);
        binding.programDetailHeader.tvTime.setText("");
        title_text_last = null;
        // The fallback image depends on the live or time-free style.
        binding.programDetailHeader.ivProgram.setImageDrawable(activity.getProgramFallbackDrawable(is_blue));
        binding.programDetailHeader.ivProgram.setTag(null);
        binding.programDetailHeader.playLimitContainer.setVisibility(View.GONE);
        updatePlayButton();
    }

    /**
     * Values saved here take priority over the arguments in onViewStateRestored. STATE_IS_PLAY_TF
     * is not saved, so restore falls back to the value onViewCreated read from the arguments.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        {
            // A null area id removes the key, so restore reads null and the flick methods resolve
            // the area from the station.
            String area_id = getAreaOrRegionId();
            if (area_id == null) {
                outState.remove("area_id");
            } else {
                outState.putString("area_id", area_id);
            }
        }

        if (station != null) {
            outState.putString("station_id", station.id);
        }
        outState.putLong("target_time", target_time);
        outState.putInt("mode", mode);
        outState.putBoolean("is_live", is_live);
        outState.putBoolean("is_timefree", is_timefree);
        if (share_url != null) {
            outState.putString("share_url", share_url);
        }
        outState.putBoolean("is_stopper_set", is_stopper_set);
        outState.putBoolean("TS_playing_current", TS_playing_current);
        outState.putBoolean("preroll_checked", preroll_checked);
        outState.putBoolean("disclaimer_closed", disclaimer_closed);
        outState.putString("STATE_TITLE", title_text_last);
        outState.putLong("STATE_PROGRAM_START", program_start);
        outState.putLong("STATE_PROGRAM_END", program_end);
        outState.putString("STATE_TET_PARAM_KPI", mTetParamKpi);
        outState.putBoolean("STATE_CLICK_PLAY_LIVE", clickPlayLive);
        outState.putString("STATE_SEARCH_TAG", mSearchTag);
        outState.putString("STATE_SEARCH_GENRE", mSearchGenre);
    }

    /**
     * Rebuilds the screen after every view creation. It takes its inputs from saved state or,
     * failing that, from the fields and arguments, and then re-enters live or time-shift mode. The
     * stopper flag is saved and restored around the flick call because setStation clears it.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        resetProgramDetail();

        // Force-seek only applies on the very first initialization; a restored screen never forces
        // a seek.
        boolean force_seek = false;
        String station_id;
        String area_id;
        if (savedInstanceState != null) {
            log.d("restore from savedInstanceState");
            area_id = savedInstanceState.getString("area_id");
            station_id = savedInstanceState.getString("station_id");
            target_time = savedInstanceState.getLong("target_time", target_time);
            mode = savedInstanceState.getInt("mode", mode);
            is_live = savedInstanceState.getBoolean("is_live", is_live);
            is_timefree = savedInstanceState.getBoolean("is_timefree", is_timefree);
            isPlayingTF = savedInstanceState.getBoolean("STATE_IS_PLAY_TF", isPlayingTF);
            // A saved share_url may already be a marker literal, so a restored screen does not
            // send the share-open beacon again.
            share_url = savedInstanceState.getString("share_url");
            is_stopper_set = savedInstanceState.getBoolean("is_stopper_set", is_stopper_set);
            TS_playing_current = savedInstanceState.getBoolean("TS_playing_current", TS_playing_current);
            preroll_checked = savedInstanceState.getBoolean("preroll_checked", preroll_checked);
            disclaimer_closed = savedInstanceState.getBoolean("disclaimer_closed", disclaimer_closed);
            title_text_last = savedInstanceState.getString("STATE_TITLE", title_text_last);
            program_start = savedInstanceState.getLong("STATE_PROGRAM_START", program_start);
            program_end = savedInstanceState.getLong("STATE_PROGRAM_END", program_end);
            mTetParamKpi = savedInstanceState.getString("STATE_TET_PARAM_KPI", null);
            clickPlayLive = savedInstanceState.getBoolean("STATE_CLICK_PLAY_LIVE", false);
            mSearchTag = savedInstanceState.getString("STATE_SEARCH_TAG", "");
            mSearchGenre = savedInstanceState.getString("STATE_SEARCH_GENRE", "");
        } else {
            // Without saved state the in-memory area and station win over the arguments, so a
            // screen coming back from the back stack reopens the last station shown, not the one
            // from the factory.
            Bundle args = getArguments();

            if (aor != null) {
                area_id = aor.getAreaOrRegionId();
            } else {
                log.d("read area_id from args.");
                area_id = args.getString("area_id");
            }

            if (station != null) {
                station_id = station.id;
            } else {
                log.d("read station_id from args.");
                station_id = args.getString("station_id");
            }

            // The argument time is used only while no time has been set; later target times come
            // from flickToTimeShift.
            if (target_time == 0) {
                target_time = args.getLong("target_time", target_time);
                log.d("read target_time from args. %s", SolvolorTime.formatEPGTimeSpec(target_time));
            }

            // The first initialization takes the force-seek flag and share link from the arguments
            // and resets the playing flags.
            if (is_first_initialize) {
                log.d("initialize is_stopper_set");
                is_stopper_set = false;
                TS_playing_current = false;
                force_seek = args.getBoolean("force_seek", false);
                share_url = args.getString("share_url");
            }
        }
        log.d("is_stopper_set=%s,TS_playing_current=%s", is_stopper_set, TS_playing_current);
        boolean stopper_bak = is_stopper_set;
        if (is_live) {
            flickToLive(mode, station_id, area_id, false);
        } else {
            // The search-genre state is kept, and no recommendation string is passed, so the
            // current one stays.
            flickToTimeShift(mode, station_id, area_id, target_time
                    , force_seek
                    , "%"
                    , share_url
                    , null
                    , true
            );
        }
        if (is_stopper_set != stopper_bak) {
            is_stopper_set = stopper_bak;
            log.d("restore is_stopper_set: %s", is_stopper_set);
        }
        // Selects the comment target once the login state is known.
        check_account();
    }

    /**
     * Stamps every news item with the publisher from the response. If either the id or the name is
     * missing, both become empty strings. A new adapter replaces the old one on every successful
     * response, and the page scrolls back to the top.
     */
    @Override
    public void onGetSolvolorNewsSuccess(SolvolorNewsResponse solvolorNewsResponse) {
        solvolorNewsList = solvolorNewsResponse.getList();
        if (solvolorNewsList != null && !solvolorNewsList.isEmpty()) {
            String stationId = solvolorNewsResponse.getStationId();
            String stationName = solvolorNewsResponse.getStationName();
            if (stationId == null || stationName == null) {
                stationId = "";
                stationName = "";
            }

            for (int i = 0; i < solvolorNewsList.size(); i++) {
                solvolorNewsList.get(i).setPublisherId(stationId);
                solvolorNewsList.get(i).setPublisherName(stationName);
            }


            binding.newsContainer.setVisibility(View.VISIBLE);
            solvolorNewsAdapter = new SolvolorNewsAdapter(env.act, solvolorNewsList, this);
            binding.newsRecycler.setAdapter(solvolorNewsAdapter);
            binding.newsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            binding.newsContainer.setVisibility(View.GONE);
        }
        // A new news list can change the page height, so the view returns to the top.
        binding.scrollView.scrollTo(0, 0); // scroll to top
    }

    /**
     * News without a link is ignored. The screen id follows the same rule as getCurrentTDScreenId.
     */
    @Override
    public void onNewsSelected(SolvolorNews news) {
        if (news.getHref() != null) {
            String screen_id = "E-3-0";
            long current = System.currentTimeMillis();
            if (current > program_end)
                screen_id = "E-2-0";
            else if (current > program_start)
                screen_id = "E-1-0";

            HashMap<String,Object> customAttributes = new HashMap<>();

            customAttributes.put("solvolor_news_title", news.getTitle());
            customAttributes.put("solvolor_news_date", TreasureDataManager.convertStringWithCustomFormat("yyyy-MM-dd'T'HH:mm:ssZ", news.getOpenTime()));
            customAttributes.put("solvolor_news_provider", news.getPublisherName());
            customAttributes.put("solvolor_news_station_id", news.getPublisherId());
            customAttributes.put("solvolor_news_URL", news.getHref());
            TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor,"program_details_related_article",screen_id,"",customAttributes);

            env.act.open_browser(news.getHref());
        }
    }

    /**
     * Returns E-2-0 after program_end, E-1-0 after program_start, and E-3-0 otherwise. For a
     * program from 10:00 to 11:00, 10:30 gives E-1-0, 11:30 gives E-2-0, and 09:00 or exactly
     * 10:00 gives E-3-0.
     */
    @Override
    public String getCurrentTDScreenId() {
        String screen_id = "E-3-0";
        long current = System.currentTimeMillis();
        if (current > program_end)
            screen_id = "E-2-0";
        else if (current > program_start)
            screen_id = "E-1-0";
        return screen_id;
    }

    /**
     * Closes any sub view and stops the inner layout's animation before the screen is rebuilt.
     */
    private void resetProgramDetail() {
        showing_sub = 0;
        binding.llScrollInner.clearAnimation();
    }

    /**
     * Collects the three programs after the one shown, looking in this broadcast day and then in
     * the following one.
     */
    void getListNextProgram(String tag) {
        lstProgram = new ArrayList<>();
        Calendar calendar = Calendar.getInstance(SolvolorTime.tz_tokyo); // the broadcast day is Tokyo's

        DateFormat df = new SimpleDateFormat("yyyyMMdd");
        df.setTimeZone(SolvolorTime.tz_tokyo);
        // A broadcast day starts at 05:00 Tokyo time. At 03:00 the request uses the previous
        // calendar day's date, and nextDate becomes the current calendar day.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour < 5)
            calendar.add(Calendar.DAY_OF_MONTH, -1);

        Date dt = calendar.getTime();

        // dtNext is always the day after dt. It is the fallback list when fewer than three later
        // programs remain in the first one.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        Date dtNext = calendar.getTime();
        String stringDate = df.format(dt);
        String nextDate = df.format(dtNext);
        Log.d("Next Day", nextDate);


        // First request: programs of the broadcast day that start after the shown program, up to
        // three.
        apiRepository.getStationProgramListByDate(station.id, stringDate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(programs -> {
                    for (Program program : programs) {
                        long t = program.getTimeStart();
                        // Reads showing_program when the response arrives, so a program switched
                        // meanwhile moves the cut-off.
                        if (t > showing_program.time_start) {
                            lstProgram.add(program);
                            if (lstProgram.size() == 3)
                                break;
                        }
                    }
                    // not enough programs left today: fill up from the next day
                    if (lstProgram.size() < 3)
                        apiRepository.getStationProgramListByDate(station.id, nextDate)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(programs1 -> {
                                    // The second day's programs are appended from its start until
                                    // the list holds three; if that day also falls short, nothing
                                    // is shown.
                                    for (Program program1 : programs1) {
                                        lstProgram.add(program1);
                                        Log.d("Program", "2");

                                        if (lstProgram.size() == 3)
                                            break;
                                    }
                                    if (lstProgram.size() == 3)
                                        showNextProgram(lstProgram);
                                }, Throwable::printStackTrace);
                    // Runs right after the second request was issued, before its response, so when
                    // the first day was short only the nested callback shows the list. Each load
                    // shows it at most once.
                    if (lstProgram.size() == 3)
                        showNextProgram(lstProgram);
                }, e -> {
                    Log.e("Object", "", e);
                });
    }

    /**
     * Adds up to three cells to the next-program row. It only works after getStationId has enabled
     * it, and it relies on showProgram's load callback having emptied the row first.
     */
    void showNextProgram(List<Program> lstProgram){
        if(isShowNextView) {
            binding.linearDetailNextProgram.setVisibility(View.VISIBLE);
            binding.linearNext.setVisibility(View.VISIBLE);
            int shown = 0;
            for (Program program : lstProgram) {
                ProgramCell programCell = new ProgramCell(env.context,true,"E-1-0");
                binding.linearNext.addView(programCell);
                // The program list does not carry the station, so the shown station's id is set
                // before conversion.
                program.setStationId(station.id);
                SolvolorProgram.Item item = program.toSolvolorProgramItem();
                bindNextProgram(programCell, item);
                if (++shown == 3)
                    break;
            }
        }

    }

    /**
     * Fills a next-program cell with a date and time label. A tap logs the current program's
     * attributes and then opens the tapped program in time-shift mode at its start time, dropping
     * the search-genre state. The ft and to strings must be at least 14 characters, or substring
     * throws.
     */
    void bindNextProgram(ProgramCell programCell, SolvolorProgram.Item item){
        programCell.setUpCell(env, item,false,false,false,true,true);
        SolvolorTime.TimeRangeString tr = SolvolorTime.formatTimeRange(item.time_start, item.time_end, 0);

        programCell.getBinding().programCellDetail.tvProgramTime.setText( String.format("%s %s-%s", tr.date, tr.timeStart, tr.timeEnd));
        programCell.setOnClickListener(v-> {
            HashMap<String,Object> customAttributes = new HashMap<>();
            customAttributes.put("program_title", title_text_last);
            customAttributes.put("program_date", TreasureDataManager.convertTimeStringToDateString(TreasureDataManager.convertTimeToString2(new Date(program_start))));
            customAttributes.put("program_start_time", TreasureDataManager.convertTimeToString(new Date(program_start)));
            customAttributes.put("program_end_time", TreasureDataManager.convertTimeToString(new Date(program_end)));

            if (station!= null)
                customAttributes.put("station_id", station.id);
            else
                customAttributes.put("station_id", "");
            TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "program_details_delivery","E-1-0","E-3-0",customAttributes);
            String current_location = StationsByArea.getInstance().getCurrentLocationId();
            KarteManager.getInstance().sendCustomEvent("program_details_delivery",item.title,item.station_id, KarteManager.convertTimeStringToDate(item.ft.substring(0, 14)),KarteManager.convertTimeStringToDate(item.ft.substring(0, 14)),KarteManager.convertTimeStringToDate(item.to.substring(0, 14)),"", current_location);
            KarteManager.getInstance().sendViewEvent("program_details_future", KarteManager.formatEventTitleProgram(item.title,item.station_id,item.time_start));

            binding.programDetailHeader.btnPlay.setVisibility(View.VISIBLE);
            flickToTimeShift(3, station.id, station.area_id, SolvolorTime.parseEPGTimeSpec(item.ft), false,"Next Program" , null,"",false);
        });

    }

    /**
     * Loads the recommended programs and splits them between the normal list and the premium list.
     * A user without area-free login sees stations outside the local area in the premium list.
     * When that list ends up empty, it is hidden together with its advertising row.
     */
    void getRecommendProgram(String area_id, String stationId){
        apiRepository.getStationRecommendUserByTime(area_id,stationId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(stationRecommendUserByTimeResponse -> {

                    binding.linearRecommend.removeAllViews();
                    binding.linearRecommendPremium.removeAllViews();
                    binding.linearDetailRecommend.setVisibility(View.VISIBLE);
                    binding.linearRecommend.setVisibility(View.VISIBLE);

                    boolean isAreaFree = env.getSolvolor().getLoginState().isAreaFree();
                    // The advertising row is looked up in the activity, not in this fragment's
                    // binding.
                    View linear_Recommend_Advertising = env.act.findViewById(R.id.linear_Recommend_Advertising);
                    if (isAreaFree){
                        linear_Recommend_Advertising.setVisibility(View.GONE);
                    }else {
                        linear_Recommend_Advertising.setVisibility(View.VISIBLE);
                    }
                    Log.e("List Local Station Id"," "+env.getSolvolor().getStationList(env.getSolvolor().getLocalArea().id));

                    for (UserRecommendDTO userRecommendDTO : stationRecommendUserByTimeResponse.getRecommend()){
                        // Each recommendation carries its station separately, so it is copied into
                        // the program before conversion.
                        userRecommendDTO.getProgram().setStation_id(userRecommendDTO.getStation_id());
                        SolvolorProgram.Item item = userRecommendDTO.getProgram().toSolvolorProgramItem();

                        ProgramCell programCell = new ProgramCell(env.act, true,"E-2-0");
                        bindRecommendList(programCell, item);
                        if (isAreaFree) {
                            binding.linearRecommend.addView(programCell);
                        } else {
                            // stations outside the local area go to the premium list
                            SolvolorStation areaStation = env.getSolvolor().getStationList(env.getSolvolor().getLocalArea().id).findStation(userRecommendDTO.getStation_id());
                            if (areaStation != null) {
                                binding.linearRecommend.addView(programCell);
                            } else {
                                binding.linearRecommendPremium.addView(programCell);
                                binding.linearRecommendPremium.invalidate();
                            }
                        }
                    }
                    if (!isAreaFree && binding.linearRecommendPremium.getChildCount() == 0) {
                        linear_Recommend_Advertising.setVisibility(View.GONE);
                        binding.linearRecommendPremium.setVisibility(View.GONE);
                    }
                },error ->{
                    Log.e("Debug","",error);
                });
    }

    /**
     * Sets up one recommendation cell. Its end and ready state are computed from the pseudo time:
     * a program that ended at or before now counts as ended, one starting after now as not yet
     * ready. A tap on an out-of-area station without area-free login opens the registration sheet
     * instead of the program.
     */
    void bindRecommendList(ProgramCell programCell, SolvolorProgram.Item item){
        long current = env.getSolvolor().getPlayStatus().getPseudoTime();
        boolean is_end = item.time_end <= current ;
        boolean is_ready = current < item.time_start;
        programCell.setUpCell(env,item,false,false,is_end,is_ready,false);
        programCell.setCellClickListener(view -> {
            SolvolorStation areaStation = env.getSolvolor().getStationList(env.getSolvolor().getLocalArea().id).findStation(item.station_id);
            if (!env.getSolvolor().getLoginState().isAreaFree() && areaStation == null) {
                showDialogRequireRegister(item);
                return;
            } else {


                HashMap<String, Object> customAttributes = new HashMap<>();
                customAttributes.put("program_title", item.title);
                // The first 8 characters of ft are logged as the date and the first 12 as the
                // start time.
                String date_start = item.ft.substring(0, 8);
                String time_start = item.ft.substring(0, 12);
                String time_end = item.to.substring(0, 12);
                customAttributes.put("program_date", date_start);
                customAttributes.put("program_start_time", time_start);
                customAttributes.put("program_end_time", time_end);
                customAttributes.put("station_id", item.station_id);
                TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "program_details_recommend", "E-2-0", "E-2-0", customAttributes);

                binding.programDetailHeader.btnPlay.setVisibility(View.VISIBLE);
                String current_location = StationsByArea.getInstance().getCurrentLocationId();
                KarteManager.getInstance().sendCustomEvent("program_details_recommend", item.title, item.station_id, KarteManager.convertTimeStringToDate(item.ft.substring(0, 14)), KarteManager.convertTimeStringToDate(item.ft.substring(0, 14)), KarteManager.convertTimeStringToDate(item.to.substring(0, 14)), (is_end) ? "timefree" : "", current_location);

                // Writing the new program into the arguments keeps it across rotation and lets
                // onResume compare the right start time.
                if (this.getArguments() != null) {

                    this.getArguments().putString("STATE_TITLE", item.title);
                    this.getArguments().putLong("STATE_PROGRAM_START", SolvolorTime.parseEPGTimeSpec(item.ft));
                    this.getArguments().putLong("STATE_PROGRAM_END", SolvolorTime.parseEPGTimeSpec(item.to));
                }

                // Marks the following playback as coming from a recommendation; btnPlay_click
                // stores this value in preferences.
                mTetParamKpi = "recommend_item";
                this.getArguments().putString("STATE_TET_PARAM_KPI", mTetParamKpi);
                flickToTimeShift(3, item.station_id, station.area_id, SolvolorTime.parseEPGTimeSpec(item.ft), false, "Next Program", null, "item", false);
            }

        });
    }

    /**
     * Recounts unread information whenever another screen publishes a read-state change.
     */
    private void setupRxBus() {
        Disposable disposable = RxBus.listen(UpdateReadInformationListEvent.class)
                .subscribe( event -> updateUnreadInfoNum() , Throwable::printStackTrace);
        compositeDisposable.add(disposable);
    }

    private void updateUnreadInfoNum() {
        int unreadNum = RealmOperation.getUnreadInformationNum();
        badgeView.setCount(unreadNum);
    }

    /**
     * Refreshes the my-list button for the shown program; it does nothing before the view exists.
     * An added program uses the live or time-free icon and color chosen by is_live.
     */
    public void notifyData(){
        if (binding ==null)
            return;

        if (showing_program != null && RealmOperation.getFavoriteProgram(showing_program) != null) {
            isAddedToMyList = true;
            binding.programDetailHeader.btnMyList.setCompoundDrawablesWithIntrinsicBounds(is_live? R.drawable.ic_added_mylist_live : R.drawable.ic_added_mylist_tf, 0, 0, 0);
            binding.programDetailHeader.btnMyList.setTextColor(is_live ? 0xFF00A7E9:0xFFE73C64);

        }else {
            binding.programDetailHeader.btnMyList.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mylist_off, 0, 0, 0);
            binding.programDetailHeader.btnMyList.setTextColor(0xFF707070);
        }
    }

    /**
     * Applies the live (blue) or time-free (pink) palette to the background, time label, play
     * button and info arrow.
     */
    void setUIColor() {
        int content_background;

        if (is_live) {
            content_background = 0xFFE9F8FC;
        } else {
            content_background = 0xFFFAE5E5;
        }
        binding.llScrollInner.setBackgroundColor(content_background);
        binding.programDetailHeader.tvTime.setTextColor(is_live ? 0xFF00A7E9:0xFFE73C64);

        int resId = (is_live ?
                R.drawable.detail_playstart_blue :
                R.drawable.detail_playstart_pink);
        binding.programDetailHeader.btnPlay.setImageResource(resId);

        int arrowResId = (is_live?
                R.drawable.blue_left_arrow_2018:
                R.drawable.pink_left_arrow);
        binding.programDetailHeader.textViewInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, arrowResId, 0);

    }

    /**
     * Result of getAreaErrorMessage. The type codes are used as follows: 1 means the area-free
     * permission is missing, 2 that the program is too old, 3 that time-free or area rules block
     * it, and 4 that the station does not allow area-free listening. TS_startPlaying still plays
     * type 2 when seeking, switches to live for 3, and stops while keeping the seek position for 1
     * and 4.
     */
    public static class PlayRestriction {
        public PlayRestriction(int type, String msg) {
            this.type = type;
            this.msg = msg;
        }

        public int type;
        public String msg;
    }

    /**
     * Renders a program in the header. It may start playback automatically, requests the station's
     * program list for the next programs or recommendations, and updates the restriction label and
     * play button. It is called for live programs, from the player's data-change handler and from
     * LocalStationTask.
     */
    synchronized void showProgram(final SolvolorProgram.Item item) {

        // The pseudo time is captured once and reused later, including inside the load callback.
        long now = env.getSolvolor().getPlayStatus().getPseudoTime();
        binding.programDetailHeader.btnPlay.setVisibility(View.VISIBLE);
        st_ListTemp.addAll(station_list);
        getStationId();
        // The topic screen receives the shared topics list. Its section code is chosen from the
        // live, future or date-limited state, otherwise E-2-1.
        binding.programDetailHeader.buttonTopic.setOnClickListener((View v) -> {
            ActCustomSchema activity = (ActCustomSchema) getActivity();
            if (activity == null) return; // disposed
            Fragment fragment;
            fragment = activity.getFragmentController().rootFragment();

            String section_code;
            if (is_live) {
                section_code = "E-1-1";
            } else if (is_future) {
                section_code = "E-3-1";
            } else if (ProgramUtils.isDateLimit(program_start)) {
                section_code = "E-4-1";
            } else {
                section_code = "E-2-1";
            }

            ((BaseFragment) fragment).addFragment(V6FragmentProgramTopic.newInstance(topics_list, section_code));
            KarteManager.getInstance().sendViewEvent("program_station_info",
                    "\u756a\u7d44\u8a73\u7d30\uff08\u653e\u9001\u5c40\u304b\u3089\u306e\u304a\u77e5\u3089\u305b\uff09");
        });

        // Opens the program-info dialog unless one is already showing or the program has no info,
        // url, performer or description. The URL macro is rendered only when an install id exists
        // and the link contains the user-id placeholder.
        binding.programDetailHeader.programTextContainer.setOnClickListener((View v) -> {
            // 番組説明
            FragmentManager fm = env.act.getSupportFragmentManager();

            if (fm.findFragmentByTag("DialogProgramInfo") != null)
                return;//念のため

            if (item.info.isEmpty() && item.url.isEmpty() && item.pfm.isEmpty() && item.desc.isEmpty()) {
                return;
            }

            String install_id = env.getSolvolor().getMeta().getInstallID();
            String program_line_url = "";
            if (!install_id.isEmpty() && item.url_link != null && item.url_link.contains("x11=_(solvolor-uid)")) {
                program_line_url = env.getSolvolor().renderURLMacro(item.url_link);
            }

            DialogProgramInfo info = DialogProgramInfo.newInstance(item, is_blue, program_line_url);
            info.setSolvolorManager(env.getSolvolor());
            info.show(fm, "DialogProgramInfo");
        });

        // The song area stays hidden until FeedTaskSong has songs to show.
        if(song_list.isEmpty()) {
            binding.programDetailHeader.programSongTitle.setVisibility(View.GONE);
            binding.programDetailHeader.programSongContainer.setVisibility(View.GONE);
        }
        // Shows the menu for the newest song, the first in song_list.
        binding.programDetailHeader.programSongButtonContainer.setOnClickListener((View v) -> {
            showOnAirSongMenu(song_list.get(0));
        });

        // Opens the full song list in the parent fragment, passing the ticket and goods lookups
        // gathered by the song feed.
        binding.programDetailHeader.programSongListButtonContainer.setOnClickListener((View v) -> {
            ((BaseFragment) getParentFragment()).addFragment(V6FragmentOASong.create(song_list, artistHasTicket, artistGoodsList, station, item,is_live));
        });

        // Hides the play button when the last btnPlay_click found this station already playing.
        if(isPlayingCurrentStation){
            binding.programDetailHeader.btnPlay.setVisibility(View.GONE);
        }


            // The duration is clipped to 1..Integer.MAX_VALUE ms. A one-hour program gives
            // 3600000, a zero or negative length gives 1, and anything longer than about 24.8 days
            // gives Integer.MAX_VALUE.
            showing_program = item;
            program_start = item.time_start;
            program_end = item.time_end;
            program_duration = clipLong(1, Integer.MAX_VALUE, item.time_end - item.time_start);


            // Automatic playback needs a program without area restriction, plus one of three
            // cases: a live-click request while this station is not already playing; a time-shift
            // screen for a program on air now, when time-free playback was not requested and live
            // playback was not flagged; or forcePlay.
            if (getAreaErrorMessage(false) == null) {
                if ((clickPlayLive && !Live_isPlayingCurrentStation())|| (!is_live && item.time_start <= now && item.time_end > now && !isPlayingTF && !canPlay) || forcePlay ) {
                    // A second start within one second returns from showProgram here, before the
                    // rest of the header is rendered.
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    KarteManager.getInstance().sendCustomEvent("play_program",showing_program.title,showing_program.station_id,new Date(showing_program.time_start),new Date(showing_program.time_start)
                            ,new Date(showing_program.time_end),"live",getAreaOrRegionId()!=null?getAreaOrRegionId():"");
                    // The flags are switched to live before btnPlay_click so the player is
                    // configured for live playback.
                    is_live = true;
                    is_blue = true;
                    btnPlay_click();
                    forcePlay = false;
                }
            }
            clickPlayLive = false;

            // Example: a program from 10:00 to 11:00 shows its date followed by 10:00-11:00; a
            // future program adds a scheduled-delivery note on a second line and the live palette.
            SolvolorTime.TimeRangeString stTime = SolvolorTime.formatTimeRange(item.time_start, item.time_end, 0);
            if (is_future) {
                binding.programDetailHeader.tvTime.setText(String.format("%s %s-%s \n%s",
                        stTime.date, stTime.timeStart, stTime.timeEnd, "配信予定"));
                binding.programDetailHeader.playLimitContainer.setVisibility(View.VISIBLE);
                binding.llScrollInner.setBackgroundColor(0xffe9f8fc);
                binding.programDetailHeader.tvTime.setTextColor(0xff00a7e9);
                binding.programDetailHeader.btnPlay.setImageResource(R.drawable.detail_playstart_blue);
                binding.programDetailHeader.textViewInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_left_arrow_2018, 0);
                binding.programDetailHeader.programSongTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_left_arrow_2018, 0);

            } else {
                binding.programDetailHeader.tvTime.setText(String.format("%s %s-%s",
                        stTime.date, stTime.timeStart, stTime.timeEnd));
            }

        renderProgramDesc(item);

        // Share and my-list buttons come back after showProgramError hid them.
        binding.programDetailHeader.btnShare.setVisibility(View.VISIBLE);
        binding.programDetailHeader.btnMyList.setVisibility(View.VISIBLE);

        // この番組の日付を参照しつつ番組情報を取得する

        last_program_request = activity.program_list_loader.addRequest(
                station.id,
                (is_live)
                        ? clipLong(item.time_start, item.time_end -   1, program_start + V6MinimizePlayer.getInstance().getSeekPosition())//ライブ再生中はズレた日時を取得
                        : target_time, new LoadCallback() {
                    @Override
                    public void onError(int errorCode) {
                        last_program_request = null;
                        // The view may be gone by the time the loader answers.
                        if (!has_view) return;
                        showProgramError("番組情報の読み込みに失敗");
                    }

                    @Override
                    public void onDataLoaded(LoadResult result) {
                        last_program_request = null;
                        if (!has_view) return;
                        // Kept for updatePlayButton and the share dialog. A loaded date equal to
                        // the date from timefreePeriodCalendar shows the delivery-ended label.
                        dataItem = ProgramListLoader.castResult(result);
                        binding.linearNext.removeAllViews();
                        if (dataItem == null || dataItem.program_date == null) {
                            showProgramError("番組情報の読み込みに失敗");
                            return;
                        }

                        Calendar calendar = timefreePeriodCalendar();
                        if (dataItem.program_date.equals(SolvolorTime.formatDateYear(calendar))) {
                            Log.d(",,",String.valueOf(calendar));
                            Log.d("TIMESTART",item.ft);
                            Log.d("Now",String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
                            binding.programDetailHeader.playLimitContainer.setVisibility(View.VISIBLE);
                            binding.programDetailHeader.textTimefreeVailable.setVisibility(View.VISIBLE);
                            binding.programDetailHeader.textTimefreeVailable.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                            binding.programDetailHeader.textTimefreeVailable.setText("配信が終了しました");
                        }

                        LinearLayout.LayoutParams lArg = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);

                        if (activity == null || env == null) return;

                        // 番組のカラム
                        View viewProgram;

                        viewProgram = new View(activity);
                        viewProgram.setLayoutParams(lArg);
                        viewProgram.setBackgroundColor(Color.LTGRAY);

                        // Clears the next-program row so showNextProgram starts from an empty row.
                        binding.linearNext.removeAllViews();



                        // Live screens load the next programs and the station's news and hide
                        // recommendations.
                        if (showing_program != null) {
                            if (is_live) {
                                String station_id_ = showing_program.station_id;
                                getListNextProgram(station_id_);
                                getSolvolorNews(station_id_);
                                binding.linearRecommend.setVisibility(View.GONE);
                                getStationId();
                            }

                        }

                        // A past program that has ended by the pseudo time captured at the start
                        // of showProgram gets recommendations.
                        if ((!is_live) && (!is_future)) {
                            if(showing_program !=null) {
                                if (now >= showing_program.time_end) {
                                    getRecommendProgram(station.id, showing_program.ft);
                                }

                            }
                        }
                    }
                });


        // Section layout per mode: live shows the next programs, future hides all lower sections
        // and the station arrows, and time-free shows recommendations in the pink palette.
        if (is_live) {
            binding.linearDetailRecommend.setVisibility(View.GONE);
            binding.textViewRecommend.setVisibility(View.GONE);
            binding.textViewNext.setText("次に配信予定の番組");
            binding.linearDetailNextProgram.setBackgroundColor(getResources().getColor(R.color.screen_background));
            binding.linearRecommend.setBackgroundColor(getResources().getColor(R.color.screen_background));
        } else if (is_future) {
            binding.linearDetailNextProgram.setVisibility(View.GONE);
            binding.linearDetailRecommend.setVisibility(View.GONE);
            binding.linearBanner.setVisibility(View.GONE);
            binding.ivRightArrow.setVisibility(View.GONE);
            binding.ivLeftArrow.setVisibility(View.GONE);
        } else {
            binding.linearDetailNextProgram.setVisibility(View.GONE);
            binding.textViewNext.setVisibility(View.GONE);
            binding.textViewRecommend.setText("この番組を聴いた人はこんな番組も聴いています");
            binding.linearDetailNextProgram.setBackgroundColor(0xfffae5e5);
            binding.linearRecommend.setBackgroundColor(0xfffae5e5);
            binding.linearBanner.setVisibility(View.GONE);
        }

        // My-list state is read from the local store; the icon and color follow is_blue.
        if (RealmOperation.getFavoriteProgram(item) != null) {
            isAddedToMyList = true;
            binding.programDetailHeader.btnMyList.setCompoundDrawablesWithIntrinsicBounds(is_blue ? R.drawable.ic_added_mylist_live : R.drawable.ic_added_mylist_tf, 0, 0, 0);
            binding.programDetailHeader.btnMyList.setTextColor(is_blue ? 0xff00a7e9 : 0xffe73c64);
        } else {
            binding.programDetailHeader.btnMyList.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mylist_off, 0, 0, 0);
            binding.programDetailHeader.btnMyList.setTextColor(0xff707070);
        }

        //Header Title
        final String title = item.title;
        Log.e("Title : ", item.desc);
        tvHeaderTitle.setText(title);
        // title_text_last follows the program on screen, so later analytics payloads use this
        // title.
        if (!title.equals(title_text_last)) {
            title_text_last = title;
        }

        //普段ジャンル表示
        showGenreView(item.programGenre);

        binding.programDetailHeader.tvProgramTitle.setText(item.title);
        // After each layout, a title that fits on one line is pulled up by 7 dp; multi-line titles
        // get no offset.
        binding.programDetailHeader.tvProgramTitle.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) binding.programDetailHeader.tvProgramTitle.getLayoutParams();
            int topMargin = binding.programDetailHeader.tvProgramTitle.getLineCount() == 1 ? env.dp2px_int(-7f) : 0;
            // Set only on a change: setting the params lays the tree out again, which calls this
            // listener again, so an unconditional set re-laid the screen out on every frame.
            if (layoutParams.topMargin != topMargin) {
                layoutParams.topMargin = topMargin;
                binding.programDetailHeader.tvProgramTitle.setLayoutParams(layoutParams);
            }
        });
        // A blank performer name empties the cast line and closes its popup; a changed name closes
        // a popup opened for the old one.
        String performer_name = (item.pfm == null) ? null : item.pfm.trim();
        if (TextUtils.isEmpty(performer_name)) {
            binding.programDetailHeader.textViewCast.setText("");
            closePerformerPopup();

        } else {
            if (performer_popup != null && !performer_popup_text.equals(performer_name)) {
                closePerformerPopup();
            }
            binding.programDetailHeader.textViewCast.setText(performer_name);

        }

        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH);

        // Loading with the application context means the request is not tied to this fragment's
        // lifecycle.
        Glide.with(env.context.getApplicationContext())
                .load(item.img)
                .into(binding.programDetailHeader.ivProgram);//item画像

        // A program on air now by pseudo time is shown as live unless time-free playback was
        // requested, and its disclaimer is treated as closed.
        if (item.time_start <= now && now < item.time_end && !isPlayingTF) {
            disclaimer_closed = true;
            binding.llScrollInner.setBackgroundColor(0xffe9f8fc);
            binding.programDetailHeader.tvTime.setTextColor(0xff00a7e9);
            binding.programDetailHeader.btnPlay.setImageResource(R.drawable.detail_playstart_blue);
            binding.programDetailHeader.textViewInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_left_arrow_2018, 0);
            is_live = true;
            is_blue = true;
        }

        clickPlayLive = false;

        // Time-free playback overrides the live switch above.
        if (isPlayingTF) {
            is_live = false;
        }

        // The restriction check must run first because updatePlayButton reads isError.
        updateAreaErrorMessage();
        updatePlayButton();
        renderProgramDetail(item);

        if (item.tagList != null && item.tagList.getItems().size() >  0) {
            showTag(item);
        } else {
            hideTag();
        }

        // Keeps the arguments in step with the program shown, for onResume and for recreation.
        if ( getArguments() != null) {
            getArguments().putString("STATE_TITLE", item.title);
            getArguments().putLong("STATE_PROGRAM_START", item.time_start);
            getArguments().putLong("STATE_PROGRAM_END", item.time_end);
        }


    }

    //普段表示ジャンル
    private void showGenreView(SolvolorProgram.ProgramGenre programGenre) {
        // Shows the program and personality genre chips, each opening a genre search when tapped.
        // A null genre object leaves the chips as they were.
        if (programGenre == null) return;

        // Copies are captured by the click lambdas, so a later render with other genres does not
        // change what an old chip searches for.
        Genre programGenreCopy = new Genre();
        Genre personalityGenreCopy = new Genre();


        SolvolorProgram.Genre programGenre_ = programGenre.getProgram();
        final TextView tvGenreProgram = binding.programDetailHeader.tvGenreProgram;
        if (programGenre_ != null) {
            programGenreCopy.id = programGenre_.id;
            programGenreCopy.name = programGenre_.name;
            tvGenreProgram.setVisibility(View.VISIBLE);
            tvGenreProgram.setText(programGenreCopy.name);
            tvGenreProgram.setOnClickListener((View v) -> onClickGenreView(programGenreCopy));
        } else {
            tvGenreProgram.setVisibility(View.GONE);
        }

        SolvolorProgram.Genre personalityGenre = programGenre.getPersonality();
        final TextView tvGenrePersonality = binding.programDetailHeader.tvGenrePersonality;
        if (personalityGenre != null) {

            personalityGenreCopy.id = personalityGenre.id;
            personalityGenreCopy.name = personalityGenre.name;

            tvGenrePersonality.setVisibility(View.VISIBLE);
            tvGenrePersonality.setText(personalityGenreCopy.name);
            tvGenrePersonality.setOnClickListener((View v) -> onClickGenreView(personalityGenreCopy));
        } else {
            tvGenrePersonality.setVisibility(View.GONE);
        }

        if (tvGenreProgram.getVisibility() == View.GONE && tvGenrePersonality.getVisibility() == View.GONE) {
            binding.programDetailHeader.viewGenreContainer.setVisibility(View.GONE);
        } else {
            binding.programDetailHeader.viewGenreContainer.setVisibility(View.VISIBLE);
        }


        // Whichever genre name is longer gets weight 0 and the other weight 1. For example, a
        // program genre of 5 characters and a personality genre of 2 gives the program chip 0 and
        // the personality chip 1. If either name is missing or the names are equal in length, the
        // program chip gets 1.
        if (programGenreCopy.name != null && personalityGenreCopy.name != null && programGenreCopy.name.length() > personalityGenreCopy.name.length()) {
            LinearLayout.LayoutParams programLP = (LinearLayout.LayoutParams) tvGenreProgram.getLayoutParams();
            programLP.weight = 0f;

            LinearLayout.LayoutParams personalityLP = (LinearLayout.LayoutParams) tvGenrePersonality.getLayoutParams();
            personalityLP.weight = 1f;


        } else {
            LinearLayout.LayoutParams programLP = (LinearLayout.LayoutParams) tvGenreProgram.getLayoutParams();
            programLP.weight = 1f;

            LinearLayout.LayoutParams personalityLP = (LinearLayout.LayoutParams) tvGenrePersonality.getLayoutParams();
            personalityLP.weight = 0f;

        }
    }

    // タッチ時：ジャンル
    private void onClickGenreView(Genre genre) {
        // Builds genre-search parameters for the local area; area-free users search all regions.
        HashMap<String, String> param = new HashMap<>();
        param.put("area_id", Uri.encode(env.getSolvolor().getAreaAuthResult().getLocalArea().id));
        param.put("key", "");
        param.put("genre_id", genre.id);
        param.put("action_id", "0");
        if (env.getSolvolor().getLoginState().isAreaFree()) {
            param.put("region_id", "all");
        }
        Fragment fragment = env.act.getFragmentController().rootFragment();
        ((BaseFragment) fragment).addFragment(V6FragmentSearchResult.newInstance(param, V6FragmentLookUpResult.SearchType.SEARCH_GENRE, genre));

        // Genre ids starting with P are logged as program genres, all others as personality
        // genres.
        boolean isProgramSearch = genre.id.startsWith("P");
        // Section code: E-2-0 after the program ended, E-3-0 for a future program, otherwise
        // E-1-0.
        boolean isTimeFree = System.currentTimeMillis() > program_end;
        String section_code = "E-1-0";
        if (isTimeFree) {
            section_code = "E-2-0";
        } else if (is_future) {
            section_code = "E-3-0";
        }
        String eventName = "program_search_" + (isProgramSearch ? "program" : "personality") + "_genre";
        HashMap<String, Object> additionalValues = new HashMap<>();
        additionalValues.put("genre", genre.name);
        TreasureDataManager.getInstance().sendClickEvent(env.getSolvolor(), eventName, section_code, "C-2-0", additionalValues);

    }

    /**
     * タイムフリー再生期間の開始日時を取得する
     */
    private Calendar timefreePeriodCalendar() {
        // 現在日時(JST)
        Calendar calendar = Calendar.getInstance(SolvolorTime.tz_tokyo);
        // Goes 8 days back in Tokyo time. If that lands between 00:00 and 04:59, it moves 5 more
        // hours back into the previous broadcast day; for example, 02:00 now becomes 21:00 on the
        // day before the date eight days back. Callers treat a program_date equal to this date as
        // past its delivery period.
        calendar.add(Calendar.DATE, -8);

        if (calendar.get(Calendar.HOUR_OF_DAY) >= 0 && calendar.get(Calendar.HOUR_OF_DAY) <= 4) {
            calendar.add(Calendar.HOUR_OF_DAY, -5);
        }

        return calendar;
    }

    /**
     * isForPlayback becomes the static method's is_timefree, so a live screen only gets the
     * time-free checks when it is about to play.
     */
    public PlayRestriction getAreaErrorMessage(boolean isForPlayback) {
        return getAreaErrorMessage(env.context, env.getSolvolor(), station, showing_program, isForPlayback, is_live);
    }

    /**
     * Checks the play restrictions in a fixed order and returns the first that applies, or null. A
     * live-only check skips the time-free checks. For example, a live screen on an area-free
     * station outside the local area with no area-free login gets type 1, while a time-shift
     * screen for a date-limited program gets type 2 before any other test.
     */
    public static PlayRestriction getAreaErrorMessage(Context context, SolvolorManager solvolor, SolvolorStation station, SolvolorProgram.Item pitem, boolean is_timefree, boolean is_live) {
        // ライブのみの場合はタイムフリーの制限を確認しない
        boolean live_only = is_live && !is_timefree;
        if (!live_only && ProgramUtils.isDateLimit(pitem.time_start)) {
            return new PlayRestriction(2, context.getString(R.string.timefree_program_too_old));
        }
        if (!live_only && !station.timefree) {
            return new PlayRestriction(3, context.getString(R.string.timefree_station_unsupported));
        }
        // Inside the local area only the program's in-area flag can block. Outside it, the station
        // must allow area-free listening, then the out-of-area flag applies, and finally area-free
        // login is required.
        if (solvolor.getStationList(solvolor.getLocalArea().id).findStation(station.id) != null) {
            if (!live_only && pitem.ts_in_ng.equals("2")) {
                return new PlayRestriction(3, context.getString(R.string.timefree_program_ng_in_area));
            }
        } else {
            if (!station.areafree) {
                return new PlayRestriction(4, context.getString(R.string.areafree_station_unsupported));
            }
            if (!live_only && pitem.ts_out_ng.equals("2")) {
                if (pitem.ts_in_ng.equals("2")) {
                    return new PlayRestriction(3, context.getString(R.string.timefree_program_ng_in_area));
                }
                return new PlayRestriction(3, context.getString(R.string.timefree_program_ng_out_area));
            }
            if (!solvolor.getLoginState().isAreaFree()) {
                return new PlayRestriction(1, context.getString(R.string.areafree_permission, solvolor.getMeta().getURL(50)));
            }
        }
        return null;
    }

    /**
     * Updates the limit label and play button from the current restriction. A future program
     * without a restriction hides both. A type 1 restriction shows an HTML message whose link is
     * logged when tapped.
     */
    private void updateAreaErrorMessage() {
        V6FragmentHomeDetailProgram.PlayRestriction err = (station != null) ? getAreaErrorMessage(false) : null;
        // Future programs cannot be played yet, so without a restriction there is nothing to show.
        if (is_future && err == null) {
            binding.programDetailHeader.playLimitContainer.setVisibility(View.GONE);
            binding.programDetailHeader.btnPlay.setVisibility(View.GONE);
            binding.programDetailHeader.textTimefreeVailable.setText("");
        } else {
            binding.programDetailHeader.btnPlay.setVisibility(View.VISIBLE);
            binding.programDetailHeader.textTimefreeVailable.setVisibility(View.GONE);
        }
        isError = err != null;
        if (err != null) {
            // A program blocked in the area has its play button hidden.
            if (err.msg.equals(env.context.getString(R.string.timefree_program_ng_in_area))){
                binding.programDetailHeader.btnPlay.setVisibility(View.GONE);
                Log.e("AreaError", "a");
            }
            binding.programDetailHeader.playLimitContainer.setVisibility(View.VISIBLE);
            binding.programDetailHeader.textTimefreeVailable.setVisibility(View.VISIBLE);
            binding.programDetailHeader.textTimefreeVailable.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            if (err.type == 1) {
                HashMap<String, Object> sendMap = new HashMap<>();
                sendMap.put("program_title", showing_program.title);
                sendMap.put("station_id", showing_program.station_id);
                sendMap.put("program_date", TreasureDataManager.convertTimeStringToDateString(TreasureDataManager.convertTimeToString2(new Date(showing_program.time_start))));
                sendMap.put("program_start_time", TreasureDataManager.convertTimeToString(new Date(showing_program.time_start)));
                sendMap.put("program_end_time", TreasureDataManager.convertTimeToString(new Date(showing_program.time_end)));
                sendMap.put("starting_point", getStartingPoint().code);
                sendMap.put("current_area_id", env.getSolvolor().getLocalArea().id);
                // Repeating the out-of-area event for the same station and start time within 10
                // seconds clears the marker instead of sending again. The delayed reset clears it
                // after 10 seconds in any case.
                if (isSendedOutOfAreaTD &&
                        sendedOutOfAreaTDStationID.equals(showing_program.station_id) &&
                        sendedOutOfAreaTDStartTime == showing_program.time_start) {
                    isSendedOutOfAreaTD = false;
                    sendedOutOfAreaTDStationID = "";
                    sendedOutOfAreaTDStartTime = 0;
                } else {
                    isSendedOutOfAreaTD = true;
                    sendedOutOfAreaTDStationID = showing_program.station_id;
                    sendedOutOfAreaTDStartTime = showing_program.time_start;
                    new Handler().postDelayed(() -> {
                        isSendedOutOfAreaTD = false;
                        sendedOutOfAreaTDStationID = "";
                        sendedOutOfAreaTDStartTime = 0;
                    }, 10000);
                    TreasureDataManager.getInstance().sendClickEvent(
                            env.act.solvolor,
                            "program_details_out_of_area",
                            "E-2-0",
                            "",
                            new HashMap<String, Object>(sendMap));
                    KarteManager.getInstance().sendCustomEvent("program_details_out_of_area",
                            showing_program.title,
                            station.id,
                            new Date(showing_program.time_start),
                            new Date(showing_program.time_start),
                            new Date(showing_program.time_end),
                            "timefree",
                            env.getSolvolor().getLocalArea().id
                    );
                }
                // The type 1 message is HTML with a link, so it goes through Html.fromHtml, and
                // ExLinkMovementMethod calls back to log the tap before following it.
                binding.programDetailHeader.textTimefreeVailable.setText(Html.fromHtml(err.msg));
                binding.programDetailHeader.textTimefreeVailable.setMovementMethod(
                        ExLinkMovementMethod.newInstance(() -> {
                            TreasureDataManager.getInstance().sendClickEvent(
                                    env.act.solvolor,
                                    "out_of_area_direct_web",
                                    "E-2-0",
                                    "",
                                    sendMap);
                            KarteManager.getInstance().sendCustomEvent("out_of_area_direct_web",
                                    showing_program.title,
                                    station.id,
                                    new Date(showing_program.time_start),
                                    new Date(showing_program.time_start),
                                    new Date(showing_program.time_end),
                                    "timefree",
                                    env.getSolvolor().getLocalArea().id
                            );
                        }));
            } else {
                binding.programDetailHeader.textTimefreeVailable.setText(err.msg);
            }
            // A program blocked in the area also sends the not-time-free view event.
            if (err.msg.equals(env.context.getString(R.string.timefree_program_ng_in_area))) {
                String screenId = KarteManager.formatEventTitleProgram(showing_program.title,showing_program.station_id,showing_program.time_start);
                KarteManager.getInstance().sendViewEvent("program_details_not_timefree", screenId);
            }
        }
        if (err != null) {
            int type = err.type;
        }
    }

    /**
     * Shows the live program of the current station from the player's live map. A missing station,
     * map or entry shows the error placeholder.
     */
    private void Live_showProgram() {
        if (this.station == null) {
            log.d("Live_showProgram: station is null");
        } else if (this.live_program_map == null) {
            log.d("Live_showProgram: live_program_info is null");
        } else {
            SolvolorProgram.Item item = this.live_program_map.get(this.station.id);
            if (item != null) {
                Log.d("imageVIewView","OMG2");
                showProgram(item);
                return;
            }
            log.d("Live_showProgram: missing program for station.");
        }
        showProgramError("番組情報がありません");
    }

    // station listからstationを選ぶ
    void setStation(SolvolorStation newStation, int stationIndex) {
        // Switching stations resets the stopper and cancels auto-stop. It then shows the cached
        // logo, or none, and either the error placeholder (no station), the loading placeholder
        // (time-shift, filled later by LocalStationTask), or the live program with its status and
        // feeds.
        env.getSolvolor().setStopper(0);
        stopAutoStopMode("setStation");
        station = newStation;
        station_index = stationIndex;

        Bitmap station_logo = null;
        if (newStation == null) {
            binding.programDetailHeader.ivStation.setImageDrawable(null);
        } else {
            // Logos come from the activity's cache; a station without a cached logo shows an empty
            // image.
            if (activity != null) {
                if (activity.station_logo_1 != null) {
                    station_logo = activity.station_logo_1.get(station.id);
                }
            }

            if (station_logo == null) {
                binding.programDetailHeader.ivStation.setImageDrawable(null);
            } else {
                binding.programDetailHeader.ivStation.setImageBitmap(station_logo);
                binding.programDetailHeader.ivStationContainer.setContentDescription(station.ruby);
            }
        }

        if (station == null) {
            showProgramError("放送局の指定が無効です");
        } else if (!is_live) {
            // 番組情報の読み込み
            showProgramError("番組情報の読み込み中");
        } else {
            Live_showProgram();
            showPlayStatus();
            restartFeedLoader();
        }
    }

    // stationをflickで変える
    void flick_station(int direction) {
        // Moves to the neighbouring station and wraps around. With 5 stations, index 0 and
        // direction -1 give index 4, and index 4 with +1 gives 0. With fewer than two stations
        // nothing happens. The feed loader is reset before the new station is set.
        resetPrerollChecked();
        if (this.station_list != null) {
            int station_count = this.station_list.size();
            if (station_count >= 2) {
                int station_index = this.station_index + direction;
                if (station_index < 0) {
                    station_index = station_count - 1;
                }
                if (station_index >= station_count) {
                    station_index = 0;
                }
                resetFeedLoader();
                setStation(this.station_list.get(station_index), station_index);
            }
        }
    }

    // stationをIDで選ぶ
    boolean chooseStationFromId(String station_id) {
        // Selects the station with the given id from station_list. If none matches, it sets a null
        // station, which shows the error placeholder, and returns false.
        int station_count = this.station_list.size();
        for (int i = 0; i < station_count; i++) {
            SolvolorStation station = this.station_list.get(i);
            if (station.id.equals(station_id)) {
                setStation(station, i);
                return true;
            }
        }
        log.d("chooseStationFromId: station not found in station list..");
        setStation(null, 0);
        return false;
    }

    /**
     * Enters live mode: resolves the area or region, builds a filtered station list, switches the
     * style to live and selects the station. Nothing changes when the area cannot be resolved.
     */
    public void flickToLive(int mode, String station_id, String area_or_region, boolean sener_log) {
        // The live map comes from the player singleton, so it reflects whatever the player last
        // loaded.
        this.live_program_map = V6MinimizePlayer.getInstance().getLiveProgramMap();
        if (!this.preroll_checked) {
            resetPrerollChecked();
        }
        log.d("flickToLive: mode=%s,station=%s,area_or_region=%s", Integer.valueOf(mode), station_id, area_or_region);
        // Stops the time-free limiter loop, which live mode does not use.
        resetTimefreeLimiter();
        SolvolorManager solvolor = env.getSolvolor();

        this.aor = solvolor.strictAreaOrRegion(area_or_region, station_id, 0);
        if (this.aor == null) {
            return;
        }
        log.d("flickToLive: resolved area_or_region=%s", this.aor.getAreaOrRegionId());
        station_list = new SolvolorStation.List();
        boolean is_login_areafree = solvolor.getLoginState().isAreaFree();
        SolvolorStation.List local_area_active_stations = solvolor.getStationList(solvolor.getLocalArea().id);
        for (SolvolorStation rs : this.aor.station_list) {
            boolean filter_pass = false;
            // A station passes when the requested area is the local area and the station is active
            // there, when it allows area-free listening and the user has area-free login, or when
            // it is the requested station. The requested station is therefore always in the list.
            if (solvolor.getLocalArea().id.equals(area_or_region) && local_area_active_stations.findStation(rs.id) != null) {
                // ローカルエリアを選局した場合はエリア内放送局が通過
                filter_pass = true;
            }
            if (rs.areafree && is_login_areafree) {
                // ログインしていればエリアフリー放送局が通過
                filter_pass = true;
            }

            if (rs.id.equals(station_id)) {
                // 指定されたステーションは必ず通過
                filter_pass = true;
            }
            if (filter_pass) {
                station_list.add(rs);
            }
        }

        this.mode = mode;
        this.is_future = false;
        this.is_live = true;
        this.is_blue = true;
        // Live mode drops any share link, so TS_updateStatusUI no longer excludes the current
        // stream.
        share_url = null;

        setUIColor();
        binding.programDetailHeader.btnPlay.setContentDescription("ライブ再生");

        chooseStationFromId(station_id);
    }

    /**
     * Forgets the preroll check and any pending jacket, so the next program load can check again.
     */
    void resetPrerollChecked() {
        preroll_checked = false;
        env.handler.removeCallbacks(proc_jacket_show);
        next_jacket_item = null;
        jacket_next_show = 0;
    }

    /**
     * With enable_jacket and nothing pending, downloads the jacket list in the background and
     * picks one item at random. The dialog is scheduled for no sooner than one second after the
     * start of loading. Because jacket_next_show stays non-zero after scheduling, repeated calls
     * do not reload until a reset. Disabling clears the schedule and item.
     */
    void updateJacket(boolean enable_jacket) {
        if(enable_jacket && jacket_next_show == 0){
            log.d("jacket: start xml loading..");
            env.handler.removeCallbacks(proc_jacket_show);
            next_jacket_item = null;
            // Marks loading as started and sets the earliest display time.
            jacket_next_show = System.currentTimeMillis()+1000;

            String jacket_list_url = env.getMeta().getURL(51) + "/jacket-list.xml";

            new AsyncTask<Void,Void,SolvolorPreRoll>(){
                final CancelChecker bCancelled = new CancelChecker(){
                    public boolean isCancelled() {
                        return _isCancelled();
                    }
                };
                final HTTPClient client = new HTTPClient(30000, 10,"jacket",bCancelled);
                boolean _isCancelled(){
                    return isCancelled();
                }

                @Override protected SolvolorPreRoll doInBackground(Void... voids) {
                    try{
                        byte[] data = client.getHTTP(jacket_list_url);
                        if(data == null || data.length == 0 ){
                            log.e("updateJacket: missing data: %s", jacket_list_url);
                            return null;
                        }
                        // chooseItem receives a random number from 0 up to 1.
                        SolvolorPreRoll.List items = SolvolorPreRoll.parse(data,log);
                        if(items != null && items.size()>0 ){
                            return items.chooseItem(env.getRandom().nextFloat());
                        }
                    }catch(Throwable ex){
                        ex.printStackTrace();
                    }
                    return null;
                }
                // The result is dropped if the fragment is no longer resumed or the jacket was
                // disabled while loading.
                @Override protected void onPostExecute(SolvolorPreRoll item) {
                    if( ! isResumed()){
                        log.d("jacket: onPostExecute: fragment not resumed.");
                        return;
                    }
                    if(item == null){
                        log.d("jacket: onPostExecute: missing SolvolorPreRoll item");
                        return;
                    }
                    if(jacket_next_show <= 0) {
                        log.d("jacket: onPostExecute: jacket_next_show is zero.");
                        return;
                    }
                    log.d("jacket: onPostExecute: set trigger..");
                    next_jacket_item = item;
                    long now = System.currentTimeMillis();
                    // If loading took longer than the one second, the dialog is shown at once.
                    long delay_ms = jacket_next_show-now;
                    if(delay_ms<0) delay_ms =0;
                    env.handler.postDelayed(proc_jacket_show, delay_ms);
                }
            }.execute();
        }else if(!enable_jacket){
            log.d("jacket: onPostExecute: clear trigger.");
            env.handler.removeCallbacks(proc_jacket_show);

            jacket_next_show =0;
            next_jacket_item = null;
        }
    }

    /**
     * Opens the song dialog for one on-air song with buttons for the my list, two store links,
     * tickets and goods. Every button logs the click with a button_type value. The dialog is only
     * shown if no dialog with the same tag is already present.
     */
    private void showOnAirSongMenu(SolvolorFeed feed) {
        String dateString = TreasureDataManager.convertStringWithCustomFormat("yyyy-MM-dd HH:mm:ss", feed.stamp);
        HashMap<String, Object> sendMap = new HashMap<>();
        sendMap.put("music_name", feed.title);
        sendMap.put("artist_name", feed.artist);
        // The on-air date is derived from the formatted stamp with two extra zero digits appended.
        sendMap.put("on_air_date", TreasureDataManager.convertTimeStringToDateString(dateString + "00"));
        sendMap.put("music_start_time", dateString);
        sendMap.remove("button_type");

        TreasureDataManager.getInstance().sendClickEvent(
                env.act.solvolor,
                "program_details_on_air",
                getCurrentTDScreenId(),
                getCurrentTDScreenId(),
                sendMap);

        FragmentManager m = env.act.getSupportFragmentManager();

        // artistがチケットを販売しているかどうか確認する
        boolean artistTicket = artistHasTicket.indexOf(feed.artist) != -1;

        // Goods are matched to the song by an exact start-time match, not by artist.
        ArtistGoods currentArtistGoods = null;
        boolean liveHasGoods = false;
        if (artistGoodsList != null) {
            for (ArtistGoods artistGoods : artistGoodsList) {
                if (artistGoods.getStartTime().equals(feed.stamp)) {
                    liveHasGoods = true;
                    currentArtistGoods = artistGoods;
                    break;
                }
            }
        }
        // The store buttons are enabled only when the song has a non-empty link for that store.
        V6FragmentDialogOnAirSong dialogOnAirSong = V6FragmentDialogOnAirSong.newInstance(getContext().getString(R.string.on_air_add_to_my_list), true, !feed.amazon.equals(""), !feed.recochoku.equals(""), artistTicket, liveHasGoods);
        KarteManager.getInstance().sendViewEvent("dialog_music_info", KarteManager.formatEventTitleMusic(feed.title, feed.artist));
        // The dialog can only be closed through its buttons, so the cancel listener below always
        // logs.
        dialogOnAirSong.setCancelable(false);
        final boolean finalLiveHasGoods = liveHasGoods;
        final ArtistGoods finalCurrentArtistGoods = currentArtistGoods;
        // The song is stored and posted only when it is not already in the local my list; the
        // toast and login prompt appear either way.
        dialogOnAirSong.setOnUpdateMyListListener(() -> {
            if (RealmOperation.getFavoriteOnAirSong(feed.itemid) == null) {
                sendMap.put("button_type", 10);
                TreasureDataManager.getInstance().sendClickEvent(
                        env.act.solvolor,
                        "purchase_dialog",
                        getCurrentTDScreenId(),
                        getCurrentTDScreenId(),
                        sendMap);
                RealmOperation.insertOrUpdateMyFavoriteOnAirSong(feed);
                MyListUtils.getInstance().postServerMyListNoa(env, feed);
                RxBus.publish(new UpdateOnAirSongEvent());
            }
            Toast toast = Toast.makeText(getContext(), "マイリストに追加しました", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
            MyListUtils.getInstance().showPromptLoginDialog(env, getCurrentTDScreenId(), feed.title, feed.artist);
        });
        dialogOnAirSong.setOnPurchaseAmazonLister(() -> {
            if (!feed.amazon.equals("")) {
                sendMap.put("button_type", 1);
                TreasureDataManager.getInstance().sendClickEvent(
                        env.act.solvolor,
                        "purchase_dialog",
                        getCurrentTDScreenId(),
                        "",
                        sendMap);
                env.act.open_browser(feed.amazon);
            } else {
                Toast toast = Toast.makeText(getContext(), "Amazonに楽曲がありません", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
            }
        });

        dialogOnAirSong.setOnPurchaseRecochokuLister(() -> {
            if (!feed.recochoku.equals("")) {
                sendMap.put("button_type", 3);
                TreasureDataManager.getInstance().sendClickEvent(
                        env.act.solvolor,
                        "purchase_dialog",
                        getCurrentTDScreenId(),
                        "",
                        sendMap);
                env.act.open_browser(feed.recochoku);
            } else {
                Toast toast = Toast.makeText(getContext(), "レコチョクに楽曲がありません", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
            }
        });

        dialogOnAirSong.setOnPurchaseTicketListenr(() -> {
            // The ticket page gets live=1 for live screens and 2 otherwise. The station name,
            // program title and artist are URL-encoded, while the station id is inserted as it is.
            String url = env.getSolvolor().getMeta().getURL(50) + "/mobile/ticket/?page=%s&live=%s&station_id=%s&station_name=%s&program_title=%s&artist=%s";
            int broadcast_live = 2;
            if (is_live) {
                broadcast_live = 1;
            }
            String stationId = station.id;
            String stationName = urlEncode(station.name);
            String programTitle = urlEncode(showing_program.title);
            String artistName = urlEncode(feed.artist);
            String link = String.format(url, 1, broadcast_live, stationId, stationName, programTitle, artistName);
            env.act.open_browser(link);
        });

        dialogOnAirSong.setOnPurchaseGoodsListener(() -> {
            if (finalLiveHasGoods && finalCurrentArtistGoods != null) {
                sendMap.put("button_type", 4);
                TreasureDataManager.getInstance().sendClickEvent(
                        env.act.solvolor,
                        "purchase_dialog",
                        getCurrentTDScreenId(),
                        "",
                        sendMap);
                env.act.open_browser(finalCurrentArtistGoods.getMerch().getUrl());
            }
        });

        dialogOnAirSong.setCancelListener(() -> {
            sendMap.put("button_type", 99);
            TreasureDataManager.getInstance().sendClickEvent(
                    env.act.solvolor,
                    "purchase_dialog",
                    getCurrentTDScreenId(),
                    getCurrentTDScreenId(),
                    sendMap);
        });
        if (m.findFragmentByTag("V6FragmentDialogOnAirSong") == null) {
            dialogOnAirSong.show(m, "V6FragmentDialogOnAirSong");
        }
    }

    /**
     * Encodes text as UTF-8 form data and returns null if encoding throws.
     */
    private String urlEncode(String txt) {
        String result = null;
        try {
            result = URLEncoder.encode(txt, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 番組詳細表示呼び出し（タイムフリー）
     *
     * @param mode            EXTRA_TIMETABLE_MODE_???
     * @param station_id      番組のある放送局ID
     * @param area_id         放送エリア
     * @param target_time     再生開始時刻
     * @param no_checkpay     LocalStationTask に渡すフラグ
     * @param unused          未使用
     * @param share_url       シェアURL（無い場合はnull）
     * @param recommendStr    null でなければ保持する文字列
     * @param keepSearchGenre 検索ジャンル情報を維持するならtrue
     */
    public void flickToTimeShift(int mode, String station_id, String area_id, long target_time, boolean no_checkpay, String unused, String share_url, String recommendStr, boolean keepSearchGenre) {
        // Keeps the preroll state while the current check is still valid.
        if (!preroll_checked)  {
            resetPrerollChecked();
        }
        if(!keepSearchGenre) { // ジャンル検索から呼ばれたのでないなら検索ジャンル情報は破棄する
            mSearchGenre = "";
            this.getArguments().putString("STATE_SEARCH_GENRE", mSearchGenre);
        }

        // Stops the previous station's feeds and pending lookups before switching.
        resetFeedLoader();
        resetTimefreeLimiter();
        SolvolorManager solvolor = env.getSolvolor();
        // An unresolved area or station shows a dialog and leaves the screen as it was.
        aor = solvolor.strictAreaOrRegion(area_id, station_id, 1);
        if (aor == null) {
            AlertDialog dialog = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)
                    .setMessage("放送局の指定が無効です")
                    .setCancelable(true)
                    .setNegativeButton(R.string.close, null)
                    .create();
            env.show_dialog(dialog);
            return;
        }

        // ニュースを見つけておく
        getSolvolorNews(station_id);

        // Time-shift mode uses every station of the resolved area or region, without live mode's
        // filter.
        station_list = aor.station_list;

        this.target_time = target_time;

        this.mode = mode;

        is_live = false;
        // Future is judged by the pseudo time. is_blue follows it, so future programs use the live
        // style. LocalStationTask recomputes both once the program is found.
        is_future = target_time > env.getPlayStatus().getPseudoTime();
        is_blue = is_future;
        this.share_url = share_url;
        if (recommendStr != null)
            this.recommendStr = recommendStr;

        setUIColor();

        binding.programDetailHeader.btnPlay.setContentDescription("タイムフリー再生");

        // Shows the loading placeholder until LocalStationTask delivers the program.
        showProgramError("番組情報の読み込み中");

        if (!chooseStationFromId(station_id)) {
            // 再生は中断する
            env.show_toast(false, "放送局の指定が無効です");
            return;
        }

        // The no_checkpay flag becomes the task's force-seek flag.
        local_station_task = new LocalStationTask(no_checkpay);
        local_station_task.execute();
    }

    /**
     * Cancels the pending limiter refresh.
     */
    void resetTimefreeLimiter() {
        env.handler.removeCallbacks(proc_update_limiter);
    }

    /**
     * True when the player plays this station live. It is also true when a stream on this station
     * is playing and its fallback stream time lies inside the shown program; otherwise, or without
     * a station or play status, it is false.
     */
    boolean Live_isPlayingCurrentStation() {
        if (station == null){
            return false;
        }
        PlayStatusReceiver ps = env.getPlayStatus();
        if (ps == null){
            return false;
        }

        if (ps.isPlayingLive(station.id))
            return true;
        // ここからはタイムシフト再生
        if (showing_program != null && ps.isPlaying() && station.equals( ps.getStation()) ) {
            long pt = ps.getFallbackStreamTime();
            return (showing_program.time_start <= pt && pt < showing_program.time_end);
        }

        return false;
    }

    /**
     * Moves playback and the stream time to target_time and saves that time as the bookmark for
     * this program.
     */
    void settingShareSeekPosition() {

        log.d("force seek! t=%s", target_time);
        // TS_seekTo only acts when this program is already playing.
        TS_seekTo(  target_time, mStreamTime, false, false);
        env.getPlayStatus().setStreamTime(target_time);
        App1.ui_backend.timefree_limiter_db.updateBookmarkInfo(station.id, program_start, program_end, target_time, System.currentTimeMillis());
    }

    /**
     * Compares the player's stream with the shown program and updates the playing flags, the
     * stream time and the seekbar estimate.
     */
    void TS_updateStatusUI(boolean call_proc) {
        if (showing_program == null) {
            log.d("TS_updateStatusUI: missing program information");
            TS_playing_current_strict = false;
            return;
        } else {
            boolean temp_TS_playing_current = TS_playing_current;

            PlayStatusReceiver ps = env.getPlayStatus();

            // Also stores the playing state in mIsPlaying; a stopped player clears both playing
            // flags.
            if (!(mIsPlaying = ps.isPlaying())) {
                TS_playing_current_strict = TS_playing_current = false;
                if (temp_TS_playing_current)
                    log.d("TS_updateStatusUI: TS_playing_current=false. cause=!mIsPlaying");
            }

            long stream_time = ps.getFallbackStreamTime();

            long stream_time_update = ps.getStreamTimeUpdate();

            // Both timestamps must be positive to count as valid.
            boolean time_valid = (stream_time_update > 0 && stream_time > 0);
            Log.d("stream_time_update", "" + stream_time_update);
            if (time_valid != previous_time_valid) {
                previous_time_valid = time_valid;
                if (time_valid) log.d("time valid. %s %s", SolvolorTime.formatTSTimeSpec(stream_time), SolvolorTime.formatTSTimeSpec(stream_time_update));
                else log.d("time not valid.");
            }

            // Cleared first, so the seekbar loop stops unless the stream below turns out to be
            // this program.
            mStreamTimeUpdate = 0;

            if (!time_valid) {
                TS_playing_current_strict = false;
            } else {
                SolvolorStation ps_station = ps.getStation();
                // The stream is this program when it is on the same station and its time lies in
                // the half-open range from program_start up to program_end, and there is no
                // pending share link.
                boolean is_related_station = (ps_station != null) && station.id.equals(ps_station.id);
                boolean is_related_time = (program_start <= stream_time && stream_time < program_end);
                boolean is_blue_same = is_blue == player.isBlue();

                // シェア再生時の当該番組判定は番組詳細画面に表示した後は行わない

                mIsCurrentStream = is_related_station &&  is_related_time && share_url == null;
                TS_playing_current_strict = mIsPlaying && mIsCurrentStream && is_blue_same;
                TS_playing_current = TS_playing_current_strict;
                if ( TS_playing_current != temp_TS_playing_current)
                    log.d("TS_updateStatusUI: TS_playing_current=%s. cause=time_valid", TS_playing_current);

                if(mIsCurrentStream) {
                    mStreamTime = stream_time;
                    mStreamTimeUpdate = stream_time_update;
                }
                else {
                    // For another stream the stored time is set to program_end.
                    mStreamTime = program_end;
                }
            }
        }
        // Runs the seekbar estimate, which reposts itself while playing.
        if (mIsCurrentStream)  {
            proc_updateSeekbar.run();

        }
    }

    // 再生ボタンの表示/非表示を更新する。
    boolean updatePlayButton() {
        // Long.MAX_VALUE means no limiter entry, so unlimited.
        long o_expire = Long.MAX_VALUE;
        long o_remain = Long.MAX_VALUE;
        long o_expire_remain = Long.MAX_VALUE; // 配信期限までの残り時間


        SolvolorManager solvolor = env.getSolvolor();

        boolean timefree_check = false;

        // Live always allows play. Future programs, a missing program or a restriction disallow
        // it. Any other case is a time-free check against the listening limiter.
        if (is_live) {
            show_play = true;
        } else if (is_future || showing_program == null || isError) {
            show_play = false;
        } else {

            timefree_check = true;

            TimeFreeLimiterDB.Entry entry = App1.ui_backend.timefree_limiter_db.getEntry(station.id, showing_program.time_start, showing_program.time_end);

            // Without an entry both the remaining time and the expiry stay unlimited.
            o_remain = entry == null ? Long.MAX_VALUE : entry.remaining_time;
            o_expire = entry == null ? Long.MAX_VALUE : env.getSolvolor().getTimefreeLimiterAvailable(entry.listen_start, showing_program.time_start);
            o_expire_remain = o_expire - System.currentTimeMillis();

            show_play = (o_remain > 0 && o_expire_remain > 0);
            // Passes the remaining listening time to the player.
            player.setLimiter(o_remain);
        }

        // A station outside the local area allows play only if it supports area-free listening and
        // the user has area-free login.
        if (show_play && station != null) { // エリア外判定を行う

            show_play = !isError;

            // ここは dataItem を利用しない エリアフリーの判定が入るため
            if (solvolor.getStationList(solvolor.getLocalArea().id).findStation(station.id) == null) {
                if (!station.areafree) {
                    show_play = false;
                } else {
                    if (!solvolor.getLoginState().isAreaFree()) {
                        show_play = false;
                    }
                }
            }
        }

        // A program whose date equals the period calendar's date, or a program list not loaded
        // yet, counts as currentPeriod, and the play button is then hidden. Otherwise the button
        // appears only when the player is not already playing this program of this station with
        // the same blue flag.
        Calendar cal = timefreePeriodCalendar();
        boolean currentPeriod =
            !(dataItem != null && dataItem.program_date != null)
            || dataItem.program_date.equals(SolvolorTime.formatDateYear(cal));

        boolean is_blue_same = is_blue == player.isBlue();
        if (show_play && !currentPeriod && (program_start != player.getProgramStart()
                                            || !station.id.equals(player.getStationID())
                                            || !player.isMediaPlaying()
                                            || !is_blue_same)) {
            binding.programDetailHeader.btnPlay.setVisibility(View.VISIBLE);
        } else {
            binding.programDetailHeader.btnPlay.setVisibility(View.GONE);
        }

        // Without a limiter entry, the limit row is hidden and preset with the delivery-ended
        // text, unless a message is already set.
        if (o_remain == Long.MAX_VALUE) {
            //再生警告メッセージを未表示時のみ表示する
            if(TextUtils.isEmpty(binding.programDetailHeader.textTimefreeVailable.getText())) {
                binding.programDetailHeader.playLimitContainer.setVisibility(View.GONE);
                binding.programDetailHeader.textTimefreeVailable.setVisibility(View.GONE);
                binding.programDetailHeader.textTimefreeVailable.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_timer_end_new, 0, 0, 0);
                binding.programDetailHeader.textTimefreeVailable.setText("配信期間が終了しました");

            }
        } else {
            env.getSolvolor().getPlayStatus().getPseudoTime();
            // The limit row is shown only for time-free styling.
            if (is_blue) {
                binding.programDetailHeader.playLimitContainer.setVisibility(View.GONE);
                binding.programDetailHeader.textTimefreeVailable.setVisibility(View.GONE);
            }
            else {
                binding.programDetailHeader.playLimitContainer.setVisibility(View.VISIBLE);
                binding.programDetailHeader.textTimefreeVailable.setVisibility(View.VISIBLE);
            }

            Calendar expire_cal = Calendar.getInstance(SolvolorTime.tz_tokyo);
            expire_cal.setTimeInMillis(o_expire);
            int expire_plus_24;
            // Expiries before 05:00 are shown on the previous day with 24 added to the hour, so an
            // expiry at 02:30 reads as 26:30 of the day before.
            if (expire_cal.get(Calendar.HOUR_OF_DAY) >= 5) {
                expire_plus_24 = 0;
            } else {
                expire_plus_24 = 24;
                expire_cal.setTimeInMillis(o_expire - 86400000L);
            }

            String sExpire = String.format("  聴取可能期限：%d/%d/%d %d:%02dまで", expire_cal.get(Calendar.YEAR), expire_cal.get(Calendar.MONTH) + 1, expire_cal.get(Calendar.DATE), expire_cal.get(Calendar.HOUR_OF_DAY) + expire_plus_24, expire_cal.get(Calendar.MINUTE));


            // ミリ秒からミニッツに変換しつつ、制限ラベル表示用に切り上げを行い分単位に変更する
            long remain_ms = o_remain < 0 ? 0 : o_remain;

            // Takes the smaller of the listening time left and the period left and rounds it up to
            // whole minutes. For example, 61000 ms left with an hour until expiry gives 2 minutes,
            // shown as 00:02.
            long miliSec = remain_ms < o_expire_remain ? remain_ms : o_expire_remain;

            long minute = (miliSec + 59999) / 60000;
            if (minute < 0)
                minute = 0;

            // With time left in both, the label shows the pink timer. Otherwise the label turns
            // gray, the end dialog and its view event appear once, and playback stops if the
            // player holds this exact program.
            if (o_remain > 0 && o_expire_remain > 0) {

                binding.programDetailHeader.textTimefreeVailable.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_timer_new, 0, 0, 0);
                binding.programDetailHeader.textTimefreeVailable.setBackgroundResource(R.drawable.future_border_pink);
                binding.programDetailHeader.textTimefreeVailable.setTextColor(0xffe73c64);
                binding.programDetailHeader.textTimefreeVailable.setText(String.format(" %02d:%02d", minute / 60, minute % 60) + " " + sExpire);
            } else {
                AlertDialog dialog = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)
                        .setMessage("配信期間が終了した番組のため、聴取できません。")
                        .setCancelable(true)
                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();

                binding.programDetailHeader.textTimefreeVailable.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_timer_end_new, 0, 0, 0);
                // Listening time used up takes priority over the period having ended.
                if(o_remain <= 0) {
                    // remaining listening time exhausted
                    binding.programDetailHeader.playLimitContainer.setVisibility(View.VISIBLE);
                    binding.programDetailHeader.textTimefreeVailable.setVisibility(View.VISIBLE);
                    binding.programDetailHeader.textTimefreeVailable.setText("ご利用期限が終了しました。");
                    if(!isKarteEventSent){
                        isKarteEventSent = true;
                        KarteManager.getInstance().sendViewEvent("dialog_timefree_limit", "（ダイアログ）番組の利用期間終了");
                    }

                }else {
                    // delivery period limit
                    binding.programDetailHeader.playLimitContainer.setVisibility(View.VISIBLE);
                    binding.programDetailHeader.textTimefreeVailable.setVisibility(View.VISIBLE);
                    binding.programDetailHeader.textTimefreeVailable.setText("配信期間が終了しました。");
                    if(!isKarteEventSent) {
                        isKarteEventSent = true;
                        KarteManager.getInstance().sendViewEvent(
                            "dialog_delivery_end",
                            KarteManager.formatEventTitleProgram(
                                showing_program.title,
                                showing_program.station_id,
                                showing_program.time_start
                            )
                        );
                    }

                }
                binding.programDetailHeader.textTimefreeVailable.setTextColor( 0xff666666);
                binding.programDetailHeader.textTimefreeVailable.setBackgroundResource(R.drawable.future_border_gray);
                if (!isDialogShow) {
                    env.show_dialog(dialog);
                    isDialogShow = true;
                }
                if ((showing_program.station_id.equals(player.getStationID()))
                        && (showing_program.time_start == player.getProgramStart())
                        && showing_program.time_end == player.getProgramEnd()) {
                   env.getSolvolor().play_stop(PlayStopReason.TimeShiftEnd);
                }

            }
        }

        return timefree_check;
    }

    /**
     * Redraws the play button, my-list button and jacket state from the player status, then lets
     * updatePlayButton apply the time-free and area rules.
     */
    void showPlayStatus() {

        long pseudo = env.getSolvolor().getPlayStatus().getPseudoTime();

        // Future programs only reset the buffer indicator.
        if (is_future) {
            setBufferIndicator(0);
        } else {
            // Time-shift screens that are not playing this program disable the jacket; live
            // screens and the program now playing enable it.
            if (!is_live && !TS_playing_current_strict) {
                PlayStatusReceiver ps = env.getSolvolor().getPlayStatus();
                isCurrentStation = false;
                binding.programDetailHeader.btnPlay.setVisibility(View.VISIBLE);
                if (ps.isPlaying() && isCurrentStation) {
                    if (showing_program != null && Live_isPlayingCurrentStation() && !TS_playing_current_strict && showing_program.time_start <= pseudo && pseudo < showing_program.time_end) {

                        if (player.getProgram() != null
                                && player.getProgram().station_id.equals(showing_program.station_id)
                                && player.isLive()
                                && !player.isBlue()) {
                            binding.programDetailHeader.btnPlay.setVisibility(View.VISIBLE);
                                canPlay = true;
                        } else {
                            binding.programDetailHeader.btnPlay.setVisibility(View.GONE);
                        }
                    } else {
                        // 別の局ないし、別の番組が再生中

                        binding.programDetailHeader.btnPlay.setVisibility(View.GONE);
                    }

                } else if (showing_program != null) {
                    // プレイヤーは停止中

                    program_start = showing_program.time_start;
                    program_end = showing_program.time_end;
                    program_duration = clipLong(1, Integer.MAX_VALUE, showing_program.time_end - showing_program.time_start);

                    if (ps.isPlayingLive(station.id)) {
                        isPlayingCurrent = isPlayingCurrent;
                    } else {
                        isPlayingCurrent = isPlayingCurrent && is_live;
                    }
                    if (RealmOperation.getFavoriteProgram(showing_program) != null) {
                        isAddedToMyList = true;
                        int resource = is_live ? R.drawable.ic_added_mylist_live : R.drawable.ic_added_mylist_tf;
                        binding.programDetailHeader.btnMyList.setCompoundDrawablesWithIntrinsicBounds(resource, 0, 0, 0);
                        binding.programDetailHeader.btnMyList.setTextColor(is_live ? 0xff00a7e9 : 0xffe73c64);
                    }
                    else {
                        binding.programDetailHeader.btnMyList.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mylist_off, 0, 0, 0);
                        binding.programDetailHeader.btnMyList.setTextColor(0xff707070);
                    }
                }

                updateJacket(false);
            } else {
                updateJacket(true);
                isCurrentStation = true;
                // When the player is playing this program live, the play button is hidden. It
                // comes back when the player is on live for the same station but with the other
                // blue flag, so the user can switch.
                if (showing_program != null && Live_isPlayingCurrentStation() && !TS_playing_current_strict && showing_program.time_start <= pseudo && pseudo < showing_program.time_end) {
                    binding.programDetailHeader.btnPlay.setVisibility(View.GONE);
                    if (RealmOperation.getFavoriteProgram(showing_program) != null) {
                        isAddedToMyList = true;
                        int resource = is_live ? R.drawable.ic_added_mylist_live : R.drawable.ic_added_mylist_tf;
                        binding.programDetailHeader.btnMyList.setCompoundDrawablesWithIntrinsicBounds(resource, 0, 0, 0);
                        binding.programDetailHeader.btnMyList.setTextColor(is_live ? 0xff00a7e9 : 0xffe73c64);
                    }
                    else {
                        binding.programDetailHeader.btnMyList.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mylist_off, 0, 0, 0);
                        binding.programDetailHeader.btnMyList.setTextColor(0xff707070);
                    }
                    if (player.getProgram() != null
                            && player.getProgram().station_id.equals(showing_program.station_id)
                            && player.isLive()
                            && !player.isBlue()) {
                        binding.programDetailHeader.btnPlay.setVisibility(View.VISIBLE);
                        canPlay = true;
                    }
                }
            }
        }

        // Runs last so its area and limiter rules override the visibility set above.
        updatePlayButton();
    }

    /**
     * バッファ残量インジケータの表示準備
     *	@param ratio 0に0%右端に100% の表示
     */
    private void setBufferIndicator(float ratio){

        // The ratio is clamped to 0..1 and scaled to the screen width with rounding; for example,
        // 0.5 on a 1080 px screen gives 540 px.
        if(ratio<0f) ratio = 0f;
        else if(ratio>1f) ratio = 1f;

        int w = (int)(getResources().getDisplayMetrics().widthPixels *ratio +0.5f);

        // 幅が変わった場合のみレイアウトを作り直す
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) binding.bufferIndicatorInner.getLayoutParams();
        if(lp.width != w) {
            lp.width = w;
            binding.bufferIndicatorInner.setLayoutParams(lp);
        }
    }

    /**
     * Shows the time-free disclaimer at most once per screen. It waits while the feature
     * introduction is showing by checking again every second. It is skipped during the area check,
     * for future programs, when suppressed in preferences, when already closed or while it is
     * showing.
     */
    private void showTimefreeDisclaimer() {
        if (env.act == null) return;

        if (env.act.getFragmentController().fullScreenFragment() instanceof FragmentAppFeature) {
            // 機能紹介を表示中はダイアログを表示しない
            // 機能紹介を閉じた直後にもチェックが走るように 1秒後に再チェックする
            new Handler().postDelayed(this::showTimefreeDisclaimer, 1000);
            return;
        }

        // 位置情報判定が走るタイミングと
        // この処理が走るタイミングで、後者が先行する場合がある。
        if (activity.busy_openAreaCheck || is_future) return;

        // 既に抑制済みまたは閉じられた？
        if (env.getSolvolor().pref().getBoolean("suppress_timefree_disclaimer", false) || this.disclaimer_closed)
            return;

        if( disclaimer_dialog !=null && disclaimer_dialog.isShowing() )
            return; // 既に表示されている

        // Both buttons mark the disclaimer closed; dismissal only forgets the dialog.
        disclaimer_dialog = UnpaidWarning.showTimefreeDisclaimer( activity, new UnpaidWarning.TimefreeDisclaimerCallback() {
            @Override public void onOK() {
                disclaimer_closed = true;
            }

            @Override public void onCloseButton() {
                disclaimer_closed = true;
            }

            @Override public void onDismiss() {
                disclaimer_dialog = null;
            }
        });

    }

	/**
	 * Starts playback of the shown program. Unless it is already playing, it hands the program and
	 * flags to the player singleton, stops the current stream and starts the new one 200 ms later.
	 */
	private void btnPlay_click(){
		isPlayingCurrent = true;
		binding.programDetailHeader.btnPlay.setVisibility(View.GONE);

		// If the player already plays this station and program, either live with the blue flag or
		// on any time-free screen, nothing else happens and the button stays hidden.
		if(player.isMediaPlaying() &&
				player.getStationID()!=null &&
				player.getStationID().compareTo(station.id) == 0 &&
				player.getProgram().time_start == program_start &&
				((is_live && player.isBlue()) || is_timefree)) {
			return;
		}

		//
		// 再生直前のkpi, tag をプレファレンスに保存
		//
		PreferencesUtils.putString(env.context, "KEY_TET_PARAMETER_KPI", mTetParamKpi);
		// The tag is stored URL-encoded, and as null when empty; a screen opened from the
		// genre-selection result also stores a tutorial marker.
		PreferencesUtils.putString(env.context, "KEY_TET_PARAMETER_TAG", mSearchTag.isEmpty()? null: urlEncode(mSearchTag));
		if(getArguments().getSerializable("STATE_TYPE_FROM_SEARCH_SCREEN") == V6FragmentLookUpResult.SearchType.GENRE_SELECT_RESULT){
			PreferencesUtils.putString(env.context, "KEY_TET_PARAMETER_TUTORIAL_SELECTED", "genre");
		}

		// ミニプレーヤーに再生対象の情報を設定する
		if(showing_program != null) {
			// The player receives everything it needs to redisplay and restart the program by
			// itself.
			player.setLive(is_live);
			player.setBlue(is_blue);
			player.setFuture(is_future);
			player.setPlayingTF(isPlayingTF);
			player.setAddMyList(isAddedToMyList);
			player.setMode(mode);
			player.setAorID(getAreaOrRegionId());
			player.setStation(station);
			player.setProgram(showing_program);
			// The seek range is the raw program length for live and the clipped program_duration
			// for time-free.
			player.setSeekMax(is_live ? (showing_program.time_end - showing_program.time_start) : program_duration);
			player.setProgramStart(showing_program.time_start);
			player.setProgramEnd(showing_program.time_end);
			player.setAor(aor);
			player.setShareURL(share_url);
			player.setStationID(showing_program.station_id);
			player.setPLayRecommend(recommendStr);

			player.NotifyDataChanged();
			String playType = is_blue ? "program_listen_live_mini" : "program_listen_timefree_mini";
			KarteManager.getInstance().sendViewEvent( playType, KarteManager.formatEventTitleProgram(showing_program.title,showing_program.station_id,showing_program.time_start));
		}

		// 一旦ストリーム再生を停止する
		env.getSolvolor().play_stop(PlayStopReason.UserControl);

		// 少し待ってからストリームを再生し始める
		new Handler().postDelayed( ()->{
			
			// timefree
			if(!is_live){
				if(showing_program == null){
					log.d("btnPlay_click: showing_program is null");
					return;
				}
				
				// A time-free program that is already current is stopped instead of restarted.
				if(TS_playing_current_strict){
					log.d("btnPlay_click: TS_playing_current=false. stop playing..");
					env.getSolvolor().play_stop(PlayStopReason.UserControl);
					return;
				}
				isDialogShow = false;

				long seek_pos = 0;
				// The start position is target_time when it lies after program_start; otherwise it
				// is the saved bookmark, and without a bookmark the start of the program. For a
				// 10:00 program with a target of 10:15 the position is 900000 ms.
				TimeFreeLimiterDB.Entry old_entry = App1.ui_backend.timefree_limiter_db.getBookmarkEntry(station.id, program_start, program_end);
				
				// 指定された時刻から再生したい場合
				if(target_time> program_start){
					seek_pos = target_time - program_start;
				}
				// 前回の続きから再生したい場合
				else if(old_entry != null){
					seek_pos = old_entry.seek_position - program_start;
				}else{
					seek_pos = 0; // 頭から再生
				}

				player.setSeekPosition(seek_pos);
				player.playMedia();
				activity.showCampaignDialog(station.id,"image_before_simul_play");
			}

			// live
			else{
				if(station == null){
					log.d("btnPlay_click: missing station");
					return;
				}

				// Remembers that this station was already playing so showProgram keeps the button
				// hidden.
				if(Live_isPlayingCurrentStation()){
					this.isPlayingCurrentStation = true;
				}
				player.playMedia();
				activity.showCampaignDialog(station.id,"image_before_simul_play");
			}
		}, 200);
	}

	//
	private void TS_seekTo(long seek_pos, long tmax, boolean is_seek, boolean force_play){
		if(showing_program == null){
			log.d("TS_seekTo: missing showing_program");
			return;
		}

		// The position is clipped into the program, so a seek past the end lands on program_end.
		seek_pos = clipLong(program_start, program_end, seek_pos);

		if(is_seek || TS_playing_current_strict){
			// シーク位置が番組終了に近すぎる場合
			if(!force_play && seek_pos > program_end-15000){

				log.d("TS_seekTo: cannot seek: seek position too young");
				env.getSolvolor().play_start(getAreaOrRegionId(), station, showing_program.title, program_start, program_end, seek_pos, 0, PlayStopReason.UserControl, "");
			}
			// 再生再開する
			else if(! TS_startPlaying(seek_pos, true, force_play)){

				log.d("TS_seekTo: failed to TS_startPlaying!!");
				return;
			}
			else{
				log.d("TS_seekTo: success to TS_startPlaying");
			}
		}
	}

	/**
	 * Starts time-free playback at seek_pos once the program is available and allowed. It returns
	 * true only when playback was started.
	 */
	private boolean TS_startPlaying(long seek_pos, boolean is_seek, boolean force_play){

		// The seekbar estimate stops until the new stream reports its time.
		env.handler.removeCallbacks(proc_updateSeekbar);

		if(showing_program == null) return false;

		// 生放送ならrec付加
		boolean isRecording = force_play && is_live;

		// 番組開始＋局の遅延＋playerのバッファまでの残り時間
		long wait_real = this.showing_program.time_start
			+ station.delay * 1000L
			+ env.getPlayStatus().getBufferDuration() * 1000L
			- System.currentTimeMillis();

		// The program can only be heard once its start, the station delay and the player buffer
		// have passed. The toast shows the wait in the largest whole unit; for example, 5400000 ms
		// gives 1 hour.
		if(wait_real > 0){
			env.show_toast(true, String.format("この番組を聴けるのはおよそ%s後です", (
				wait_real >= 86400000 ? String.format("%s日"  , wait_real / 86400000)
					: wait_real >= 3600000 ? String.format("%s時間", wait_real /  3600000)
					: wait_real >= 60000 ? String.format("%s分"   , wait_real /    60000)
					: String.format("%s秒"   , wait_real /     1000)
				)));
		}else{
			log.d("TS_startPlaying: st id=%s,tf=%s,af=%s. pg t=%s,in_ng=%s,out_ng=%s"
				, station.id, station.timefree, station.areafree
				, SolvolorTime.formatEPGTimeSpec(this.showing_program.time_start)
				, this.showing_program.ts_in_ng, this.showing_program.ts_out_ng);
			PlayRestriction error_msg = getAreaErrorMessage(true);
			// Playback goes ahead without a restriction, or with a too-old restriction when the
			// call is a seek.
			if(error_msg == null || error_msg.type == 2 && is_seek){
				// Bit 1 is the force flag and bit 2 is recording, which applies only to forced
				// live playback.
				int flags = (force_play ? 1:0) |(isRecording ? 2:0);

				recovery_seek_time = 0;
				// The share-play beacon is sent only on the first start after a share link was
				// processed.
				if("share_url_processed1".equals(share_url)){
					share_url = "share_url_processed2";
					// シェアからきました、というリクエストをサーバに送る
					ShareInfo.sendSharePlayBeacon(
							env.getSolvolor(),
							station.id, SolvolorTime.formatTSTimeSpec(seek_pos)
					);
				}
				env.getSolvolor().play_start(getAreaOrRegionId(), station, showing_program.title, program_start, program_end, seek_pos, flags,null, "");
				// Only a plain start is counted as a time-free play start.
				if(!is_seek && !force_play){
					activity.trackPlayStartTimeFree();
				}
				mStreamTimeUpdate = 0;
				return true;
			}
			else if(is_seek){
				// A refused seek switches to live for type 3 and, for types 1 and 4, stops
				// playback while keeping the position.
				if(error_msg.type == 3){
					env.handler.post(proc_error_to_live);
				}
				else if(error_msg.type == 4
					|| error_msg.type == 1
				){

					// 後で使うシーク位置を保存しておく
					recovery_seek_time = seek_pos;
					// 再生停止
					env.handler.post(proc_error_to_stop);
				}
			}
			env.show_toast(true,error_msg.msg);
		}
		return false;
	}

	/**
	 * True when a share link is pending and the given station and time range match the program
	 * shown.
	 */
	public boolean isProgramFromShare(SolvolorStation station, long time_start, long time_end){
		return ! TextUtils.isEmpty(share_url) && station != null && station.equals(this.station) && time_start==program_start && time_end==program_end;
	}

	public boolean isblue(){
		return is_blue;
	}

	String getAreaOrRegionId(){
		return aor == null ? null : aor.getAreaOrRegionId();
	}

	/**
	 * True while the share dialog is closing or has changed the play status.
	 */
	public boolean isPlayStatusModified(){
		return isClosingShareDialog || (share_dialog != null && modify_from_dialog);
	}

	/**
	 * Logs the share and opens the share dialog over a blurred screen. The dialog gets the current
	 * restriction message and a start position. On live screens the position is the player's when
	 * this program is playing. On time-free screens it is the bookmark, when the program date lies
	 * outside the period boundary and play is allowed; otherwise 0.
	 */
	private void openShareTargetDialog(){
		long now = System.currentTimeMillis();

		// 放送済み/放送中/放送前 でイベント名を切り替える
		String screenName = "program_details_friend";
		String clickId = "E-1-3";
		String eventId;
		String karteViewName;
		// After program_end the time-free names are used, while on air the live names; a program
		// not yet started sends no view event.
		if(now > program_end){
			eventId = "E-2-0";
			clickId = "E-2-3";
			screenName = "program_details_time_free_friend";
			karteViewName = "program_share_timefree";
		}else if(System.currentTimeMillis() > program_start){
			eventId = "E-1-0";
			karteViewName = "program_share_live";
		}else{
			eventId = "E-3-0";
			karteViewName = null;
		}

		HashMap<String, Object> map = new HashMap<>();
		map.put("program_title", title_text_last);
		map.put("program_date", TreasureDataManager.convertTimeStringToDateString(TreasureDataManager.convertTimeToString2(new Date(program_start))));
		map.put("program_start_time", TreasureDataManager.convertTimeToString(new Date(program_start)));
		map.put("program_end_time", TreasureDataManager.convertTimeToString(new Date(program_end)));
		if(station != null){
			map.put("station_id", station.id);
		}else{
			map.put("station_id", "");
		}
		TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, screenName, eventId, clickId, map);

		if(karteViewName != null){
			KarteManager.getInstance().sendViewEvent(karteViewName, KarteManager.formatEventTitleProgram(title_text_last, station != null ? station.id : "", program_start));
		}

		// Tracks the share with time 0 for live and the absolute playback time for time-free.
		activity.trackShare(getAreaOrRegionId(), station, is_live ? 0L : V6MinimizePlayer.getInstance().getSeekPosition() + showing_program.time_start);

		PlayRestriction error_msg = getAreaErrorMessage(true);
		BlurHelper helper = new BlurHelper(env.act, (ViewGroup) env.act.findViewById(R.id.fragment_container));

		long duration = program_end - program_start;
		long seekPosition;
		if(is_live){
			// 同じ番組を再生中ならプレーヤーの位置を使う
			if(env.getPlayStatus() != null && env.getPlayStatus().isPlaying()
				&& station.id.equals(player.getStationID()) && program_start == player.getProgramStart()){
				seekPosition = player.getSeekPosition();
				duration = player.getSeekMax();
			}else{
				seekPosition = 0L;
			}
		}else{
			TimeFreeLimiterDB.Entry old_entry = App1.ui_backend.timefree_limiter_db.getBookmarkEntry(station.id, program_start, program_end);
			Calendar calendar = timefreePeriodCalendar();
			boolean isOtherDate = dataItem != null && dataItem.program_date != null
				&& !dataItem.program_date.equals(SolvolorTime.formatDateYear(calendar));
			if(old_entry != null && isOtherDate && show_play){
				seekPosition = old_entry.seek_position - program_start;
			}else{
				seekPosition = 0L;
			}
		}

		V6DlgShareTarget target = V6DlgShareTarget.create(env, is_blue, is_future, aor.getAreaOrRegionId(), aor,
			station, showing_program, seekPosition, duration, error_msg != null ? error_msg.msg : null,
			recommendStr, helper, false, eventId, mTetParamKpi);
		// The blur starts before the dialog appears.
		helper.startBlur();
		target.showDialog();
	}

	/**
	 * Resets the stopper to 0 and clears the auto-stop flag, logging the cause when it was set.
	 */
	void stopAutoStopMode(String cause){
		env.getSolvolor().setStopper(0L);
		if(is_stopper_set){
			is_stopper_set = false;
			log.d("stopAutoStopMode: is_stopper_set=false. cause=%s", cause);
		}
	}

	/**
	 * Loads the station's news; failures are only printed.
	 */
	private void getSolvolorNews(String stationID){
		apiRepository.getStationSolvolorNews(stationID)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe((solvolorNewsResponse) -> {
							onGetSolvolorNewsSuccess(solvolorNewsResponse);
						},
						Throwable::printStackTrace
				);
	}

	/**
	 * Collects the artists with tickets for the song range. The ticket icon reflects only the
	 * newest song's artist. The list is emptied before the request so it never mixes ranges.
	 */
	private void getOASongTicketExists(String ft, String to){
		artistHasTicket.clear();
		apiRepository.getArtistTicketExists(station.id,ft,to)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe( (artistTicketList) -> {
					SolvolorFeed song = song_list.get(0);
					boolean has_ticket=false;
					for(ArtistTicketExists ite:artistTicketList){
						if(ite.isExists()){
							artistHasTicket.add(ite.getArtist());
						}
						if(ite.getArtist().equals(song.artist)){
							has_ticket=ite.isExists();
						}
					}
					if(has_ticket){
						binding.programDetailHeader.icProgramSongTicket.setVisibility(View.VISIBLE);
					}else{
						binding.programDetailHeader.icProgramSongTicket.setVisibility(View.GONE);
					}
				}, (e)->{
					e.printStackTrace();
				});
	}

	/**
	 * The lambda parameter shadows the field, so the field is reached through this. The goods icon
	 * appears when any goods item matches the newest song's artist.
	 */
	private void getOASongGoodsList(String ft, String to){
		artistGoodsList.clear();
		apiRepository.getArtistGoods(station.id,ft,to)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe( (artistGoodsList) -> {
					SolvolorFeed song = song_list.get(0);
					boolean hasGoods =false;
					this.artistGoodsList.addAll(artistGoodsList);
					for(ArtistGoods ite:artistGoodsList){
						if(ite.getArtist().equals(song.artist)){
							hasGoods=true;break;
						}
					}
					if(hasGoods){
						binding.programDetailHeader.icProgramSongGoods.setVisibility(View.VISIBLE);
					}else{
						binding.programDetailHeader.icProgramSongGoods.setVisibility(View.GONE);
					}
				}, (e)->{
					e.printStackTrace();
				});
	}

	/**
	 * Converts the program's description and info from HTML to plain text and joins them with a
	 * space. Whitespace, ideographic spaces and characters from U+FFFC to U+FFFF collapse into one
	 * space; for example, A, a line break, an ideographic space and B become A B.
	 */
	static String renderProgramDesc(SolvolorProgram.Item program){
		StringBuilder sb = new StringBuilder();
		if(program != null){
			if(!TextUtils.isEmpty(program.desc)){
				if(sb.length()>0) sb.append(" ");
				sb.append(
					Html.fromHtml(program.desc)
						.toString()
						.replaceAll("[\\s　\\ufffc-\\uffff]+"," ")
						.trim()
				);
			}
			if(!TextUtils.isEmpty(program.info)){
				if(sb.length()>0) sb.append(" ");
				sb.append(
					Html.fromHtml(program.info)
						.toString()
						.replaceAll("[\\s　\\ufffc-\\uffff]+"," ")
						.trim()
				);
			}
		}
		return sb.toString();
	}

	/**
	 * Selects the tweet share type as the comment target when that authorization was started and
	 * the user is logged in or holds an access token.
	 */
	void check_account(){
		// ユーザログインしている
		LoginState login_state = env.getSolvolor().getLoginState();
		
		if( activity.isStartCommentTargetAuth(ShareType.TwitterTweet)
			&& (
			login_state.isLogin()
			|| TwitterClient.hasAccessToken( activity )
		) ){
			activity.setCommentTarget( ShareType.TwitterTweet );
		}

	}

	/**
	 * Shows a synchro ad from the extra feed at most once per evid, and only while no other dialog
	 * is open. The evid is recorded and a view beacon is sent before the dialog opens; dismissal
	 * updates the recorded time.
	 */
	private void extra_update(SolvolorFeed.List feeds){
		long now = System.currentTimeMillis();

		if(activity.isDialogShown()) return;

		SolvolorFeed synchro = feeds == null ? null : feeds.findSynchroAd();

		if(synchro == null) return;

		// extra content
		if(TextUtils.isEmpty(synchro.content_url)
			|| TextUtils.isEmpty(synchro.evid)
			|| extra_map.containsKey(synchro.evid)
		) return;

		extra_map.put(synchro.evid,now);
		env.getSolvolor().sendBeaconView(synchro.station_id,synchro.evid);

		final SolvolorFeed feed=synchro;
		env.show_dialog(
			V6DlgSynchroAd.create(
				activity
				,synchro.content_url
				, new V6DlgSynchroAd.Callback() {
					@Override public void onDismiss(){
						extra_map.put(feed.evid,System.currentTimeMillis());
					}
				}
			)
		);
	}

	/**
	 * Stops all per-station loading: the share lookup, the program request, the feed loader and
	 * the timeline timer. It also empties the feed lists and banner. feed_state becomes null so
	 * resumeFeedLoader does not restart the old station's feeds.
	 */
	void resetFeedLoader(){
		log.d("resetFeedLoader");
		
		if(local_station_task != null){
			local_station_task.cancel(true);
			local_station_task = null;
		}
		if(last_program_request != null){
			last_program_request.cancel();
			last_program_request = null;
		}

		if(feed_loader != null){
			feed_loader.joinASync(log, "resetFeedLoader");
			feed_loader = null;
		}

		env.handler.removeCallbacks(proc_timeline_time);
		events_list.clear();
		timeline_list.clear();
		song_list.clear();
		topics_list.clear();

		banner_reset();

		feed_state = null;

	}

	/**
	 * Resolves the station for a share link, then loads the program list and shows the program at
	 * target_time. The task also chooses the start position, shows the failed-recording notice and
	 * runs the preroll check.
	 */
	class LocalStationTask extends AsyncTask<Void, Void, JSONObject> {
		String url;
		HTTPClient client;
		boolean bForceSeek;


		boolean __isCancelled(){
			return isCancelled();
		}

		/**
		 * The HTTP client stops when the task is cancelled. Without a share link, or when the link
		 * is already processed, url stays null and the task goes straight to loading the program.
		 */
		public LocalStationTask(final boolean bForceSeek ) {

			client = new HTTPClient(30000, 10, "local-station", new CancelChecker() {
				@Override
				public boolean isCancelled() {
					return __isCancelled();
				}
			});
			this.bForceSeek = bForceSeek;
			if( TextUtils.isEmpty(share_url) || "share_url_processed1".equals(share_url) || "share_url_processed2".equals(share_url) ){
				this.url = null;
			}else{
				// A new share link sends an open beacon and asks the server for the station to
				// use, passing the link's type parameter through when present.
				ShareInfo.sendShareOpenBeacon( env.getSolvolor(), station.id, SolvolorTime.formatTSTimeSpec(target_time) );
				//area_free=1&station_id=CCL&area_id=JP46&t=20210612180000

				Uri parsed_url = Uri.parse(share_url);
				String type = parsed_url.getQueryParameter("type");
				String type_option = TextUtils.isEmpty(type)?"":"&type="+Uri.encode(type);


				this.url = env.getMeta().getURL(51) +
					"/v2/api/local_station" +
					"?station_id=" + station.id +
					"&area_id=" + env.getSolvolor().getLocalArea().id +
					"&t=" + SolvolorTime.formatTSTimeSpec(target_time) +
					"&areafree=" + ( env.getSolvolor().getLoginState().isAreaFree()?"1":"0" ) +
					type_option;
			}
		}

		@Override
		protected JSONObject doInBackground(Void... voids) {
			try {
				// No URL means no remap, so the result is null.
				if( url == null ) return null;
				byte[] data = client.getHTTP(url);

				if(data == null) {
					log.d("local_station: %s %s", client.last_error,url);
				}else{
					JSONObject root = new JSONObject(TextUtil.decodeUTF8(data));
					// Only the first entry of the local_station array is used; any failure yields
					// null.
					JSONArray list = root.optJSONArray("local_station");
					if(list == null || list.length() <= 0 ){
						log.d("local_station: missing list.");
					}else{
						JSONObject dest = list.optJSONObject(0);
						if(dest != null)  return dest;
						log.d("local_station: missing list[0]");
					}
				}
			}catch (Throwable ex){
				ex.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onCancelled() {
			// A cancelled lookup that is still the current task goes through onPostExecute with
			// null, so local_station_task is cleared and the program list loads for the current
			// station as if no remap was found. A replaced task does nothing.
			if (local_station_task != this) return;
			onPostExecute(null);
		}

		@Override
		protected void onPostExecute(JSONObject dest) {
			// Clears the field first, so the task counts as finished even when the view is gone.
			local_station_task = null;
			if( ! has_view) return;

			// 処理済みマークがないならここで付ける
			if( ! "share_url_processed1".equals( share_url ) &&
				! "share_url_processed2".equals( share_url ) &&
				! TextUtils.isEmpty(share_url) ){
				// Marks the share link as processed so a later run of this task does not send the
				// open beacon again.
				share_url = "share_url_processed1";
			}

			// A remap re-resolves the area and station. An invalid area opens the time-free top
			// screen, and an invalid station shows a toast and stops.
			if(dest != null){
				String station_id = TextUtil.optString(dest, "station_id");
				String area_id = TextUtil.optString(dest, "area_id");

				log.d("local_station: change to %s %s ", area_id, station_id);

				aor = env.getSolvolor().strictAreaOrRegion(area_id,station_id,1);
				if(aor == null){

					AlertDialog dialog = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)
							.setMessage("放送局の指定が無効です")
							.setCancelable(true)
							.setNegativeButton(R.string.close, null)
							.create();
					env.show_dialog(dialog);

					//放送局の指定が無効ならタイムフリーのトップ画面へ
					activity.openTimefreeTop(null, null, 0L, 9, 8);
					return;
				}
				station_list = aor.station_list;

				if( ! chooseStationFromId(station_id) ){
					env.show_toast(false, "放送局の指定が無効です");
					return;
				}
			}
			// Loads the station's program list for target_time.
			last_program_request = activity.program_list_loader.addRequest(station.id, target_time, new LoadCallback() {
				@Override
				public void onError(int error_id) {
					last_program_request = null;
					if (has_view == false) return;
					showProgramError("番組情報の読み込みに失敗");
				}

				@Override
				public void onDataLoaded(LoadResult data) {
					last_program_request = null;
					final  SolvolorProgram.Station  program_list = ProgramListLoader.castResult(data);

					Log.d("TARGETTIME2", String.valueOf(target_time));
					if (has_view == false) return;

					if (program_list == null) {
						showProgramError("番組情報の読み込みに失敗");
						return;
					}

					SolvolorProgram.Item program = null;
					// Picks the program whose start is at or before target_time and whose end is
					// after it; a target exactly at a program's end belongs to the next program.
					for (SolvolorProgram.Item p : program_list) {
						if (p.time_start <= target_time && target_time < p.time_end) {
							program = p;
							break;
						}
					}
					if (program == null) {
						showProgramError("番組表データがありません");


						return;
					}

					boolean isPast = getArguments().getBoolean("STATE_TYPE_FROM_SEARCH_PAST", false);
					// A program after the pseudo time is future unless the screen came from a
					// past-program search or share link. is_blue is true for live or future.
					is_future = (program.time_start > env.getPlayStatus().getPseudoTime()) && !isPast;
					is_blue = is_live || is_future;

					// 背景色を決定
					setUIColor();
					// 再生ボタンの読み上げ文言
					binding.programDetailHeader.btnPlay.setContentDescription(is_live ? "ライブ再生" : "タイムフリー再生");

					showing_program = program;
					showProgram(program);

					recovery_seek_time = 0;
					// The playing state must be known before the start position is decided.
					TS_updateStatusUI(false);

					log.d("flickToTimeShift: bForceSeek=%s,target_time=%s,TS_playing_current_strict=%s",
						bForceSeek,
						SolvolorTime.formatTSTimeSpec(target_time) ,
						TS_playing_current_strict
					);

					// 再生位置を決める
					if (TS_playing_current_strict) {
						// 該当番組は今再生中の番組のようだ
						if (bForceSeek){
							settingShareSeekPosition();
						}
					}else if (share_url == null) {
						// Without a share link, the bookmark, or else target_time, becomes the
						// stream time, but only while this program is the current stream.
						TimeFreeLimiterDB.Entry entry = App1.ui_backend.timefree_limiter_db.getBookmarkEntry(
								station.id,
								program_start,
								program_end
						);

						if (entry != null) {
							// 番組ブックマークの位置を参考にする
							if (mIsCurrentStream) {
								env.getPlayStatus().setStreamTime(entry.seek_position);
							}
						}else {

							if( share_url != null ) {
								//DBに登録
								App1.ui_backend.timefree_limiter_db.updateBookmarkInfo(
									station.id,
									program_start,
									program_end,
									target_time,
									System.currentTimeMillis()
								);
							}

							if( mIsCurrentStream ){
								env.getPlayStatus().setStreamTime(target_time);
							}

						}

					} else {
						// A share link seeks to its time and saves it as the bookmark.
						settingShareSeekPosition();
					}
					showPlayStatus();
					restartFeedLoader();
					// Restarts the limiter loop only while the fragment is visible.
					if( isResumed() ) proc_update_limiter.run();

					// A failed-recording notice appears once per program; pressing OK records it
					// through the content resolver so it is not shown again.
					if(showing_program.failed_record){
						ContentResolver contentResolver = activity.getContentResolver();

						if(contentResolver != null) {
							// 確認済みの番組なら出さない
							if (!TimefreeFailedRecord.contains(contentResolver, showing_program.time_start, showing_program.time_end, station.id)) {
								AlertDialog.Builder builder = new AlertDialog.Builder(env.context);
								builder.setMessage(R.string.failed_record);

								Button btn = new Button(env.context);
								btn.setText("OK");
								btn.setBackgroundColor(ContextCompat.getColor(env.context, R.color.window_background));
								btn.setTextColor(ContextCompat.getColor(env.context, R.color.solvolor_blue));

								LinearLayout.LayoutParams buttonLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
								buttonLayout.setMargins(60, 100, 60, 150);
								btn.setLayoutParams(buttonLayout);
								btn.setOnClickListener( view -> {
									// 録音漏れ一覧に追加
									TimefreeFailedRecord.save(contentResolver, showing_program.time_start, showing_program.time_end, station.id);

									// タグ送信
									HashMap<String, Object> tdParam = new HashMap<>();
									TreasureDataManager.getInstance().sendClickEvent(
										env.act.solvolor,
										"recording_leak_warning",
										"G-2-0",
										"E-2-0",
										tdParam
									);

									if( failedRecodeDialog != null ){
										failedRecodeDialog.dismiss();
										failedRecodeDialog = null;
									}
								});
								builder.setView(btn);
								failedRecodeDialog = builder.create();
								env.show_dialog(failedRecodeDialog);
								KarteManager.getInstance().sendViewEvent(
									"dialog_doroku_more",
									"（ダイアログ）同録漏れ検知"
								);
							}
						}

					}

					showTimefreeDisclaimer();

					// The preroll check runs once per screen, and only for programs that are not
					// future.
					if (!preroll_checked && ! is_future) {

						preroll_checked = true;

						// preroll_next_shown is pushed an hour ahead before loading, so a failed
						// load waits an hour; a shown preroll pushes it a day ahead.
						if( System.currentTimeMillis() >= env.getSolvolor().pref().getLong("preroll_next_shown", 0L) ) {
							env.getSolvolor().pref().edit()
								.putLong("preroll_next_shown", System.currentTimeMillis() + 3600000L)
								.commit();

							env.handler.removeCallbacks(proc_jacket_show);

							final String movie_list_url = env.getMeta().getURL(51) + "/movie-list.xml";
							final String movie_speedtest_url = env.getMeta().getURL(51) + "/rg/bandwidth-test.gz";

							final ProgressDialog progress = new ProgressDialog(activity);
							final AsyncTask<Void, Void, SolvolorPreRoll> task = new AsyncTask<Void, Void, SolvolorPreRoll>() {
								final CancelChecker bCancelled = new CancelChecker() {
									@Override
									public boolean isCancelled() {
										return _isCancelled();
									}
								};
								final HTTPClient client = new HTTPClient(30000, 10, "preroll", bCancelled);

								@Override
								protected SolvolorPreRoll doInBackground(Void... voids) {
									try {

										byte[] data = client.getHTTP(movie_list_url);
										if (data == null || data.length == 0) {
											log.e("updateJacket(2): missing data: %s", movie_list_url);
											return null;
										} else {
											SolvolorPreRoll.List list = SolvolorPreRoll.parse(data, log);
											if (list != null && list.size() > 0) {
												float role = env.getRandom().nextFloat();
												SolvolorPreRoll item = list.chooseItem(role);
												if (item != null) {
													// 回線速度を測る
													long time_start = System.currentTimeMillis();
													byte[] speed_test = client.getHTTP(movie_speedtest_url);
													long time_end = System.currentTimeMillis();
													if (speed_test == null || speed_test.length <= 0) {
														log.e("!! speed test failed. %s", client.last_error);
														item.bps_current = 0;
													} else {
														// Bandwidth is bytes times 8 divided by seconds,
														// rounded. For example, 500000 bytes in 2 seconds
														// gives 2000000 bps. A zero elapsed time counts as 1
														// ms, and a failed test gives 0.
														float time_length = (time_end > time_start ? time_end - time_start : 1L) / 1000f;
														item.bps_current = (int) ((float) (speed_test.length * 8) / time_length + 0.5f);
														log.d("speed test: %s bytes * 8 / %.2f seconds = %s bps.", speed_test.length, time_length, item.bps_current);
													}
													return item;
												}
											}
										}
									} catch (Throwable ex) {
										ex.printStackTrace();
									}
									return null;
								}

								boolean _isCancelled() {
									return isCancelled();
								}

								@Override
								protected void onCancelled() {
									progress.dismiss();
								}

								@Override
								protected void onPostExecute(SolvolorPreRoll item) {
									progress.dismiss();
									if (item != null) {
										// 表示済みなので次回表示は1日後
										env.getSolvolor().pref().edit()
											.putLong("preroll_next_shown", System.currentTimeMillis() + 86400000L)
											.commit();

										env.show_dialog(DlgPreRoll.create(activity,item,station ==null?"nazo":station.id));
									}
								}
							};
							progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							progress.setMessage("読み込み中です…");
							// Cancelling the progress dialog cancels the download.
							progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									task.cancel(true);

								}
							});
							env.show_dialog(progress);
							task.execute();
						}
					}

				}
			});
		}
	};

	/**
	 * Topic feed polled every 5 seconds; each result replaces topics_list.
	 */
	class FeedTaskTopics extends V6FeedLoader.FeedTask {
		public FeedTaskTopics() {
			wait_after_ok = 5000L;
			wait_after_ng = 5000L;
		}
		/**
		 * The loader works on clones, so each clone copies the base state.
		 */
		@Override public V6FeedLoader.FeedTask clone(){
			FeedTaskTopics dest = new FeedTaskTopics();
			dest.copyFrom(this);
			return dest;
		}
		@Override
		public Object parse( File f ) throws Throwable{
			return SolvolorFeed.parseRoot( TextUtil.xml_document(f),f.lastModified(),log);
		}
		@Override
		public void postBackground(V6FeedLoader.FeedState feed_state, Object data) {
			V6FragmentHomeDetailProgram.this.feed_state = feed_state;
			topics_list.clear();
			topics_list.addAll((SolvolorFeed.List)data);
		}
	};

    /**
     * Banner feed polled every 11 seconds; results go to banner_update.
     */
    class FeedTaskCM extends V6FeedLoader.FeedTask {

        public FeedTaskCM() {
            wait_after_ok = 11000;
            wait_after_ng = 11000;
        }

        @Override
        public V6FeedLoader.FeedTask clone() {
            FeedTaskCM task = new FeedTaskCM();
            task.copyFrom(this);
            return task;
        }

        @Override
        public Object parse(File file) throws Throwable {
            return SolvolorFeed.parseRoot(
                    TextUtil.xml_document(file),
                    file.lastModified(),
                    log
            );
        }

        @Override
        public void postBackground(V6FeedLoader.FeedState feed_state, Object content) {
            banner_update((SolvolorFeed.List) content);
            V6FragmentHomeDetailProgram.this.feed_state = feed_state;
        }
    }

    /**
     * Extra feed polled every 5 seconds; results go to extra_update.
     */
    class FeedTaskExtra extends V6FeedLoader.FeedTask {

        public FeedTaskExtra() {
            wait_after_ok = 5000;
            wait_after_ng = 5000;
        }

        @Override
        public V6FeedLoader.FeedTask clone() {
            FeedTaskExtra task = new FeedTaskExtra();
            task.copyFrom(this);
            return task;
        }

        @Override
        public Object parse(File file) throws Throwable {
            return SolvolorFeed.parseRoot(
                    TextUtil.xml_document(file),
                    file.lastModified(),
                    log
            );
        }

        @Override
        public void postBackground(V6FeedLoader.FeedState feed_state, Object content) {
            extra_update((SolvolorFeed.List) content);
            V6FragmentHomeDetailProgram.this.feed_state = feed_state;
        }
    }

    /**
     * Event feed polled every 5 minutes after success and every 2 minutes after failure; each
     * result replaces events_list.
     */
    class FeedTaskEvent extends V6FeedLoader.FeedTask {

        public FeedTaskEvent() {
            wait_after_ok = 300000;
            wait_after_ng = 120000;
        }

        @Override
        public V6FeedLoader.FeedTask clone() {
            FeedTaskEvent task = new FeedTaskEvent();
            task.copyFrom(this);
            return task;
        }

        @Override
        public Object parse(File file) throws Throwable {
            return RadioWeb.parseList(file, log);
        }

        @Override
        public void postBackground(V6FeedLoader.FeedState feed_state, Object content) {
            V6FragmentHomeDetailProgram.this.feed_state = feed_state;

            events_list.isEmpty();
            events_list.clear();
            events_list.addAll((RadioWeb.List) content);
        }
    }

    /**
     * Builds the feed task set for the current station and starts a new loader. Live adds the
     * banner, extra and timeline feeds. The song feed is added only when updateURL finds a source,
     * while topics and events are always added.
     */
    void restartFeedLoader() {
        log.d("restartFeedLoader");

        // The old loader is joined first so two loaders never update the same lists.
        if (feed_loader != null) {
            feed_loader.joinASync(log, "restartFeedLoader");
            feed_loader = null;
        }

        if (station == null) {
            feed_state = null;
            log.d("restartFeedLoader: station is null");
            return;
        }

        feed_state = new V6FeedLoader.FeedState();

        if (is_live) {
            FeedTaskCM ft = new FeedTaskCM();
            ft.url = String.format(
                    "%s/v3/feed/%s/cm/%s.xml",
                    env.getMeta().getURL(51),
                    env.getMeta().getAppID(),
                    station.id
            );
            feed_state.add(ft);
        }

        if (is_live) {
            FeedTaskExtra ft = new FeedTaskExtra();
            ft.url = String.format(
                    "%s/v3/feed/%s/extra/%s.xml",
                    env.getMeta().getURL(51),
                    env.getMeta().getAppID(),
                    station.id
            );
            feed_state.add(ft);
        }

        FeedTaskSong ft = new FeedTaskSong();
        if (ft.updateURL()) feed_state.add(ft);

        {
            FeedTaskTopics task = new FeedTaskTopics();
            task.url = String.format(
                    "%s/v3/feed/%s/topic/%s.xml",
                    env.getMeta().getURL(51),
                    env.getMeta().getAppID(),
                    station.id
            );
            feed_state.add(task);
        }

        if (is_live) {
            FeedTaskTimeline task = new FeedTaskTimeline();
            task.url = String.format(
                    "%s/v3/feed/%s/sns/%s.xml",
                    env.getMeta().getURL(51),
                    env.getMeta().getAppID(),
                    station.id
            );
            feed_state.add(task);
        }

        {
            FeedTaskEvent task = new FeedTaskEvent();
            task.url = String.format(
                    "%s/v3/radioweb/bansen/station/%s.xml",
                    env.getMeta().getURL(51),
                    station.id
            );
            feed_state.add(task);
        }

        (feed_loader = new V6FeedLoader(env, log, feed_state)).start();
    }

    /**
     * Restarts the loader after a pause with the same tasks, but only when feeds were set up and
     * no live loader exists. It also restarts the timeline timer.
     */
    private void resumeFeedLoader() {
        log.d("resumeFeedLoader");
        if ((feed_loader == null || feed_loader.bCancelled.get()) && feed_state != null) {
            (feed_loader =
                    new V6FeedLoader(env, log, feed_state)).start();
            proc_timeline_time.run();
        }
    }

    /**
     * Cancels and joins the loader and stops the timeline timer; feed_state is kept for
     * resumeFeedLoader.
     */
    private void pauseFeedLoader() {
        log.d("pauseFeedLoader");
        if (feed_loader != null) {
            feed_loader.cancel();
            feed_loader.joinASync(log, "pauseFeedLoader");
            feed_loader = null;
        }
        env.handler.removeCallbacks(proc_timeline_time);
    }

    void closePerformerPopup() {
        if (performer_popup != null) {
            performer_popup.dismiss();
            performer_popup = null;
        }
    }

    /**
     * Resets the station id list and enables the next-program row. Without a manager it returns
     * before enabling it.
     */
    private void getStationId() {
        lstStationId = new ArrayList<>();
        if (env.getSolvolor() == null) {
            return;
        }

        env.getSolvolor().getMeta().getURL(50);
        isShowNextView = true;
    }

    /**
     * Hides the banner and forgets it, so the next feed result draws a banner again.
     */
    void banner_reset() {
        banner_feed = null;
        binding.linearBanner.setVisibility(View.GONE);
        binding.buttonBanner.setVisibility(View.GONE);
        binding.buttonBanner.setTag(null);
        binding.buttonBanner.setImageDrawable(null);
    }

    /**
     * Shows the first ad of the banner feed on live screens. An ad without evid is ignored, and
     * the same evid is not redrawn while its image is shown. The image is sized to the banner
     * width at its own aspect ratio.
     */
    private void banner_update(SolvolorFeed.List content) {
        if (!is_live) return;
        if (content == null || content.size() == 0) {
            return;
        }
        for (SolvolorFeed solvolorFeed : content) {
             Log.e("IMG 940",""+ solvolorFeed.img_app);
             Log.e("IMG Large",""+ solvolorFeed.img_large);
             Log.e("IMG normal",""+ solvolorFeed.img);
        }
        SolvolorFeed first = content.get(0);
        if (TextUtils.isEmpty(first.evid)) {
            return;
        }

        if (first.evid.equals(banner_feed == null ? null : banner_feed.evid) && binding.buttonBanner.getDrawable() != null) {
            // 同じ広告は表示しなおさない
            return;
        }
        banner_feed = first;
        binding.linearBanner.setVisibility(View.VISIBLE);
        binding.buttonBanner.setVisibility(View.VISIBLE);
        binding.buttonBanner.setContentDescription(first.desc != null ? first.desc : "広告バナー");

        // Already at the bottom, so the ad counts as viewed at once.
        if (isScrollBottom) {
            env.getSolvolor().sendBeaconView(first.station_id, first.evid);
        }
        // Prefers the app image, then the large image, then the normal one.
        String img = !TextUtils.isEmpty(banner_feed.img_app) ? banner_feed.img_app : (!TextUtils.isEmpty(banner_feed.img_large) ? banner_feed.img_large : banner_feed.img);
        Log.e("Banner", first.href);
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH);
        Context context = getContext();
        if (context != null) {
            Glide.with(context.getApplicationContext())
                    .load(img)
                    .apply(options)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> resourceTarget, DataSource dataSource, boolean isFirstResource) {
                            // Posting waits for layout so getWidth is valid. For example, a width
                            // of 1000 px and a 640 by 100 image give a height of 156 px.
                            binding.buttonBanner.post(() -> {
                                ViewGroup.LayoutParams params = binding.buttonBanner.getLayoutParams();
                                params.width = binding.linearBanner.getLayoutParams().width;
                                float ratio = (float) drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
                                params.height = (int) (binding.buttonBanner.getWidth() * ratio);
                                binding.buttonBanner.setLayoutParams(params);
                                binding.buttonBanner.setImageDrawable(drawable);
                                binding.buttonBanner.requestLayout();
                            });
                            // Returning false lets Glide continue its normal handling.
                            return false;
                        }

                    })
                    .submit();
        }

        // Reads banner_feed at click time, so the click always follows the ad currently shown.
        View.OnClickListener listener = view -> {
            HashMap<String, Object> param = new HashMap<>();
            if (banner_feed == null) return;
            param.put("banner_id", banner_feed.evid);
            param.put("banner_title", banner_feed.desc);

            TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "program_details_banner", "E-1-0", "", param);
            env.getSolvolor().sendBeaconClick(banner_feed.station_id, banner_feed.evid, banner_feed.href);
            env.getSolvolor().sendBeaconSite(banner_feed.station_id, banner_feed.href);
            env.act.open_browser(banner_feed.href);
        };
        binding.buttonBanner.setOnClickListener(listener);
        binding.linearBanner.setOnClickListener(listener);
    }

    @Override
    public void onLoadMoreClick() {
    }

    /**
     * Uses the description, or the info when the description is blank. Tags are removed before
     * entities are decoded, so &lt;b&gt; turns into literal text instead of being stripped.
     */
    private void renderProgramDetail(SolvolorProgram.Item program) {
        String info = program.desc.trim().isEmpty() ? program.info : program.desc;
        // Tags are removed with a non-greedy match first, and then Html.fromHtml decodes entities
        // such as &amp;.
        info = info.replaceAll("<.+?>" , "");
        binding.programDetailHeader.textViewInfo.setText(Html.fromHtml(info).toString().trim());
    }

    /**
     * Shows the tags as links and sets up the collapse toggle.
     */
    private void showTag(SolvolorProgram.Item program) {
        SpannableStringBuilder spannableStringBuilder = putLinkToTag(program.tagList.getItems());
        binding.programDetailHeader.programTag.setOnTouchListener(new TouchCustomLinkTextView(spannableStringBuilder));
        binding.programDetailHeader.programTag.setText(spannableStringBuilder);
        binding.programDetailHeader.linearLayout2.setVisibility(View.VISIBLE);
        toggleCollapseExpandTag();
    }

    private void hideTag() {
        binding.programDetailHeader.linearLayout2.setVisibility(View.GONE);
    }

    /**
     * Joins the tags as #word separated by an ideographic space, with one search link per tag,
     * stripping a leading # from names that already have one. For tags rock and #jazz, the text is
     * #rock, space, #jazz, space, with links on characters 0 to 5 and 6 to 11.
     */
    private SpannableStringBuilder putLinkToTag(ArrayList<SolvolorProgram.Tag> items) {
        String tagWord;
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        int currentpoint = 0;
        for (int i = 0; i < items.size(); i++) {
            tagWord = items.get(i).getName();
            if (tagWord.startsWith("#")) {
                tagWord = tagWord.substring(1);
            }
            spannableStringBuilder.append("#" + tagWord);
            String finalTagWord = tagWord;
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.solvolor_blue));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    VTHook.hookAction("android.text.style.ClickableSpan#onClick", new Object[]{widget});

                    // Same section code rule as onClickGenreView: E-2-0 after the end, E-3-0 for
                    // future, otherwise E-1-0.
                    String eventCode = "E-1-0";
                    if (System.currentTimeMillis() > program_end) {
                        eventCode = "E-2-0";
                    } else {
                        if (is_future) {
                            eventCode = "E-3-0";
                        }
                    }

                    String tag = finalTagWord;
                    SolvolorArea solvolorArea = env.getSolvolor().getLocalArea();
                    HashMap<String, Object> param = new HashMap<>();
                    param.put("program_title", title_text_last);
                    param.put("program_date", TreasureDataManager.convertTimeStringToDateString(
                            TreasureDataManager.convertTimeToString2(new Date(program_start))));
                    param.put("program_start_time", TreasureDataManager.convertTimeToString(new Date(program_start)));
                    param.put("program_end_time", TreasureDataManager.convertTimeToString(new Date(program_end)));
                    param.put("tag", tag);
                    param.put("current_area_id", solvolorArea.id);
                    if (station != null) {
                        param.put("station_id", station.id);
                    } else {
                        param.put("station_id", "");
                    }

                    TreasureDataManager.getInstance().sendClickEvent(env.getSolvolor(), "program_search_tag", eventCode, "C-2-0", param);

                    HashMap<String, String> tmp = new HashMap<>();
                    tmp.put("area_id", Uri.encode(solvolorArea.id));
                    tmp.put("key", tag);
                    tmp.put("action_id", "0");
                    tmp.put("region_id", "all");
                    ((BaseFragment) env.act.getFragmentController().rootFragment())
                            .addFragment(V6FragmentSearchResult.newInstance(tmp, V6FragmentLookUpResult.SearchType.PROGRAM_TAG));
                }
            }, (currentpoint), (currentpoint + tagWord.length() + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append("　");
            // Advances past the hash, the word and the separator.
            currentpoint += tagWord.length() + 1 + 1;
        }

        return spannableStringBuilder;
    }

    /**
     * After layout, collapses the tag text to three lines when it needs more and wires the
     * expand/collapse toggle. The layout listener removes itself once it has handled a layout.
     */
    private void toggleCollapseExpandTag() {
        binding.programDetailHeader.programTag.post(() -> {
            final ViewTreeObserver observer = binding.programDetailHeader.programTag.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    LayoutProgramDetailHeaderBinding programDetailHeader = binding.programDetailHeader;
                    if (!(programDetailHeader.toggleShowTags.getVisibility() == View.VISIBLE && programDetailHeader.programTag.getMaxLines() >= 3)) {
                        if (programDetailHeader.programTag.getLineCount() > 3) {
                            programDetailHeader.programTag.setMaxLines(3);
                            programDetailHeader.tvExpandTags.setVisibility(View.VISIBLE);
                            programDetailHeader.tvCollapseTags.setVisibility(View.GONE);
                            programDetailHeader.toggleShowTags.setVisibility(View.VISIBLE);
                            programDetailHeader.toggleShowTags.setOnClickListener(v -> {
                                if (programDetailHeader.programTag.getMaxLines() == 3) {
                                    programDetailHeader.programTag.setMaxLines(Integer.MAX_VALUE);
                                    programDetailHeader.tvExpandTags.setVisibility(View.GONE);
                                    programDetailHeader.tvCollapseTags.setVisibility(View.VISIBLE);
                                } else {
                                    programDetailHeader.programTag.setMaxLines(3);
                                    programDetailHeader.tvExpandTags.setVisibility(View.VISIBLE);
                                    programDetailHeader.tvCollapseTags.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            programDetailHeader.toggleShowTags.setVisibility(View.GONE);
                        }
                        observer.removeOnGlobalLayoutListener(this);
                    }
                }
            });
        });
    }

    /**
     * Finds the largest text size that fits the width, starting at 1000 and stepping down by one
     * to no less than 10, and returns it minus 2. Text that fits at 1000 gives 998, and text that
     * never fits gives 8.
     */
    private float getAjustTextSize(String text, int widthTV) {
        Paint p = new Paint();
        // Shrink from 1000 one step at a time until the text fits, but not below 10
        float maxSize = 1000;
        p.setTextSize(maxSize);
        float currentTextWidth = p.measureText(text);
        while (widthTV < currentTextWidth) {
            if (10 >= maxSize) {
                maxSize = 10;
                break;
            }
            p.setTextSize(--maxSize);
            currentTextWidth = p.measureText(text);
        }
        maxSize -= 2;
        return maxSize;
    }

    /**
     * Opens the area-free sign-up sheet for a program the user cannot play outside the area.
     */
    private void showDialogRequireRegister(SolvolorProgram.Item program) {
        FragmentManager fragmentManager = env.act.getSupportFragmentManager();
        String formattedProgramTitle = TreasureDataManager.formatEventTitleProgram(program.station_id, program.time_start);
        InAppBillingManager.getInstance(getContext()).showAreaFreeRequireBottomSheet(fragmentManager, env.getSolvolor().getLoginState(), formattedProgramTitle);
    }

    /**
     * No action.
     */
    public void showCommentTarget(ShareType shareType) {
    }

    /**
     * The search type the screen was opened from, or OTHER when none was passed.
     */
    private V6FragmentLookUpResult.SearchType getStartingPoint() {
        Serializable ser = getArguments().getSerializable("STATE_TYPE_FROM_SEARCH_SCREEN");
        return ser == null ? V6FragmentLookUpResult.SearchType.OTHER : (V6FragmentLookUpResult.SearchType)ser;
    }

    /**
     * Clamps value into min..max; for example, clipLong(0, 100, 150) is 100 and clipLong(0, 100,
     * -5) is 0.
     */
    public static long clipLong(long min, long max, long value) {
        if (value < min) return min;
        if (value > max) return max;
        return value;
    }

    /**
     * Social timeline feed polled every 2 minutes; each result replaces timeline_list and restarts
     * the timeline timer.
     */
    class FeedTaskTimeline extends V6FeedLoader.FeedTask{
        public FeedTaskTimeline() {
            wait_after_ok = 120000L; // 時刻再チェックの間隔
            wait_after_ng = 120000L;
        }
        public V6FeedLoader.FeedTask clone(){
            FeedTaskTimeline task = new FeedTaskTimeline();
            task.copyFrom(this);
            return task;
        }
        @Override
        public Object parse(File file) throws Throwable {
            return SolvolorFeed.parseRoot(TextUtil.xml_document(file), file.lastModified(), log);
        }

        @Override
        public void postBackground(V6FeedLoader.FeedState state, Object o) {
            feed_state = state;
            if(! timeline_list.isEmpty() ) {
            }
            timeline_list.clear();
            timeline_list.addAll((SolvolorFeed.List) o);
            proc_timeline_time.run();
        }
    }

    /**
     * Song feed: the current songs while a program is on air, or the full song history of a
     * finished program.
     */
    class FeedTaskSong extends V6FeedLoader.FeedTask{

        // タイムゾーン定義
        private static final String TIME_ZONE = "Asia/Tokyo";

        // 日時フォーマット
        private static final String DATE_FORMAT = "yyyyMMddHHmmss";

        /**
         * True when the finished program's history is fetched. parse then sets a wait so long that
         * the history is effectively fetched once.
         */
        boolean is_history = false;
        public FeedTaskSong() {
            wait_after_ok = 120000L;  // 時刻再チェックの間隔
            wait_after_ng = 120000L;
        }
        /**
         * is_history and wait_after_ok are copied too, since parse changes the wait per mode.
         */
        public V6FeedLoader.FeedTask clone(){
            FeedTaskSong task = new FeedTaskSong();
            task.copyFrom(this);
            task.is_history = this.is_history;
            task.wait_after_ok = this.wait_after_ok;
            return task;
        }
        @Override
        public Object parse(File file) throws Throwable {

            if(is_history){
                wait_after_ok = 2305843009213693951L;  // 時刻再チェックの間隔 0x1FFFFFFFFFFFFFFFL
            }else{
                wait_after_ok = 120000L; // 時刻再チェックの間隔
            }

            return SolvolorFeed.parseRoot(TextUtil.xml_document(file), file.lastModified(), log);
        }

        @Override
        public void postBackground(V6FeedLoader.FeedState state, Object o) {
            // Results arriving without a context are dropped.
            if( env.context == null ) return;
            feed_state = state;
            song_list.clear();
            song_list.addAll((SolvolorFeed.List) o);

            // Shows the newest song and looks up tickets and goods for the time span of all listed
            // songs. An empty list hides the song area.
            if( ! song_list.isEmpty() ){
                // リストの0番目の曲を表示する
                SolvolorFeed src_song = song_list.get(0);
                binding.programDetailHeader.programSongTitle.setVisibility(View.VISIBLE);
                binding.programDetailHeader.programSongContainer.setVisibility(View.VISIBLE);
                binding.programDetailHeader.programSongTitle.setBackgroundColor(0xffffffff);
                binding.programDetailHeader.programSongTitle.setText(src_song.title);
                binding.programDetailHeader.programSongArtist.setText(src_song.artist);
                binding.programDetailHeader.programSongImage.setBackgroundColor(0xfffafafa);
                Glide.with( env.context.getApplicationContext())
                        .load( src_song.img)
                        .into( binding.programDetailHeader.programSongImage);
                // The store icon appears when the song has at least one store link.
                if(  src_song.amazon.equals("") && src_song.recochoku.equals("")){
                    binding.programDetailHeader.icProgramSong.setVisibility(View.GONE);
                }else{
                    binding.programDetailHeader.icProgramSong.setVisibility(View.VISIBLE);
                }

                // STEP1:SimpleDateFormatクラスのインスタンスを作成。
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                // Calendar型変数の宣言 反映範囲が異なる為 for文の外側で宣言
                Calendar begin =null ;
                Calendar end = null;

                // 曲リストの中で最も早い時刻と最も遅い時刻を求める
                try {

                    // Parsing and formatting both use the device's default time zone, so the
                    // stamps are passed on with the same digits. For example, stamps at 10:05:00
                    // and 10:40:00 give a range from 100500 to 104000 in the time part. A stamp
                    // that fails to parse stops the scan and keeps the range found so far.
                    for (SolvolorFeed song : song_list) {

                        // 変数calに曲の時刻を代入。
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(formatter.parse(song.stamp));
                        cal.setTimeZone(TimeZone.getTimeZone(TIME_ZONE));

                        if( begin == null || cal.before(begin)) begin = cal;
                        if( end == null || cal.after(end)) end = cal;

                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if(begin!=null && end!=null) {
                    // 範囲の開始・終了時刻を文字列にして問い合わせる
                    SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
                    String startTimeStamp = dateFormat.format(begin.getTime());
                    String endTimeStamp = dateFormat.format(end.getTime());
                    getOASongTicketExists(startTimeStamp, endTimeStamp);
                    getOASongGoodsList(startTimeStamp, endTimeStamp);
                }
            }else{
                binding.programDetailHeader.programSongTitle.setVisibility(View.GONE);
                binding.programDetailHeader.programSongContainer.setVisibility(View.GONE);
            }
        }

        /**
         * Chooses the feed URL. Live screens, and programs still before their end, use the
         * current-song feed. Finished programs use the history API over the program's time span.
         * Future programs, or no program, have no song feed, and it returns false.
         */
        public boolean updateURL(){
            if( is_live ){
                is_history = false;
            } else if(showing_program == null){
                return false;
            }else if( is_future ){
                // 未来の番組
                return false;
            }else if( System.currentTimeMillis() < program_end ){
                is_history = false;
            }else {
                is_history = true;
            }

            if(is_history){
                // 番組終了後、番組期間の曲を取りにいく
                url = String.format("%s/v2/api/noa?station_id=%s&ft=%s&to=%s"
                        , env.getMeta().getURL(51)
                        , station.id
                        , SolvolorTime.formatNoaTimeSpec(showing_program.time_start)
                        , SolvolorTime.formatNoaTimeSpec(showing_program.time_end)
                );
            }else{
                // 現在の曲を取りにいく
                url = String.format("%s/v3/feed/%s/noa/%s.xml"
                        , env.getMeta().getURL(51)
                        , env.getMeta().getAppID()
                        ,station.id
                );
            }

            return true;
        }
    }

}
