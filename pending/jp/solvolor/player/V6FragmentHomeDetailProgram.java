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

/**
 * Program detail screen for one station and program. Build it only through the static factories so
 * the argument Bundle holds the keys it reads: live factories set STATE_IS_LIVE true, time-shift
 * ones set it false and STATE_IS_TIMEFREE true.
 */
public class V6FragmentHomeDetailProgram extends SolvolorContentFragmentBase
    implements View.OnClickListener, SolvolorNewsContract.SolvolorNewsView,
    TimeSeekBar.OnSeekBarChangeListener {

	static final String SHARE_URL_PROCESSED1 = "share_url_processed1";
	static final String SHARE_URL_PROCESSED2 = "share_url_processed2";

	/**
	 * Keys below are shared between the factory arguments and saved state, so renaming one breaks
	 * restoring from either.
	 */
	private static final String STATE_CLICK_PLAY_LIVE = "STATE_CLICK_PLAY_LIVE";
	private static final String STATE_FORCEPLAY = "state_forcePlay";

	private static final String ON_PAGE_CHANGE = "ON_PAGE_CHANGE";
	public static final String STATE_DELIVERY_END_FLAG = "STATE_DELIVERY_END_FLAG";

	/**
	 * Distinct codes; code compares them by value, so keep them unique.
	 */
	static final int PR_OTHER = 0;
	static final int PR_SHOW_LOGIN = 1;
	static final int PR_ALLOW_SEEK = 2;
	static final int PR_MOVE_TO_LIVE = 3;
	static final int PR_STOP_AT = 4;

	static final int SUB_CLOSED = 0;


	/**
	 * Static, so entries are shared by every instance and outlive any single fragment.
	 */
	static final HashMap<String, Long> extra_map = new HashMap<>();

	static final String ARG_FORCE_SEEK = "force_seek";

	static final boolean PREROLL_ENABLED = true;


	private ActCustomSchema activity;
	private SolvolorManager.AreaOrRegion aor;
	@Inject
	public ApiRepository apiRepository;
	private NotificationBadgeView badgeView;

	private boolean is_timefree;
	private boolean is_live;
	private boolean clickPlayLive;

	private String share_url;
	private long target_time;
	private boolean forcePlay;
	private CompositeDisposable compositeDisposable;
	private int station_index;
	private SolvolorStation.List station_list;
	private SharedPreferences pref;


	String title_text_last;
	private TextView tvHeaderTitle;
	private ImageView btnHeaderBack;


	boolean isPlayingCurrent;
	boolean mIsCurrentStream;
	boolean mIsPlaying;
	long mStreamTime;
	long mStreamTimeUpdate;

	/**
	 * Starts closed; SUB_CLOSED is 0.
	 */
	int showing_sub = SUB_CLOSED;

	boolean isCurrentStation;
	private SolvolorStation station;
	SolvolorProgram.Item showing_program;

	long program_start;
	long program_end;
	long program_duration;
	long recovery_seek_time;
	private long last_progress;

	boolean show_play;
	boolean startPlaying;
	boolean modify_from_dialog;
	boolean isClosingShareDialog;

	SolvolorPreRoll next_jacket_item;

	Toast mToast;

	Dialog disclaimer_dialog;
	private AlertDialog failedRecodeDialog;
	V6DlgShareTarget share_dialog;
	PopupWindow performer_popup;
	String performer_popup_text;

	LoadRequest last_program_request;
	private CurrentProgramInfo live_program_map;
	LocalStationTask local_station_task;
	List<Program> lstProgram;

	private String mTetParamKpi = null;
	private String mSearchTag = "";
	private String mSearchGenre = "";

	/**
	 * Taken once at construction from the singleton, not looked up again per call.
	 */
	V6MinimizePlayer player = V6MinimizePlayer.getInstance();

	private boolean seek_by_user = false;

	private V6FragDetailProgramBinding binding;

	private boolean isPlayingTF;
	private boolean TS_playing_current;
	private boolean is_blue;
	private boolean is_future;
	private boolean preroll_checked = false;
	private boolean isAddedToMyList = false;
	private String recommendStr = "";
	private boolean isShowNextView = false;
	boolean isAjustTextSize = false;

	private final SolvolorFeed.List topics_list = new SolvolorFeed.List();
	private ArrayList<String> artistHasTicket = new ArrayList<>();
	private ArrayList<ArtistGoods> artistGoodsList = new ArrayList<>();


	private boolean is_stopper_set = false;

	public boolean disclaimer_closed;

	// 1分ごとに自身を再登録する
	private final Runnable proc_timeline_time = new Runnable() {
		@Override
		public void run() {
			env.handler.removeCallbacks(proc_timeline_time);
			env.handler.postDelayed(proc_timeline_time, 60000L);
			System.currentTimeMillis();
		}
	};

	/**
	 * The play button is hidden only when the player holds this station, the same program start
	 * and the same blue flag, and media is actually playing. A false status leaves the button
	 * untouched.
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
	 * Ignored unless resumed. Player data is shown only when the station id and the blue flag both
	 * match the player; otherwise only the play button is made visible.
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

	Handler handler = new Handler();
	List<SolvolorStation> st_ListTemp = new ArrayList<>();
	private int mode;
	boolean isPlayFT = true;
	boolean isPLay = false;


	private boolean isSendedOutOfAreaTD = false;
	private String sendedOutOfAreaTDStationID = "";
	private long sendedOutOfAreaTDStartTime = 0;
	long jacket_next_show = 0;
	private boolean isError;


	/**
	 * The jacket dialog needs a resumed fragment, a pending preroll item and a positive
	 * jacket_next_show. Any failed check just logs and returns.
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

	private SolvolorProgram.Station dataItem;

	List<String> lstStationId;

	boolean banner_animation_progress;
	SolvolorFeed banner_feed;
	int banner_height;
	private View mView;
	private long mLastClickTime = 0;


	/**
	 * Same self-rescheduling pattern: any queued copy is dropped first. The next tick is posted
	 * only while updatePlayButton() returns true and the fragment is resumed.
	 */
	final Runnable proc_update_limiter = new Runnable() {
		@Override
		public void run() {
			env.handler.removeCallbacks(proc_update_limiter);
			if (! isResumed()) {
				return;
			}
			if (updatePlayButton()) {
				env.handler.postDelayed(proc_update_limiter, 1000L);
			}
		}
	};

	boolean previous_time_valid = false;
	boolean TS_playing_current_strict = false;

	/**
	 * Estimates the live position from the last stream timestamp. Nothing happens without a shown
	 * program on the current stream, or while either timestamp is zero or negative.
	 */
	final Runnable proc_updateSeekbar = new Runnable() {
		@Override
		public void run() {
			env.handler.removeCallbacks(proc_updateSeekbar);
			if (showing_program == null || ! mIsCurrentStream) {
				return;
			}

			if (mStreamTimeUpdate <= 0 || mStreamTime <= 0) {
				return;
			}

			// Reposts every 1000 ms only while playing, so a paused stream stops refreshing after
			// this run.
			if (mIsPlaying) {
				env.handler.postDelayed(proc_updateSeekbar, 1000L);
			}

			// Elapsed time is floored at 0 in case the clock went backwards. While paused it is
			// capped at 1000 ms, so the estimate moves at most one second past the last stamp.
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

	boolean isDialogShow = false;
	boolean isKarteEventSent = false;
	boolean canPlay = false;
	boolean isPlayingCurrentStation = false;

	/**
	 * Stops at recovery_seek_time, then clears it to 0 so a later stop does not reuse the old
	 * position.
	 */
	final Runnable proc_error_to_stop = new Runnable() {
		@Override
		public void run() {
			env.getSolvolor().play_stop(PlayStopReason.UserControl, recovery_seek_time);
			recovery_seek_time = 0L;
		}
	};

	/**
	 * Reads station.id, so station must be set before this runs.
	 */
	final Runnable proc_error_to_live = new Runnable() {
		@Override
		public void run() {
			flickToLive(1, station.id, getAreaOrRegionId(), false);
		}
	};

	final RadioWeb.List events_list = new RadioWeb.List();
	final SolvolorFeed.List timeline_list = new SolvolorFeed.List();
	final SolvolorFeed.List song_list = new SolvolorFeed.List();
	boolean isScrollBottom = false;


	private List<SolvolorNews> solvolorNewsList;
	private SolvolorNewsAdapter solvolorNewsAdapter;
	V6FeedLoader feed_loader;
	V6FeedLoader.FeedState feed_state;

	/**
	 * Ids of the header buttons this fragment handles as a group.
	 */
	static final int[] btn_id_list = new int[]{
		R.id.btnShare,
		R.id.btnMyList,
		R.id.btnPlay,
	};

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

		// Live entry that also records forcePlay. Title, start and end are copied from program, so
		// program must not be null.
		Bundle bundle = new Bundle();
		bundle.putInt(STATE_MODE, mode);
		bundle.putBoolean(STATE_IS_LIVE, true);
		bundle.putBoolean(STATE_FORCEPLAY, forcePlay);
		bundle.putString(STATE_STATION_ID, station_id);
		bundle.putString(STATE_AREA_ID, area_or_region_id);
		bundle.putInt(STATE_POS_TAB, pos_tab);
		bundle.putString(STATE_TITLE, program.title);
		bundle.putLong(STATE_PROGRAM_START, program.time_start);
		bundle.putLong(STATE_PROGRAM_END, program.time_end);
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

		// Same as the live factory above but without STATE_FORCEPLAY. A missing boolean reads back
		// as false from a Bundle.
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
		// Time-shift entry from search. STATE_TARGET_TIME is the requested start, kept apart from
		// the program's own start and end.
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
		// The tag or genre goes into a different key depending on the search type. Any other type
		// stores neither, so both read back empty.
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

		// Recommendation entry. It stores no search-screen type, and STATE_IS_PLAYING_RECOMMEND is
		// kept as a string.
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
		// Share entry. No search-screen type is stored.
		Bundle bundle = new Bundle();
		bundle.putInt(STATE_MODE,mode);
		bundle.putBoolean(STATE_IS_LIVE,false);
		bundle.putString(STATE_STATION_ID,station_id);
		bundle.putLong(STATE_TARGET_TIME,start);
		bundle.putBoolean(ARG_FORCE_SEEK,force_seek);
		bundle.putString(STATE_AREA_ID, area_or_region_id);
		bundle.putString(STATE_SHARE_URL, share_url);
		// A non-null share_url sets both STATE_IS_PLAY_TF and STATE_TYPE_FROM_SEARCH_PAST. A null
		// url leaves both false.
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
		// Tag-search entry. It never writes STATE_IS_PLAY_TF or STATE_TYPE_FROM_SEARCH_PAST, so
		// both read back false.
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

		// General time-shift entry. It takes the from-search-past flag explicitly instead of
		// deriving it from a share url.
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
}
