/*
 * Drives the mini player bar as one shared instance: it holds the current program, station and
 * seek state, shows it in the bar, and starts or stops playback through the playback manager.
 * Attach looks up the views, wires the click handlers, registers for playback events and
 * program-tracker updates, starts a one-second timer and subscribes to bus events for time-free
 * end and CM start and stop. The timer and the tracker callback rewrite seekPosition and program,
 * then push the result to the seek bar and to registered handlers. CM start events stack tracking
 * data in cmDataList and route companion banners into the full-screen player dialog, which this
 * class opens and tracks. Attach must run before the view-touching methods, and Detach undoes its
 * registrations.
 */
package jp.solvolor.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import jp.galdenia.view.TickerTextView2;
import jp.solvolor.LibBase.CompanionBannerData;
import jp.solvolor.LibBase.PlayStopReason;
import jp.solvolor.LibBase.SolvolorPlaySpec;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibClient.PlayStatusReceiver;
import jp.solvolor.LibClient.SolvolorEventListener;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.LibService.CMTrackingData;
import jp.solvolor.LibService.Event.CMStartEvent;
import jp.solvolor.LibService.Event.CMStopEvent;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.LibService.HearingHistoryManager;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.player.expansion.Handlers.ObjectCallHandler;
import jp.solvolor.player.expansion.Handlers.VoidCallHandler;
import jp.solvolor.player.expansion.MaximizePlayerDialog;
import jp.solvolor.player.loader.CurrentProgramInfo;
import jp.solvolor.player.loader.LiveProgramTracker;
import jp.solvolor.player.model.event.TimeFreePlayFinishEvent;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.view.BlurHelper;
import jp.solvolor.player.view.PlayButton;

// 最小化プレイヤー
public class V6MinimizePlayer implements CompanionBannerController.Callback {
	private static final String TAG = "V6MinimizePlayer";
	static final LogCategory log = new LogCategory("V6MinimizePlayer");

	/**
	 * Values stored in mode by setMode and restored by LoadLastPlayData; mode is passed to the
	 * full-screen dialog and saved, but this class does not branch on it.
	 */
	public static final int MODE_LIVE = 1;						// ライブ
	public static final int MODE_AREAFREE = 2;					// エリアフリー
	public static final int MODE_TIMEFREE = 3;					// タイムフリー
	public static final int MODE_URL_LIVE = 9;					// URLスキーマ経由でのライブ
	public static final int MODE_URL_TIMEFREE = 10;				// URLスキーマ経由でのタイムフリー
	public static final int MODE_URL_AREAFREE = 11;				// URLスキーマ経由でのエリアフリー

	// インタフェース
	public interface Callback {
		/**
		 * Called by the full-screen dialog when it closes, so the player can drop its dialog
		 * reference and allow another to open.
		 */
		void onCloseDialog();
	}

	/**
	 * Created anew in each Attach call and cleared in Detach, so Detach must not run before
	 * Attach.
	 */
	private CompositeDisposable compositeDisposable;

	private Context context;

	private int mode;

	//===============================================================================================
	// シングルトン

	private static V6MinimizePlayer instance;

	/**
	 * Creates the instance on the first call and returns that same object on every later call, so
	 * all screens share one player state.
	 */
	public static V6MinimizePlayer getInstance() {
		if (instance == null) {
			instance = new V6MinimizePlayer();
		}
		return instance;
	}

	/**
	 * Used only as a gate: the program-detail and time-free handlers are notified only while this
	 * is non-null.
	 */
	public static V6MainMenuDirectionalFragment mainMenuDirectionalFragment;

	/**
	 * When true, the next in-range ProgramChange skips the station-change notification, and that
	 * call then resets the flag.
	 */
	public boolean isOnClickDlgShareTargetBtnPlay = false;

	/**
	 * Set by RetrieveData so that the next tracker callback replaces the program even when the
	 * current one has not yet run past its end.
	 */
	boolean isRetrieveData = false;

	// 再生状態が変化した場合のイベントハンドラ
	private ArrayList<ObjectCallHandler<Boolean>> statusChangedHandlers = new ArrayList<>();
	/**
	 * Duplicates are ignored through contains, so a handler added twice is still called only once
	 * per change.
	 */
	public void addStatusChangedHandler(ObjectCallHandler<Boolean> handler) {
		if (! statusChangedHandlers.contains(handler)) {
			statusChangedHandlers.add(handler);
		}
	}
	public void removeStatusChangedHandler(ObjectCallHandler<Boolean> handler) {
		statusChangedHandlers.remove(handler);
	}

	// プレイヤーに設定されたデータが変化した場合のイベントハンドラ
	private ArrayList<VoidCallHandler> dataChangedHandlers = new ArrayList<>();
	public void addDataChangedHandler(VoidCallHandler handler) {
		if (! dataChangedHandlers.contains(handler)) {
			dataChangedHandlers.add(handler);
		}
	}
	public void removeDataChangedHandler(VoidCallHandler handler) {
		dataChangedHandlers.remove(handler);
	}

	// StationID が変化した場合に通知する
	private ArrayList<ObjectCallHandler<String>> stationChangedHandlers = new ArrayList<>();
	public void addStationChangedHandler(ObjectCallHandler<String> handler) {
		if (! stationChangedHandlers.contains(handler)) {
			stationChangedHandlers.add(handler);
		}
	}
	public void removeStationChangedHandler(ObjectCallHandler<String> handler) {
		stationChangedHandlers.remove(handler);
	}

	// シークポジションが変化した場合に通知する
	private ObjectCallHandler<Long> seekPositionChangedHandler;
	/**
	 * Holds a single handler rather than a list, so each call replaces the previous one, and null
	 * turns the notification off.
	 */
	public void setSeekPositionChangedHandler(ObjectCallHandler<Long> handler) {
		seekPositionChangedHandler = handler;
	}

	/**
	 * Program-detail listeners, called with the new station ID from ProgramChange only while
	 * mainMenuDirectionalFragment is set.
	 */
	private ArrayList<ObjectCallHandler<String>> programDetailChangeHandler = new ArrayList<>();
	public void setProgramDetailChangeHandler(ObjectCallHandler<String> handler) {
		if (! programDetailChangeHandler.contains(handler)) {
			programDetailChangeHandler.add(handler);
		}
	}
	public void removeProgramDetailChangeHandler(ObjectCallHandler<String> handler) {
		programDetailChangeHandler.remove(handler);
	}

	private ArrayList<ObjectCallHandler<String>> timeFreeDetailChangeHandler = new ArrayList<>();
	public void setTimeFreeDetailChangeHandler(ObjectCallHandler<String> handler) {
		if (! timeFreeDetailChangeHandler.contains(handler)) {
			timeFreeDetailChangeHandler.add(handler);
		}
	}
	public void removeTimeFreeDetailHandler(ObjectCallHandler<String> handler) {
		timeFreeDetailChangeHandler.remove(handler);
	}


	/**
	 * Calls handlers in the order they were added, on the caller's thread; a handler that throws
	 * stops the rest from running.
	 */
	private <T> void executeHandler(ArrayList<ObjectCallHandler<T>> handlers, T arg)
	{
		for (ObjectCallHandler<T> handler : handlers) {
			handler.onCall(arg);
		}
	}

	private void executeHandler(ArrayList<VoidCallHandler> handlers)
	{
		for (VoidCallHandler handler : handlers) {
			handler.onCall();
		}
	}

	/**
	 * Looked up by station ID in the tracker callback to find the program now on air.
	 */
	private CurrentProgramInfo liveProgramMap;						// 現在番組のマップ(ブルーの場合)
	public CurrentProgramInfo getLiveProgramMap() {
		return liveProgramMap;
	}

	public void setLiveProgramMap(CurrentProgramInfo map) {
		liveProgramMap = map;
	}

	//===============================================================================================
	// プロパティ

	public void setMode(int mode) {
		this.mode = mode;
	}
	public void setSeekPosition(long seekPosition) {
		this.seekPosition = seekPosition;
	}
	public void setSeekMax(long seekMax) {
		this.seekMax = seekMax;
	}
	public void setProgramStart(long programStart) {
		this.programStart = programStart;
	}
	public void setProgramEnd(long programEnd) {
		this.programEnd = programEnd;
	}
	public void setLive(boolean live) {
		this.isLive = live;
	}
	public void setBlue(boolean blue) {
		this.isBlue = blue;
	}
	public void setFuture(boolean future) {
		isFuture = future;
	}
	public void setAddMyList(boolean addMyList) {
		isAddMyList = addMyList;
	}
	public void setAorID(String aorId) {
		aorID = aorId;
	}
	public void setShareURL(String url) {
		shareURL = url;
	}
	public void setStationID(String stationID) {
		this.stationID = stationID;
	}
	public void setProgram(SolvolorProgram.Item program) {
		this.program = program;
	}
	public void setStation(SolvolorStation station) {
		this.station = station;
	}
	public void setAor(SolvolorManager.AreaOrRegion aor) {
		this.aor = aor;
	}
	public void setPlayingTF(boolean playingTF) {
		this.playingTF = playingTF;
	}
	public void setLimiter(long limiter) {
		this.limiter = limiter;
	}
	public void setPLayRecommend(String recommend){
		recommendStr = recommend;
	}

	public int getMode() {
		return this.mode;
	}
	public long getSeekPosition() {
		return this.seekPosition;
	}
	public long getSeekMax() {
		return this.seekMax;
	}
	public long getProgramStart() {
		return this.programStart;
	}
	public long getProgramEnd() {
		return this.programEnd;
	}
	public boolean isBlue() {
		return this.isBlue;
	}
	public boolean isLive() {
		return this.isLive;
	}
	public boolean isFuture() {
		return isFuture;
	}
	public boolean isAddMyList() {
		return isAddMyList;
	}
	public boolean isPlayingTF(){
		return playingTF;
	}
	public String getPlayingRecommend(){
		return recommendStr;
	}

	public String getAorID() {
		return aorID;
	}
	public String getShareURL() {
		return shareURL;
	}
	public String getStationID() {
		return stationID;
	}
	public SolvolorProgram.Item getProgram() {
		return program;
	}
	public SolvolorStation getStation() {
		return station;
	}
	public SolvolorManager.AreaOrRegion getAor() {
		return aor;
	}

	//===============================================================================================
	// メンバ

	private long programStart;
	private long programEnd;
	/**
	 * Playback offset in milliseconds from programStart; the seek bar shows it in whole seconds.
	 */
	private long seekPosition;
	/**
	 * Program length in milliseconds, normally programEnd minus programStart.
	 */
	private long seekMax;
	/**
	 * Only stored, saved and restored here.
	 */
	private long limiter;
	private ImageView imageView_Logo;
	private PlayButton button_Stop;
	private PlayButton button_Play;
	private ImageButton player_open;
	private SeekBar seekBar_TimeProgress;
	private TextView textView_Title;
	private RelativeLayout relative_MinimizePlayer;
	private RelativeLayout relative_Content;
	private TickerTextView2 tickerTv_Title;


	private View parentView;
	Timer timer;
	private boolean isLive;
	private boolean isBlue;
	private boolean isFuture;
	private boolean isAddMyList;
	private boolean isOperating;			// trueの場合CMBannerの更新禁止
	private boolean playingTF;
	private String recommendStr;

	private String aorID;
	private String stationID;
	private SolvolorProgram.Item program;
	private SolvolorStation station;
	private SolvolorManager.AreaOrRegion aor;
	private BlurHelper blurHelper;
	private String shareURL;

	// LastPlayDataと一緒に保存される
	private boolean disclaimer;

	// 連打対策
	private long mLastClickTime = 0;

	// CMバナー表示関連------------------
	private boolean isCreatedCompanionBannerImageBitmap;
	private boolean cmStacking;						// CMが2つ以上スタックされているかを保持。
	private String imgUrl = "";						// 最新バナーのurl変数
	private CompanionBannerController companionBannerController;
	private boolean isNoBannerCM;					// 画像無しのCMが入ったかを保持。
	private boolean isClosePlayerAfterCM;			// バナー表示後にPlayer画面を閉じるかを保持。

	/**
	 * Synchronized on itself in the CM bus handlers because those run off the main thread; the
	 * last element is the CM whose banner is shown.
	 */
	public ArrayList<CMTrackingData> cmDataList = new ArrayList<>();	// 再生中のCMのスタック
	//--------------------CMバナー表示関連

	Handler handler = new Handler();

	SolvolorFragmentEnv env;

	boolean is_stopper_set = false;
	boolean TS_playing_current_strict = false;

	// コンストラクタ
	public V6MinimizePlayer() {
	}

	// 再生イベントのリスナー
	private final SolvolorEventListener solvolorEventListener = new SolvolorEventListener() {

		@Override
		public void onEvent(int eventCode) {
			// Codes other than 201, 202 and 203 are ignored.
			switch (eventCode) {
				case 201:	// PLAY_START
					Log.i(TAG, "PLAY_START");
					button_Stop.setVisibility(View.VISIBLE);
					button_Stop.changePlayButton(isBlue);

					button_Play.setVisibility(View.GONE);
					// Listeners get true for playing here and false in the stop case below.
					executeHandler(statusChangedHandlers, true);

					// Cancels any running timer before starting a new one, so only one tick loop
					// updates seekPosition.
					stopTimer();
					startTimer();
					break;

				case 202:	// PLAY_STOP
					Log.i(TAG, "PLAY_STOP" );
					button_Stop.setVisibility(View.GONE);
					button_Play.setVisibility(View.VISIBLE);
					button_Play.changePauseButton(isBlue);
					executeHandler(statusChangedHandlers, false);
					break;

				case 203:	// PLAY_STATUS_MINOR
					Log.i(TAG, "PLAY_STATUS_MINOR");
					break;
			}
		}
	};

	// 番組を取得した場合に呼び出されるコールバック
	private final LiveProgramTracker.Callback2 programTrackerCallBack = new LiveProgramTracker.Callback2() {
		@Override
		public void showCurrentProgram(CurrentProgramInfo programMap, int j) {
			// An empty map carries no program to switch to, so it leaves the current state
			// untouched.
			if (programMap.size() < 1) {
				return;
			}
			Log.i(TAG, "Map Change");

			liveProgramMap = programMap;
			// URLスキーマ側へ番組マップを通知する
			((ActCustomSchema)env.context).openLiveDetailFromUrlSchema(liveProgramMap);

			// ブルーボタンでライブモードで、現在のPlayerのProgramが終了している場合か、isRetrieveDataがtrueの場合ここに入ってくる。
			if ((seekPosition > seekMax && isLive && isBlue) || isRetrieveData) {

				// The flag is consumed here, so one RetrieveData call forces exactly one
				// replacement.
				if (isRetrieveData) {
					isRetrieveData = false;
				}
				env.getSolvolor().strictAreaOrRegion(aorID, stationID, 0);
				SolvolorProgram.Item nProgram = liveProgramMap.get(stationID);
				if (nProgram != null) {
					Log.i(TAG, "Change Program: " + nProgram.title);
					program = nProgram;
					programStart = program.time_start;
					programEnd = program.time_end;
					isLive = true;
					// Puts the player at the live edge: a program that started 10 minutes ago
					// gives seekPosition 600000 ms, with seekMax set to its full length.
					seekPosition = System.currentTimeMillis() - programStart;
					seekMax = programEnd - programStart;
					NotifyDataChanged();
				}
			}
		}
	};

	private boolean isTicketShown = false;

	// プレイヤーの初期化を行う
	public void Attach(Context context, View parentView, SolvolorFragmentEnv env, BlurHelper blurHelper) {
		this. context = context;
		this.blurHelper = blurHelper;
		// Any failure while binding views is logged and swallowed, so the bus subscriptions below
		// are still made.
		try {
			this.parentView = parentView;
			this.env = env;
			//====================================================================

			relative_MinimizePlayer = parentView.findViewById(R.id.relative_MinimizePlayer);
			relative_Content = parentView.findViewById(R.id.relative_Content);
			tickerTv_Title = parentView.findViewById(R.id.tickerTv_Title);
			imageView_Logo = parentView.findViewById(R.id.imageView_Logo);
			button_Stop = parentView.findViewById(R.id.button_Stop);
			button_Play = parentView.findViewById(R.id.button_Play);
			player_open = parentView.findViewById(R.id.player_open);
			seekBar_TimeProgress = parentView.findViewById(R.id.seekBar_TimeProgress);
			textView_Title = parentView.findViewById(R.id.textView_Title);

			//====================================================================

			relative_Content.setOnClickListener(view -> {
				// Opens the dialog only when none is open, so repeated taps do not stack dialogs.
				if(maximizePlayerDialog == null) {
					showMaximizePlayerDialog();
				}
			});
			player_open.setOnClickListener(v -> {
				if(maximizePlayerDialog == null) {
					showMaximizePlayerDialog();
				}
			});
			button_Play.setOnClickListener(v -> {
				// Ignores taps within 1000 ms of the last accepted tap; a tap at 1.4 s after the
				// previous one passes, one at 0.6 s is dropped.
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				// クリックタグv2
				HashMap<String, Object> props = new HashMap<>();
				props.put("program_title", program.title);
				props.put("program_date", TreasureDataManager.convertTimeStringToDateString(TreasureDataManager.convertTimeToString2(new Date(program.time_start))));
				props.put("program_start_time", TreasureDataManager.convertTimeToString(new Date(program.time_start)));
				props.put("program_end_time", TreasureDataManager.convertTimeToString(new Date(program.time_end)));
				props.put("station_id", program.station_id);
				String subStationId = env.getSolvolor().findSubStationId(getAorID() + "_" + program.station_id);
				if (subStationId != null) {
					props.put("sub_station_id", subStationId);
				}
				String screenName, actionId, screenId, type;
				// A program that has already ended is tracked as time-free playback, and anything
				// else as live.
				if (program.time_end < System.currentTimeMillis()) {
					actionId = "E-2-4";
					screenId = "E-2-4";
					screenName = "program_details_time_free_playback_mini";
					type = "timefree";
				} else {
					actionId = "E-1-4";
					screenId = "E-1-4";
					screenName = "program_details_playback_mini";
					type = "live";
				}
				TreasureDataManager.getInstance().sendClickEvent(
						env.act.solvolor, screenName, actionId, screenId, props);
				// KARTE event
				KarteManager.getInstance().sendCustomEvent("play_program",
						program.title,
						(station != null) ? station.id : "",
						new Date(program.time_start),
						new Date(program.time_start),
						new Date(program.time_end),
						type,
						(getAreaOrRegionId() != null) ? getAreaOrRegionId() : "");
				// Playback starts only after both tracking events are sent.
				playMedia();
			});
			button_Stop.setOnClickListener(v -> {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				stopMedia();
			});
			// Disabled so the user cannot drag it; progress is set only by this class.
			seekBar_TimeProgress.setEnabled(false);
			textView_Title.setSelected(true);

			tickerTv_Title.setCallback(new TickerTextView2.Callback() {
				@Override
				public void onTextEnd() {
					// Called when the scrolling title reaches its end, to restart the scroll.
					tickerTv_Title.setScollX(0, env.dp2px(100));
				}

				@Override
				public boolean allowAnimation() {
					// Scrolling runs only while the hosting fragment is resumed.
					return env.fragment.isResumed();
				}
			});
			tickerTv_Title.setHorizontalFade(Color.BLACK, env.dp2px_int(15));
			tickerTv_Title.invalidate();

			//====================================================================

			env.getSolvolor().addEventListener(solvolorEventListener);
			env.act.program_now_tracker.addCallback(programTrackerCallBack);

			// Starts the tick loop only if no timer exists yet.
			if (timer == null) {
				startTimer();
			}
			// エラーが発生した場合でもプレイヤー以外は表示する
		} catch (Exception e) {
			Log.e(TAG, "Error " + e.getMessage());
		}

		//====================================================================
		//Rxイベント購読
		compositeDisposable = new CompositeDisposable();
		// タイムフリー再生終了時のBus
		Disposable playFinishDisposable = RxBus.listen(TimeFreePlayFinishEvent.class).subscribe(playFinishEvent -> {
			// A finished time-free stream rewinds the bar to its start.
			seekBarToStartPosition();
		}, Throwable::printStackTrace);
		compositeDisposable.add(playFinishDisposable);

		//　CM開始時のBus
		Disposable cmStartDisposable = RxBus.listen(CMStartEvent.class).subscribe(event -> {
			synchronized (cmDataList) {
				// The first CM of a new stack resets whether the dialog should close after the
				// banner.
				if(cmDataList.isEmpty()) {
					isClosePlayerAfterCM = false;
				}
				cmDataList.add(event.cmTrackingData);
			}

			// A CM without an image only records that fact; no controller is created for it.
			if(event.cmTrackingData.getCompanionBannerData().imgUrl == null) {
				//画像無しのCMコンパニオン
				isNoBannerCM = true;
			} else {
				//画像有りのCMコンパニオンなのでバナーのコントローラのインスタンスを生成。
				companionBannerController = new CompanionBannerController();
				// A new controller is still created while isOperating is set, but the banner is
				// not shown until resumeShowCompanionBanner or the next dialog open.
				if(isOperating) {
					return;
				}
				// Shows the banner only while the fragment is resumed, and posts to the main
				// looper because bus events can arrive on a worker thread.
				if(env.fragment.isResumed()) {
					new Handler(Looper.getMainLooper()).post(() -> {	//ワーカースレッドからUI処理を操作しないようにメインスレッドで実行
						isCreatedCompanionBannerImageBitmap = false;
						showCompanionBanner(event.cmTrackingData.getCompanionBannerData());
					});
					isNoBannerCM = false;		// リセット
				}
			}
		}, Throwable::printStackTrace);
		compositeDisposable.add(cmStartDisposable);

		//　CM終了時のBus
		Disposable cmStopDisposable = RxBus.listen(CMStopEvent.class).subscribe(event -> {
			// Removal waits 700 ms and runs on the main thread, so the banner teardown touches
			// views only from the UI thread.
			new Handler(Looper.getMainLooper()).postDelayed(() -> {	//ワーカースレッドからUI処理を操作しないようにメインスレッドで実行
				synchronized (cmDataList) {
					cmDataList.remove(event.cmTrackingData);
					// cmStacking is true when other CMs are still in the stack, which tells the
					// controller whether to keep a banner up.
					cmStacking = !cmDataList.isEmpty();
				}
				if(companionBannerController != null) {
					companionBannerController.onDismiss(cmStacking, isNoBannerCM);
				}
			}, 700);
		}, Throwable::printStackTrace);
		compositeDisposable.add(cmStopDisposable);
		//--------------------Rxイベント購読
	}

	/**
	 * Stays hidden until a program is set, even when called after Attach.
	 */
	public void showPlayer(){
		if(relative_MinimizePlayer != null && program != null) {
			relative_MinimizePlayer.setVisibility(View.VISIBLE);
		}
	}

	public void hidePlayer(){
		if(relative_MinimizePlayer != null) {
			relative_MinimizePlayer.setVisibility(View.GONE);
		}
	}

	// プレイヤーの解除を行う
	public void Detach() {
		// 再生中であっても放置する
		if(env.getSolvolor() != null) {
			// Playback is left running; only this class's listeners, timer and subscriptions are
			// removed.
			env.getSolvolor().removeEventListener(solvolorEventListener);
		}
		if(env.act != null) {
			env.act.program_now_tracker.removeCallback(programTrackerCallBack);
		}

		if (timer != null) {
			timer.cancel();
		}
		timer = null;
		// clear disposes the subscriptions but keeps the container usable; Attach makes a new one
		// in any case.
		compositeDisposable.clear();		// CompositeDisposable初期化
	}

	// 手動で番組を切り替えられた場合に最新情報を取得する
	public void RetrieveData() {
		// Does nothing until a station is chosen and the environment is attached.
		if (stationID == null || env == null || env.act == null) {
			return;
		}
		// Live mode defers the refresh to the tracker callback through isRetrieveData; other modes
		// redraw at once from the current fields.
		if(isLive && env.act.program_now_tracker != null) {
			isRetrieveData = true;
			env.act.program_now_tracker.reload();
		} else {
			isRetrieveData = false;
			NotifyDataChanged();
		}
	}

	// 最後に再生していた情報をセーブする
	public void SaveLastPlayData(SharedPreferences pref) {
		// Objects are stored as Gson JSON strings and scalars under the PREF_PLAYER_* keys;
		// LoadLastPlayData reads the same keys back.
		Gson gson = new Gson();
		SharedPreferences.Editor editor = pref.edit();

		// 主な保存一覧 エリアID 局ID エリア 局 番組 再生位置など
		editor.putInt(PREF_PLAYER_MODE, mode);
		editor.putString(PREF_PLAYER_AOR_ID, aorID);
		editor.putString(PREF_PLAYER_STATION_ID, stationID);
		editor.putString(PREF_PLAYER_SHARE_URL, shareURL);
		editor.putString(PREF_PLAYER_AOR, gson.toJson(aor));
		editor.putString(PREF_PLAYER_STATION, gson.toJson(station));
		editor.putString(PREF_PLAYER_PROGRAM, gson.toJson(program));
		editor.putLong(PREF_PLAYER_SEEK_POSITION, seekPosition);
		editor.putLong(PREF_PLAYER_SEEK_MAX, seekMax);
		editor.putLong(PREF_PLAYER_PROGRAM_START, programStart);
		editor.putLong(PREF_PLAYER_PROGRAM_END, programEnd);
		editor.putLong(PREF_PLAYER_LIMITER, limiter);
		editor.putBoolean(PREF_PLAYER_IS_LIVE, isLive);
		editor.putBoolean(PREF_PLAYER_IS_BLUE, isBlue);
		editor.putBoolean(PREF_PLAYER_IS_FUTURE, isFuture);
		editor.putBoolean(PREF_PLAYER_IS_ADD_MYLIST, isAddMyList);

		editor.putBoolean(PREF_PLAYER_DISCLAIMER, disclaimer);
		// commit writes synchronously and blocks the caller until the data is stored.
		editor.commit();
	}

	// 最後の再生情報をロードする
	public void LoadLastPlayData(SharedPreferences pref) {
		Gson gson = new Gson();

		// 保存一覧を復元
		mode = pref.getInt(PREF_PLAYER_MODE, 0);
		aorID = pref.getString(PREF_PLAYER_AOR_ID, "");
		stationID = pref.getString(PREF_PLAYER_STATION_ID, "");
		shareURL = pref.getString(PREF_PLAYER_SHARE_URL, "");
		// aor, station and program are rebuilt from the JSON text saved by SaveLastPlayData, with
		// the same types.
		aor = gson.fromJson(pref.getString(PREF_PLAYER_AOR, ""), SolvolorManager.AreaOrRegion.class);;
		station = gson.fromJson(pref.getString(PREF_PLAYER_STATION, ""), SolvolorStation.class);
		program = gson.fromJson(pref.getString(PREF_PLAYER_PROGRAM, ""), SolvolorProgram.Item.class);
		seekPosition = pref.getLong(PREF_PLAYER_SEEK_POSITION, 0);
		seekMax = pref.getLong(PREF_PLAYER_SEEK_MAX, 0);
		programStart = pref.getLong(PREF_PLAYER_PROGRAM_START, 0);
		programEnd = pref.getLong(PREF_PLAYER_PROGRAM_END, 0);
		limiter = pref.getLong(PREF_PLAYER_LIMITER, 0);
		isLive = pref.getBoolean(PREF_PLAYER_IS_LIVE, false);
		isBlue = pref.getBoolean(PREF_PLAYER_IS_BLUE, false);
		isFuture = pref.getBoolean(PREF_PLAYER_IS_FUTURE, false);
		isAddMyList = pref.getBoolean(PREF_PLAYER_IS_ADD_MYLIST, false);

		disclaimer = pref.getBoolean(PREF_PLAYER_DISCLAIMER, false);
	}

	//==================================================================================================

	// プログラムが変化した場合に呼び出す
	public void ProgramChange(SolvolorPlaySpec param){
		// Called when playback reports a new program; it decides whether the displayed station and
		// program are stale and, after 50 ms, tells the detail screens.
		Log.e(TAG, param.station.name + " program change");
		// 現在時刻が番組の範囲外の場合
		long now = System.currentTimeMillis();
		// When the current time is outside the stored program, only the time-free detail screen is
		// refreshed, and only when neither live nor blue is set; this early return leaves
		// isOnClickDlgShareTargetBtnPlay as it is.
		if(now < programStart || now > programEnd) {
			new Handler().postDelayed(() -> {
				if (!(isLive || isBlue)) {
					// タイムフリー画面更新
					if (mainMenuDirectionalFragment != null) {
						executeHandler(timeFreeDetailChangeHandler, stationID);
					}
				}
			}, 50);
			return;
		}

		// ライブ再生と通知時の番組が一致しない場合
		if((param.station.id.compareTo(stationID) != 0 || programStart != param.program_start || programEnd != param.program_end)) {
			// 共有ダイアログ(再生タブ)からの再生だった場合は通知しない
			if(!isOnClickDlgShareTargetBtnPlay) {
				// The 50 ms delay lets the station fields be replaced before RetrieveData and the
				// handlers read them.
				new Handler().postDelayed(() -> {
					setStation(param.station);
					setStationID(param.station.id);
					RetrieveData();
					executeHandler(stationChangedHandlers, param.station.id);

					// 番組詳細画面更新
					if(mainMenuDirectionalFragment != null) {
						executeHandler(programDetailChangeHandler, param.station.id);
					}
				}, 50);	// 最新の番組名などを取得する
			}
		}
		// Cleared after each in-range call, so the share-dialog exemption covers exactly one
		// notification.
		isOnClickDlgShareTargetBtnPlay = false;
	}

	// 再生してるデータが変化した場合に呼び出す
	public void NotifyDataChanged() {
		// Requires Attach first, because it uses the bound views directly.
		relative_MinimizePlayer.setVisibility(program != null ? View.VISIBLE : View.GONE);

		// Converts milliseconds to seconds for the bar; a one-hour program gives seekMax 3600000
		// and a max of 3600.
		int maxValue = (int) (seekMax / 1000);
		int progValue = (int) (seekPosition / 1000);
		seekBar_TimeProgress.setMax(maxValue);
		seekBar_TimeProgress.setProgress(progValue);

		showPlayStatus(false);

		executeHandler(dataChangedHandlers);
	}

	//==================================================================================================

	public void playMedia() {
		// Does nothing without an attached environment or activity; otherwise it tracks the start,
		// records the channel and history, then plays.
		if(env == null) {return; }
		if(env.act != null) {
			if(isLive) {
				env.act.trackPlayStartLive();
			} else if (!env.act.is_play_share_dlg){
				env.act.trackPlayStartTimeFree();
			}
			RealmOperation.insertOrUpdateLastChannel(isLive, station, program);
			//聴取番組履歴に追加
			HearingHistoryManager.getInstance().saveProgram(context, program);
			// Live blue playback starts at the live edge with offsets 0, and every other case
			// seeks to the absolute time programStart plus seekPosition.
			if (isLive && isBlue) {

				env.getSolvolor().play_start(aorID, station, program.title, programStart, programEnd, 0, 0);
			} else {
				seekPlay(programStart + seekPosition);
			}

		}
	}

	public void stopMedia() {
		// Besides stopping, it empties the CM stack and dismisses any banner, so no stale banner
		// stays after a user stop.
		env.getSolvolor().play_stop(PlayStopReason.UserControl);
		// 再生中のCMがある場合はバナーを消す
		if(!cmDataList.isEmpty()) {
			// stackをリセットし、バナーを消す
			cmDataList.clear();
			if(companionBannerController != null) {
				companionBannerController.onDismiss(false, true);
			}
		}
	}

	public boolean isMediaPlaying() {
		// When the playback manager is missing, it asks the activity to create it and reports not
		// playing for this call.
		if(env == null) return false;
		SolvolorManager solvolor = env.getSolvolor();
		if(env.act == null) return false;
		if(solvolor == null) {
			env.act.initSolvolorManager();
			return false;
		}
		PlayStatusReceiver status = env.getSolvolor().getPlayStatus();

		if (status == null) return false;
		return status.isPlaying();
	}

	public void playMediaWithSeek(long seekPos) {
		// seekPosition is a relative offset, and seekPlay receives it converted to absolute time.
		seekPosition = seekPos;
		seekPlay(programStart + seekPosition);
		NotifyDataChanged();
	}

	//==================================================================================================

	public void startTimer() {
		// Ticks every 1000 ms starting at once; it does not cancel an existing timer, so callers
		// that may already have one call stopTimer first, as PLAY_START does.
		timer = new Timer();
		timer.schedule(createTimerTask(), 0, 1000);
	}

	public void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	//シークバー左に戻す(終了時に)
	private void seekBarToStartPosition(){
		// Resets the offset to zero and reapplies the max so the bar shows an empty track.
		seekPosition = 0;
		seekBar_TimeProgress.setMax((int) (seekMax / 1000));
		seekBar_TimeProgress.setProgress(0);
	}

	private TimerTask createTimerTask() {
		return new TimerTask() {
			public void run() {
				// Runs on the Timer thread; when nothing is playing the tick ends here and no UI
				// work is posted.
				if(!isMediaPlaying()) {
					return;
				}
				// The rest runs on the main-thread handler because it touches the seek bar.
				handler.post(() -> {
					PlayStatusReceiver status = env.getPlayStatus();

					// Without a play status the tick skips this update.
					if(status == null) {
						handler.postDelayed(() -> {
							createTimerTask();
						}, 100);
						return;
					}

					// タイマー駆動の時計
					if (isBlue) {
						// Blue mode follows the wall clock; live non-blue only pulls the offset
						// back when it is ahead of the wall clock.
						seekPosition = System.currentTimeMillis() - programStart;
					} else if (isLive && seekPosition > System.currentTimeMillis() - programStart) {
						seekPosition = System.currentTimeMillis() - programStart;
					}

					// レシーバーからパラメータをとるバージョン
					if (isLive && isBlue) {
						// Shifts the live position back by the buffer length, falling back to 60 s
						// when the activity or manager is missing; with a 60 s buffer, 120000 ms
						// becomes 60000 ms, while 30000 ms is too small and stays as it is.
						long bufferingSec = (env.act == null || env.act.solvolor == null) ? 60 : status.getBufferDuration();
						seekPosition = (programStart + seekPosition - bufferingSec * 1000 > programStart) ?
								seekPosition - bufferingSec * 1000 : seekPosition;
					} else {

						// The receiver gives the stream time as epoch milliseconds together with
						// the wall-clock time it was received, and both must be positive to be
						// used.
						long streamTimeSeekOrigin = status.getFallbackStreamTime();	// seek position produce from epoch
						long streamTimeUpdate = status.getStreamTimeUpdate();        // systemCurrentMillis of receiving streamTimeSeekOrigin
						if (streamTimeSeekOrigin > 0 && streamTimeUpdate > 0) {
							long pos = System.currentTimeMillis() - streamTimeUpdate;
							if (pos < 0) pos = 0;

							// Caps the time since the last stream update at 5.5 s while playing;
							// an update 8 s old gives 5500 ms, so the bar pauses instead of
							// drifting ahead.
							if (isMediaPlaying() && pos > 5500) {
								pos = 5500; // 番組経過で5秒間固まる症状はここでごまかしてみる
							}
							pos = streamTimeSeekOrigin + pos;    // 現在(epochベース)のseek position

							// 番組範囲内に収める
							long epochStart = clipLong(programStart, programEnd, pos);
							// This local seekMax hides the field and is limited to between 1 and
							// Integer.MAX_VALUE, so the int cast below keeps its value.
							long seekMax = clipLong(1, Integer.MAX_VALUE, programEnd - programStart);
							seekPosition = (int) clipLong(0, seekMax, epochStart - programStart);
						}
					}

					// The handler gets the offset in milliseconds, while the bar gets whole
					// seconds.
					if (seekPositionChangedHandler != null) {
						seekPositionChangedHandler.onCall(seekPosition);
					}
					seekBar_TimeProgress.setProgress((int) (seekPosition / 1000));

					// Once live blue playback is more than 60 s past the program end, it reloads
					// the tracker whenever the whole-second offset is divisible by 15; with
					// seekMax 3600000, an offset of 3675000 triggers a reload, so reloads recur
					// about every 15 s.
					if (seekPosition > seekMax + 60000 && (seekPosition / 1000) % 15 == 0 && isLive && isBlue) {
						Log.i(TAG, "Reload Live Program Map");
						env.act.program_now_tracker.reload();
					}
				});
			}
		};
	}

	//初期化済かを調べ、再生/停止ボタンを設定する
	public void initLastChannelPlayButton() {
		// Safe to call before Attach; it does nothing until both buttons are bound.
		if(button_Play == null || button_Stop == null) {
			return;
		}
		if(isMediaPlaying()) {
			button_Play.setVisibility(View.GONE);
			button_Stop.setVisibility(View.VISIBLE);
			button_Stop.changePlayButton(isBlue);
		}
		else {
			button_Play.setVisibility(View.VISIBLE);
			button_Stop.setVisibility(View.GONE);
		}
	}

	//==================================================================================================

	//表示系関連のメソッド
	void showPlayStatus(boolean isPlay) {
		// Any exception, such as a missing program or manager, is logged and the rest of the
		// refresh is skipped.
		try {
			PlayStatusReceiver status = env.getSolvolor().getPlayStatus();

			boolean isPlaying = isMediaPlaying();

			// A null title leaves the current text in place.
			showTicker(program.title);

			if (isPlaying) {
				button_Play.setVisibility(View.GONE);
				button_Stop.setVisibility(View.VISIBLE);
				button_Stop.changePlayButton(isBlue);
			} else {
				button_Play.setVisibility(View.VISIBLE);
				button_Play.changePauseButton(isBlue);
				button_Stop.setVisibility(View.GONE);
			}

			// The entrance animation runs only while playing and only once per instance, because
			// ticker_open sets isTicketShown.
			if (isPlaying) {
				ticker_open(isPlay, status.isTimeShift());
			}


			// Tints the bar with two colour filters chosen by isBlue and hides the thumb with
			// alpha 0, so it reads as a progress line.
			if (seekBar_TimeProgress.getProgressDrawable() != null) {
				seekBar_TimeProgress.getProgressDrawable().setColorFilter(isBlue ? 0xff7fb8cf : 0xffdf9dad, PorterDuff.Mode.SRC_ATOP);
				seekBar_TimeProgress.getThumb().mutate().setAlpha(0);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					seekBar_TimeProgress.setSplitTrack(false);
				}
				seekBar_TimeProgress.getProgressDrawable().setColorFilter(isBlue ? 0xff00a7e9 : 0xffe73c64, PorterDuff.Mode.DST_OVER);
			}

			// The logo follows program.station_id; the stationID argument only decides whether the
			// logo is cleared.
			setThumbnail(stationID, 0);
		}
		catch (Exception e) {
			Log.e(TAG, "Error " + e.getMessage());
		}
	}

	private void setThumbnail(String stationId, int program_way) {
		// Without a station ID or a logo cache the logo is cleared; without a program it keeps
		// whatever it shows.
		if (stationId == null || env.act.station_logo_2 == null) {
			imageView_Logo.setImageDrawable(null);
			return;
		}
		if (program == null) {
			return;
		}
		Bitmap bitmap = env.act.station_logo_2.get(program.station_id);
		SolvolorStation station = null;
		String stationName = "";
		if (env != null && env.getSolvolor() != null && env.getSolvolor().getAllStationList() != null) {
			station = env.getSolvolor().getAllStationList().findStation(program.station_id);
			// The station's reading is used as the logo's accessibility description.
			stationName = station.ruby;
		}
		imageView_Logo.setImageDrawable(bitmap == null ? null : new BitmapDrawable(imageView_Logo.getResources(), bitmap));
		imageView_Logo.setContentDescription(stationName);
		imageView_Logo.setFocusable(true);
	}

	boolean isPlayLive() {
		// True when the receiver's pseudo time is in the half-open range from programStart to
		// programEnd, so the end instant counts as outside.
		long now = env.getSolvolor().getPlayStatus().getPseudoTime();
		return programStart <= now && now < programEnd;
	}

	void panel_open(boolean isAnimation) {
		// Runs only from the collapsed state and expands the content to 37 dp with 15 dp side
		// padding, either at once or over 333 ms.
		if (relative_Content.getVisibility() != View.GONE) return;

		relative_Content.clearAnimation();
		relative_Content.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams lp_panel = (LinearLayout.LayoutParams) relative_Content.getLayoutParams();
		final int height = env.dp2px_int(37);
		final int padding_lr = env.dp2px_int(15);
		if (! isAnimation) {
			relative_Content.setPadding(padding_lr, 0, padding_lr, 0);
			lp_panel.height = height;
			relative_Content.setLayoutParams(lp_panel);
			relative_Content.requestLayout();

		} else {
			Animation animation = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					// Grows the height with a matching negative top padding; at 111 px total and
					// halfway through, height is 56 px and top padding is -55 px, so the content
					// slides down rather than stretching.
					int pos_pixel = (int) (height * interpolatedTime + .5f);

					relative_Content.setPadding(padding_lr, -(height - pos_pixel), padding_lr, 0);
					lp_panel.height = pos_pixel;
					relative_Content.setLayoutParams(lp_panel);
					relative_Content.requestLayout();
				}
			};
			animation.setDuration(333);
			relative_Content.startAnimation(animation);
		}
	}

	private void ticker_open(boolean is_play, boolean timeshift) {
		// Shows the bar once; later calls return at once because isTicketShown is never reset
		// here.
		if(isTicketShown) return;

		final View contentView = relative_MinimizePlayer;
		// Without is_play the bar just becomes visible; with it, the stop button fades in from 500
		// px above and the bar slides up 200 px.
		if (! is_play) {
			contentView.clearAnimation();
			contentView.setVisibility(View.VISIBLE);
		} else {
			contentView.clearAnimation();
			contentView.setVisibility(View.VISIBLE);

			AlphaAnimation a = new AlphaAnimation(0.0f, 1.0f);
			a.setDuration(666);
			TranslateAnimation t = new TranslateAnimation(
					Animation.ABSOLUTE, 0.0f,
					Animation.ABSOLUTE, 0.0f,
					Animation.ABSOLUTE, -500.0f,
					Animation.ABSOLUTE, 0.0f);
			t.setDuration(666);
			t.setFillAfter(true);
			AnimationSet set = new AnimationSet(true);
			set.addAnimation(a);
			set.addAnimation(t);
			button_Stop.setAnimation(set);

			TranslateAnimation ta = new TranslateAnimation(
					Animation.ABSOLUTE, 0.0f,
					Animation.ABSOLUTE, 0.0f,
					Animation.ABSOLUTE, 200.0f,
					Animation.ABSOLUTE, 0.0f);
			ta.setDuration(333);
			ta.setFillAfter(true);
			contentView.startAnimation(ta);
		}
		isTicketShown = true;
	}

	private void showTicker(String text) {
		// Null titles leave the current text in place.
		if(text == null) return;
		textView_Title.setVisibility(View.VISIBLE);
		textView_Title.setText(text);
	}

	//==================================================================================================

	public boolean isPlayStatusModified() {
		// True once the dialog has set either flag; this class reads these flags but never sets
		// them.
		return isCLosingMaximizeDialog || modify_from_dialog;
	}

	private boolean seekPlay(long seekPos) {
		// Returns false and shows nothing when no program is set.
		if (program == null) {
			return false;
		}
		long buff = 60;
		// The station delay is in seconds, so this uses station and fails if it is null.
		long delay_10sec = station.delay * 1000;
		PlayStatusReceiver status = env.getPlayStatus();
		if (status != null) {
			buff = status.getBufferDuration();
		}
		long now = System.currentTimeMillis();
		// Time left until the program can be heard: start plus station delay plus buffer; a start
		// 90 s away with 10 s delay and 60 s buffer waits 160000 ms.
		long wait = program.time_start + delay_10sec + buff * 1000 - now;
		if (wait > 0) {
			final String timeYohouString;
			// Reports the largest whole unit of days, hours, minutes or seconds; 160000 ms is
			// shown as 2 minutes.
			if (wait >= 86400*1000) {
				timeYohouString = String.format("%s日", wait / (86400*1000));
			} else if (wait >= 3600*1000) {
				timeYohouString = String.format("%s時間", wait / (3600*1000));
			} else if (wait >= 60*1000) {
				timeYohouString = String.format("%s分", wait / (60*1000));
			} else {
				timeYohouString = String.format("%s秒", wait / 1000);
			}

			env.show_toast(true, String.format("この番組を聴けるのはおよそ%s後です", timeYohouString));
			return false;
		}
		if (env.act == null) return false;
		// Passes the absolute seek time and the recommendation string along with the area or
		// region ID.
		env.getSolvolor().play_start(getAreaOrRegionId(), station, program.title, programStart, programEnd, seekPos, 0,null, recommendStr);
		return true;
	}

	boolean Live_isPlayingCurrentStation() {
		// True when the receiver reports live play of this station, or when it plays the same
		// station at a stream time within the program.
		if (station == null) {return false;}
		PlayStatusReceiver st = env.getPlayStatus();
		if (st.isPlayingLive(station.id)) {
			return true;
		}
		if (program != null && st.isPlaying() && station.equals(st.getStation())) {
			long pseudo = st.getFallbackStreamTime();
			if (program.time_start <= pseudo && pseudo < program.time_end) {
				return true;
			}
		}
		return false;
	}

	String getAreaOrRegionId() {
		// Null when no area or region is set, which the tracking code turns into an empty string.
		return (aor == null) ? null : aor.getAreaOrRegionId();
	}

	//==================================================================================================
	// 各種レコードキーの定義

	// 保存キー
	private static final String PREF_PLAYER_MODE = "PREF_PLAYER_MODE";  // 再生モード
	/**
	 * Keys shared by SaveLastPlayData and LoadLastPlayData; renaming one means values saved under
	 * the old name are no longer read.
	 */
	private static final String PREF_PLAYER_AOR_ID = "PREF_PLAYER_AOR_ID";								// AOR ID
	private static final String PREF_PLAYER_SHARE_URL = "PREF_PLAYER_SHARE_URL";							// 共有URL
	private static final String PREF_PLAYER_STATION_ID = "PREF_PLAYER_STATION_ID";							// 局ID
	private static final String PREF_PLAYER_AOR = "PREF_PLAYER_AOR";									// AOR
	private static final String PREF_PLAYER_STATION = "PREF_PLAYER_STATION";							// 局
	private static final String PREF_PLAYER_PROGRAM = "PREF_PLAYER_PROGRAM";							// 番組
	private static final String PREF_PLAYER_SEEK_POSITION = "PREF_PLAYER_SEEK_POSITION";				// シーク位置
	private static final String PREF_PLAYER_SEEK_MAX = "PREF_PLAYER_SEEK_MAX";							// シークMAX
	private static final String PREF_PLAYER_PROGRAM_START = "PREF_PLAYER_PROGRAM_START";				// 番組開始位置
	private static final String PREF_PLAYER_PROGRAM_END = "PREF_PLAYER_PROGRAM_END";					// 番組終了位置
	private static final String PREF_PLAYER_LIMITER = "PREF_PLAYER_LIMITER";							// リミッター
	private static final String PREF_PLAYER_IS_LIVE = "PREF_PLAYER_IS_LIVE";							// 再生中の状態
	private static final String PREF_PLAYER_IS_BLUE = "PREF_PLAYER_IS_BLUE";							// 再生中の状態
	private static final String PREF_PLAYER_IS_FUTURE = "PREF_PLAYER_IS_FUTURE";						// 再生中の状態
	private static final String PREF_PLAYER_IS_ADD_MYLIST = "PREF_PLAYER_IS_ADD_MYLIST";				// 再生中の状態
	private static final String PREF_PLAYER_DISCLAIMER = "PREF_PLAYER_DISCLAIMER";

	//==================================================================================================
	// その他関数

	private MaximizePlayerDialog maximizePlayerDialog = null;     // 全画面プレイヤーのダイアログ
	/**
	 * Read only through isPlayStatusModified.
	 */
	boolean isCLosingMaximizeDialog;
	boolean modify_from_dialog;
	/**
	 * Snapshots the current fields into a new dialog, so later changes here do not reach a dialog
	 * that is already open.
	 */
	private void showMaximizePlayerDialog() {
		blurHelper.startBlur();

		maximizePlayerDialog = MaximizePlayerDialog.create(mode, aorID, program.station_id, shareURL, env, station, program, aor, seekPosition, seekMax, programStart, programEnd, isLive, isFuture, isAddMyList, recommendStr, blurHelper, new Callback() {
			@Override
			public void onCloseDialog() {
				// Clearing the reference lets the content tap open a new dialog.
				maximizePlayerDialog = null;
			}
		});

		maximizePlayerDialog.show(env.act.getSupportFragmentManager(), "MaximizePlayerDialog");

		// If a CM with a banner controller is in progress, it shows the newest stacked banner
		// inside the new dialog.
		maximizePlayerDialog.setIsResumeShowCompanionBanner();
		if(companionBannerController != null) {
			// 再生中のcmがない場合は表示しない
			if(!cmDataList.isEmpty()) {
				showCompanionBanner(cmDataList.get(cmDataList.size() - 1).getCompanionBannerData());
			}
		}
	}

	/**
	 * @fn    private void showCompanionBanner(CompanionBannerData data)
	 * @brief コンパニオンバナー
	 * @param data コンパニオンバナーのデータ
	 * @note 該当の所で実装してあるコンパニオンバナーのメソッドを呼ぶ
	 *
	 */
	private void showCompanionBanner(CompanionBannerData data) {
		// Null banner data is ignored.
		if(data == null) return;
		// 画像フラグでコンパニオンバナーがある場合にそのBitmap作成
		if(!isCreatedCompanionBannerImageBitmap) {
			// Builds the banner bitmap when the dialog's banner image is empty or the URL differs
			// from the last one; imgUrl is reset to an empty string on dismiss, so the next banner
			// always differs.
			if((maximizePlayerDialog != null && maximizePlayerDialog.getImageView_CompanionBanner() != null  && maximizePlayerDialog.getImageView_CompanionBanner().getDrawable() == null) ||
					(imgUrl == null && (data.imgUrl != null)) ||
					(data.imgUrl != null && !imgUrl.equals(data.imgUrl))) {
				imgUrl = data.imgUrl;
				companionBannerController.createImageBitmap(imgUrl);
			}
			// Marks the bitmap step done so later retries do not request the same image again.
			isCreatedCompanionBannerImageBitmap = true;
		}

		//プレイヤーダイアログが表示されていない場合はダイアログを表示。
		if(maximizePlayerDialog == null) {
			// Without a dialog, one is opened, and its creation shows the banner again; the player
			// is flagged to close once the banner ends.
			showMaximizePlayerDialog();
			isClosePlayerAfterCM = true;
		} else {
			// ダイアログのViewが未生成の場合は後で再試行
			if(maximizePlayerDialog.getImageView_CompanionBanner() == null || maximizePlayerDialog.getImageView_Program() == null) {
				// The dialog's image views are created later, so this retries every 200 ms until
				// both exist.
				new Handler().postDelayed(() -> {
					showCompanionBanner(data);
				}, 200);
				return;
			}
			companionBannerController.show(env.act, maximizePlayerDialog.getImageView_CompanionBanner(), maximizePlayerDialog.getImageView_Program(), data, isClosePlayerAfterCM, this);
			// Reset so the next banner is checked again for a new bitmap.
			isCreatedCompanionBannerImageBitmap = false;
		}
	}
	/** @fn    public void resumeShowCompanionBanner()
	 *  @brief ダイアログ再開時にコンパニオンバナーの再描写を行う。
	 */
	public void resumeShowCompanionBanner() {
		// Redraws the newest stacked banner, and only while a banner controller exists and a CM is
		// still playing.
		if(companionBannerController != null) {
			// 再生中のcmがない場合は表示しない
			if(!cmDataList.isEmpty()) {
				showCompanionBanner(cmDataList.get(cmDataList.size() - 1).getCompanionBannerData());
			}
		}

	}

	/**
	 * 全画面プレイヤーダイアログが閉じられているかをチェック
	 */
	public boolean isClosedMaximizePlayerDialog() {
		// True whenever no dialog reference is held, which happens before the first open and after
		// onCloseDialog.
		return maximizePlayerDialog == null;
	}

	/**
	 * @fn    public void onDismiss(boolean isShowBanner)
	 * @brief CompanionBannerController側からバナーがクローズしたタイミングでコールされる
	 * @param isShowBanner 　プレイヤーダイアログを閉じるか
	 * @return なし
	 */
	@Override
	public void onDismiss(boolean isShowBanner) {
		// Closes the dialog when the controller asks for it, which matches the
		// isClosePlayerAfterCM value passed to show.
		if(isShowBanner) {
			if(maximizePlayerDialog != null) {
				// ダイアログを閉じる
				maximizePlayerDialog.onDismiss(maximizePlayerDialog.getDialog());
			}
		}
		// Dropping the controller and resetting imgUrl makes the next image CM build a fresh
		// controller and bitmap.
		companionBannerController = null;
		imgUrl = "";
	}

	public void setIsOperating(boolean flag) {
		// Cancels any pending reset so only the latest call decides the flag.
		if(isOperatingHandler != null) {
			// 古いのは消す
			isOperatingHandler.removeCallbacksAndMessages(null);
		}
		// Setting true takes effect at once; false is applied only after 500 ms, so a false
		// followed by true within 500 ms leaves the flag true.
		if(flag) {
			isOperating = true;
		} else {
			isOperatingHandler = new Handler();
			isOperatingHandler.postDelayed(() -> {
				// 0.5秒後にオペレーションフラグを下す
				isOperating = false;
				isOperatingHandler = null;
			}, 500);
		}
	}
	private Handler isOperatingHandler;

	/**
	 * Returns value bounded to the range from min to max; clipLong(0, 100, 150) returns 100 and
	 * clipLong(0, 100, -5) returns 0.
	 */
	private long clipLong(long min, long max, long value) {
		return (value < min)? min: (value > max)? max: value;
	}
}
