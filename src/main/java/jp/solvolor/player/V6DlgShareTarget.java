/*
 * Builds and runs a bottom-anchored share dialog for one program. A seek bar picks a start offset
 * in seconds, four buttons step it, a play button previews time-shift playback from that offset,
 * and a row of buttons shares the program with the offset through Twitter, Facebook, LINE or the
 * clipboard. create() wires the views and registers solvolorEventListener, whose start and stop
 * events drive isTSMediaPlaying and the play button's look. onDismiss() removes that listener,
 * stops preview playback and restores the mini player's saved position. proc_limiter_check reruns
 * updateLimiter() every second while the dialog shows and the time-free limit still needs
 * checking.
 */
package jp.solvolor.player;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import io.karte.android.visualtracking.internal.VTHook;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.solvolor.LibBase.PlayStopReason;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibBase.TimeFreeLimiterDB;
import jp.solvolor.LibClient.PreferencesUtils;
import jp.solvolor.LibClient.SolvolorEventListener;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.player.helper.ClipboardManagerCompat;
import jp.solvolor.player.helper.ShareInfo;
import jp.solvolor.player.helper.ShareType;
import jp.solvolor.player.view.BlurHelper;

/**
 * Acts as click, dismiss and seek-bar listener for its own dialog; create() fills the
 * package-private fields and views before registering it anywhere, so the listeners can assume
 * they are set.
 */
public class V6DlgShareTarget implements
		View.OnClickListener,
		DialogInterface.OnDismissListener,
		android.widget.SeekBar.OnSeekBarChangeListener
{
	/**
	 * Length in milliseconds of the fade applied to the current-time label.
	 */
	private static final int FADE_ANIMATION_TIME = 200;
	private static final String TAG = "V6DlgShareTarget";
	static final LogCategory log = new LogCategory("DlgShareTarget");
	SolvolorFragmentEnv env;
	boolean isTSMediaPlaying = false;
	boolean isMediaPlaying = false;
	SolvolorProgram.Item program;
	String aor_id;

	SolvolorManager.AreaOrRegion aor;
	SolvolorStation station;
	BlurHelper blurHelper;
	private ImageView iv;
	private ImageButton btnPlay;
	private TextView textView_Play;
	private TextView textView_TimeStart;
	private TextView textView_TimeEnd;
	private TextView textView_CurrentTime;
	private SeekBar seekbar;
	private View btnCancel;
	/**
	 * Mini player position saved by the first TS_startPlaying call; -1 means nothing was saved,
	 * which tells onDismiss() to leave the mini player alone.
	 */
	private long seekPosition = -1;
	Dialog dialog;
	String recommendStr;
	/**
	 * Playable length in seconds, the upper bound used by changePosition, updateLimiter,
	 * onStopTrackingTouch and the play button; e.g. 3,600,000 ms of playable duration gives 3600.
	 */
	long seek_max;
	/**
	 * elapsedRealtime of the last accepted tap, shared by every button, so any two taps less than
	 * one second apart count as one.
	 */
	private long mLastClickTime = 0;
	private View linear_ReverseLong;
	private View linear_ReverseShort;
	private View linear_ForwardLong;
	private View linear_ForwardShort;
	private TextView tvTimefreeLimiter;
	boolean is_blue;
	boolean is_future;
	/**
	 * True when create() got a non-empty area_free; updateLimiter() then hides play and seek
	 * controls whatever else it decides.
	 */
	boolean hasAreaError;
	boolean from_player;
	String toPageId, kpi;
	String subStationId;

	/**
	 * Inflates one share button into llMenu; every such button gets the same view id btnShare, so
	 * onClick tells them apart by the tag, which holds the icon's drawable id.
	 */
	private static void addMenuButtonHorizon(LinearLayout llMenu, SolvolorFragmentEnv env, boolean is_blue, int id, int word, View.OnClickListener onClickListener) {
		View btn = env.getLayoutInflater().inflate(R.layout.v6_layout_share_target, llMenu, false);
		btn.setId(R.id.btnShare);
		btn.setTag(Integer.valueOf(id));
		btn.setOnClickListener(onClickListener);
		btn.setPadding(40,0,40,0);
		ImageView icon = btn.findViewById(R.id.imageView_Icon);
		icon.setImageResource(id);
		((TextView) btn.findViewById(R.id.textView_Name)).setText(word);
		llMenu.addView(btn);
	}

	public static V6DlgShareTarget create(final SolvolorFragmentEnv env,
			boolean is_blue,
			boolean is_future,
			String aor_id, SolvolorManager.AreaOrRegion aor,
			SolvolorStation station, SolvolorProgram.Item prog, long seekPosition,
			long playable_duration, String area_free,
			String recommendStr, BlurHelper blurHelper,
			boolean from_player, String toPageId, String kpi) {

		final V6DlgShareTarget dlg = new V6DlgShareTarget();
		dlg.env = env;
		dlg.is_blue = is_blue;
		dlg.is_future = is_future;
		dlg.program = prog;
		dlg.aor_id = aor_id;
		dlg.aor = aor;
		dlg.station = station;
		// Stored in seconds so it matches the seek bar's unit.
		dlg.seek_max = playable_duration / 1000;
		dlg.recommendStr = recommendStr;
		dlg.blurHelper = blurHelper;
		dlg.from_player = from_player;
		dlg.toPageId = toPageId;
		dlg.kpi = kpi;

		// Looks up the sub-station by the key aor_id, underscore, station id; the result may be
		// null and is then left out of click events, but is still passed to ShareInfo.
		dlg.subStationId = env.getSolvolor().getAreaAuthResult().findSubStation(aor_id + "_" + station.id);

		Dialog dlg_share = new Dialog(env.act, R.style.ShareTargetDialogTheme);
		dlg.dialog = dlg_share;
		dlg_share.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg_share.setCancelable(true);
		dlg_share.setCanceledOnTouchOutside(true);
		// The dialog reports dismissal to this object, which is where preview playback is stopped
		// and the event listener removed.
		dlg_share.setOnDismissListener(dlg);

		View view = env.getLayoutInflater().inflate(
				R.layout.v6_dlg_share_target, null, false);
		dlg_share.addContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		((ImageButton)view.findViewById(R.id.btnPlay)).setImageResource(is_blue ? R.drawable.detail_playstart_blue : R.drawable.detail_playstart_pink);
		dlg.btnPlay = view.findViewById(R.id.btnPlay);
		dlg.btnPlay.setOnClickListener(dlg);
		dlg.textView_Play = view.findViewById(R.id.textView_Play);

		dlg.iv = view.findViewById(R.id.imageView_BG);
		dlg.textView_TimeStart = (TextView) view
				.findViewById(R.id.textView_StartTime);

		dlg.textView_TimeEnd = (TextView) view
				.findViewById(R.id.textView_TimeEnd);

		dlg.textView_CurrentTime = (TextView) view
				.findViewById(R.id.textView_CurrentTime);

		dlg.btnCancel = view.findViewById(R.id.btnCancel);
		dlg.btnCancel.setOnClickListener(dlg);

		final ImageView llUpdate = view.findViewById(R.id.btnReverseLong);
		final ImageView llSync = view.findViewById(R.id.btnReverseShort);
		final ImageView llReset = view.findViewById(R.id.btnForwardLong);
		final ImageView llApplication = view.findViewById(R.id.btnForwardShort);

		llUpdate.setImageResource(is_blue ? R.drawable.btn_live_share_reverse_long_blue :  R.drawable.btn_share_reverse_long_red);
		dlg.linear_ReverseLong = view.findViewById(R.id.linear_ReverseLong);
		dlg.linear_ReverseLong.setOnClickListener(dlg);

		llSync.setImageResource(is_blue ? R.drawable.btn_live_share_reverse_shrot_blue :  R.drawable.btn_share_reverse_short_red);
		dlg.linear_ReverseShort = view.findViewById(R.id.llReverseShort);
		dlg.linear_ReverseShort.setOnClickListener(dlg);

		llReset.setImageResource(is_blue ? R.drawable.btn_live_share_forward_long_blue :  R.drawable.btn_share_forward_long_red);
		dlg.linear_ForwardLong = view.findViewById(R.id.llForwardLong);
		dlg.linear_ForwardLong.setOnClickListener(dlg);

		llApplication.setImageResource(is_blue ? R.drawable.btn_live_share_forward_short_blue :  R.drawable.btn_share_forward_short_red);
		dlg.linear_ForwardShort = view.findViewById(R.id.llForwardShort);
		dlg.linear_ForwardShort.setOnClickListener(dlg);

		((Button)dlg.btnCancel).setTextColor( is_blue ? 0xFF00A7E9 : 0xFFE53F66);
		dlg.hasAreaError = !TextUtils.isEmpty(area_free);

		// ★★★メニュー生成処理
		LinearLayout llMenu = (LinearLayout) view
				.findViewById(R.id.llMenu);
		// Clears any children the layout brings so only the four share buttons added below remain,
		// in this order.
		llMenu.removeAllViews();
		addMenuButtonHorizon(llMenu, env, is_blue, R.drawable.share_line, R.string.words_sns_line, dlg);
		addMenuButtonHorizon(llMenu, env, is_blue, R.drawable.share_facebook, R.string.words_sns_facebook, dlg);
		addMenuButtonHorizon(llMenu, env, is_blue, R.drawable.share_twitter, R.string.words_sns_twitter, dlg);
		addMenuButtonHorizon(llMenu, env, is_blue, R.drawable.share_clip, R.string.words_copy, dlg);

		// ★★★SeekBar設定
		dlg.seekbar = view.findViewById(R.id.seekbar);
		dlg.seekbar.setProgressDrawable(is_blue ? ContextCompat.getDrawable(env.context, R.drawable.progress_blue)
				: ContextCompat.getDrawable(env.context, R.drawable.progress_pink));
		dlg.seekbar.setThumb(view.getResources().getDrawable(is_blue ? R.drawable.seekbar_thumb_blue : R.drawable.seekbar_thumb_pink));
		// Seek bar units are seconds from program start, matching seek_max.
		dlg.seekbar.setMax((int) playable_duration / 1000);
		dlg.seekbar.setOnSeekBarChangeListener(dlg);
		dlg.tvTimefreeLimiter = view.findViewById(R.id.tvTimefreeLimiter);

		// The seekPosition parameter arrives in milliseconds and shadows the field, which stays
		// -1; e.g. 90,000 ms puts the thumb at 90.
		dlg.seekbar.setProgress((int) seekPosition / 1000);
		
		// Programs flagged is_future get no start-time picker, and the offset is reset to 0 so
		// shares use the program start.
		if (is_future) {
			// ★★★明日以降番組では共有時指定機能を表示しない
			dlg.seekbar.setProgress(0);
			dlg.textView_TimeStart.setVisibility(View.GONE);
			dlg.textView_TimeEnd.setVisibility(View.GONE);
			dlg.seekbar.setVisibility(View.GONE);
			dlg.btnPlay.setVisibility(View.GONE);
			dlg.linear_ReverseLong.setVisibility(View.GONE);
			dlg.linear_ReverseShort.setVisibility(View.GONE);
			dlg.linear_ForwardLong.setVisibility(View.GONE);
			dlg.linear_ForwardShort.setVisibility(View.GONE);
			view.findViewById(R.id.tvShareTimeCaption).setVisibility(View.GONE);
		}

		// Runs once now so control visibility is right before the dialog is shown, then schedules
		// the one-second limiter poll.
		dlg.updateLimiter();
		env.handler.postDelayed(dlg.proc_limiter_check, 1000);

		dlg_share.getWindow().setGravity(Gravity.BOTTOM);
		dlg_share.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// Registered last; onDismiss() removes it, so a created dialog keeps receiving playback
		// events until it is dismissed.
		env.getSolvolor().addEventListener(dlg.solvolorEventListener);

		return dlg;
	}

	public void showDialog() {
		env.act.show_dialog(dialog);
	}

	/**
	 * Moves the thumb by val seconds, clamped to 0..seek_max: progress 30 with val -60 gives 0,
	 * progress 3590 with val 60 and seek_max 3600 gives 3600. A running preview restarts at the
	 * new offset, and the labels show elapsed and remaining time.
	 */
	private void changePosition(SeekBar seekbar, long val) {
		long startSec = seekbar.getProgress() + val;

		if (startSec > seek_max) {
			startSec = seek_max;
		} else if (startSec < 0) {
			startSec = 0;
		}

		seekbar.setProgress((int) startSec);

		if (isTSMediaPlaying) {
			//タイムシフト再生中であれば再生位置を変更する
			TS_startPlaying(program.time_start + startSec * 1000, false, true);
		}
		
		textView_TimeStart.setText(formatTime(startSec));
		String time_end = formatTime(seek_max - startSec);
		textView_TimeEnd.setText(time_end);

	}

	String getAreaOrRegionId() {
		return aor == null ? null : aor.getAreaOrRegionId();
	}

	/**
	 * Step sizes in seconds for the four skip buttons.
	 */
	private final static long REVERSE_LONG_TIME = -60L;
	private final static long REVERSE_SHORT_TIME = -5L;
	private final static long FORWARD_LONG_TIME = 60L;
	private final static long FORWARD_SHORT_TIME = 5L;

	/**
	 * Starts time-shift playback at absolute time timefree_start in ms. Before the first start it
	 * saves the mini player's state so onDismiss() can restore it. Returns false, after a toast,
	 * when program is null or the earliest listenable time is still ahead.
	 */
	private boolean TS_startPlaying(long timefree_start, boolean use_current_prog, boolean isShare) {
		if (program == null)
			return false;

		// ★先に再生している曲の情報を退避
		if (seekPosition < 0) {
			final V6MinimizePlayer miniPlayer = V6MinimizePlayer.getInstance();
			isMediaPlaying = miniPlayer.isMediaPlaying();
			seekPosition = miniPlayer.getSeekPosition();
		}

		env.act.is_play_share_dlg = true;

		boolean isBlue = isShare && is_blue;

		// Earliest listenable moment: program start plus the station delay and the current buffer
		// duration, both held in seconds and scaled to ms.
		long start = station.delay * 1000L
				+ program.time_start
				+ env.getPlayStatus().getBufferDuration() * 1000L;
		final long now = System.currentTimeMillis();
		if ( start > now) {
			long ms =  start - now;
			String str_remain;
			// Shows the wait in its largest whole unit: 90,000,000 ms is at least a day and reads
			// 1日, 150,000 ms reads 2分.
			if (ms >= 86400000L)
				str_remain = String.format("%s日", ms / 86400000L);
			else if (ms >= 3600000L)
				str_remain = String.format("%s時間", ms / 3600000L);
			else if (ms >= 60000L)
				str_remain = String.format("%s分", ms / 60000L);
			else
				str_remain = String.format("%s秒", ms / 1000L);
			env.show_toast(true, String.format("この番組を聴けるのはお" +
					"よそ%s後です", str_remain));
			return false;
		}

		// Bit 0 marks a start from the share dialog, bit 1 blue mode, which is set only together
		// with bit 0: isShare with is_blue gives 3, isShare alone gives 1.
		int play_start_flag = 0 | (isShare ? 1 : 0) | (isBlue ? 2 : 0);
		PreferencesUtils.putString(
				env.context,
				"KEY_TET_PARAMETER_KPI_SHARE",
				kpi);
		env.getSolvolor().play_start(
				getAreaOrRegionId(), station, program.title,
				program.time_start, program.time_end, timefree_start,
				play_start_flag, null, recommendStr, from_player);
		return true;
	}

	@Override
	public void onDismiss(DialogInterface d) {
		// Preview playback belongs to this dialog, so closing it by any path stops that playback.
		if (isTSMediaPlaying) {
			//ダイアログが削除されるときには再生中のプレイヤーを停止する。
			//タイムシフト再生中であれば停止する
			env.getSolvolor().play_stop(PlayStopReason.UserControl);
		}

		env.getSolvolor().removeEventListener(solvolorEventListener);

		// Only true once TS_startPlaying has run; restores the mini player position and, if it had
		// been playing, resumes it after three seconds on a Handler bound to the current thread's
		// looper.
		if (seekPosition > -1){
			final V6MinimizePlayer miniPlayer = V6MinimizePlayer.getInstance();
			miniPlayer.setSeekPosition(seekPosition);
			if (isMediaPlaying) {
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						//ダイアログを閉じた際に未再生の場合はミニプレイヤーを再生する
						miniPlayer.playMedia();
					}
				}, 3000);
			}
		}
		// Goes through dismiss() so the background blur is ended on this path too.
		dismiss();
	}

	@Override
	public void onClick(View v) {
		// Passes the click to the visual-tracking hook before any handling.
		VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{v});

		// owner_fragment_name and account stay empty when program is null.
		String owner_fragment_name = "";
		long seek_secs = 0;
		String account = "";
		if (program != null) {
			// adjustSeek() runs on every click with a program, pulling the thumb to at least a
			// minute behind now; seek_secs is then an absolute time in ms, e.g. program start plus
			// 540 × 1000.
			long time_sec = adjustSeek();
			seek_secs = program.time_start + time_sec * 1000;

			// A program whose end time has passed is treated as time-free; any other gets the
			// plain share event name and account code.
			if (program.time_end < System.currentTimeMillis()) {
				//番組の終了時刻が過ぎているタイムフリー再生の場合
				owner_fragment_name = "program_details_time_free_share";
				account = "E-2-3";
			} else {
				owner_fragment_name = "program_details_share";
				account = "E-1-3";
			}
		}
		// Click-event payload built on every click, including taps later dropped by the double-tap
		// guard.
		HashMap<String, Object> data = new HashMap<>();
		if (program != null) {
		data.put("program_title",program.title);
		data.put("program_date",TreasureDataManager.convertTimeStringToDateString(TreasureDataManager.convertTimeToString2(new Date(program.time_start))));
		data.put("program_start_time",TreasureDataManager.convertTimeToString(new Date(program.time_start)));
		data.put("program_end_time",TreasureDataManager.convertTimeToString(new Date(program.time_end)));
		data.put("seek_bar",TreasureDataManager.convertTimeToString2(new Date(seek_secs)));
		data.put("station_id",program.station_id);
		}
		if(subStationId != null)
			data.put("sub_station_id",subStationId);

		switch (v.getId()) {

			// Cancel dismisses first and then sends its click event with share_type 5.
			case R.id.btnCancel:
			{
				// Same one-second guard as every other case; a rejected tap returns before
				// mLastClickTime is updated, so the window is measured from the last accepted tap.
				long currentClickTime = SystemClock.elapsedRealtime();
				long clickInterval = currentClickTime - mLastClickTime;

				// preventing double, using threshold of 1000 ms
				if (clickInterval < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();

				dismiss();
				data.put("share_type", 5);
				TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, owner_fragment_name, account,toPageId,data);

				break;
			}

			// Toggles preview: stops it when isTSMediaPlaying, otherwise flags the mini player and
			// starts at the thumb position capped at seek_max. isTSMediaPlaying itself flips only
			// when the playback event reaches solvolorEventListener.
			case R.id.btnPlay: {
				long currentClickTime = SystemClock.elapsedRealtime();
				long clickInterval = currentClickTime - mLastClickTime;

				// preventing double, using threshold of 1000 ms
				if (clickInterval < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				boolean isPlaing = isTSMediaPlaying;
				long pos_sec = seekbar.getProgress();
				if (pos_sec > seek_max) {
					pos_sec = seek_max;
				}

				if (isPlaing) {
					//	タイムシフト再生中
					env.getSolvolor().play_stop(PlayStopReason.UserControl);
				} else {
					V6MinimizePlayer.getInstance().isOnClickDlgShareTargetBtnPlay = true;

					TS_startPlaying(program.time_start + pos_sec * 1000, false, true);

				}
				break;
			}
	
			// Each skip case repeats the guard, then moves the thumb by its step through
			// changePosition().
			case R.id.linear_ReverseLong:
				long currentClickTime = SystemClock.elapsedRealtime();
				long clickInterval = currentClickTime - mLastClickTime;

				// preventing double, using threshold of 1000 ms
				if (clickInterval < 1000) {
					return;
				}

				mLastClickTime = SystemClock.elapsedRealtime();

				changePosition(seekbar, REVERSE_LONG_TIME);
				break;

			case R.id.llReverseShort:
				long current = SystemClock.elapsedRealtime();
				long interval = current - mLastClickTime;

				// preventing double, using threshold of 1000 ms
				if (interval < 1000) {
					return;
				}

				mLastClickTime = SystemClock.elapsedRealtime();

				changePosition(seekbar, REVERSE_SHORT_TIME);
				break;

			case R.id.llForwardLong:
				long time = SystemClock.elapsedRealtime();
				long spaceTime = time - mLastClickTime;

				// preventing double, using threshold of 1000 ms
				if (spaceTime < 1000) {
					return;
				}

				mLastClickTime = SystemClock.elapsedRealtime();

				changePosition(seekbar, FORWARD_LONG_TIME);
				break;

			case R.id.llForwardShort:
				long now = SystemClock.elapsedRealtime();
				long space = now - mLastClickTime;

				// preventing double, using threshold of 1000 ms
				if (space < 1000) {
					return;
				}

				mLastClickTime = SystemClock.elapsedRealtime();

				changePosition(seekbar, FORWARD_SHORT_TIME);
				break;

			// Share buttons need a program; a null ShareInfo from createShare ends the click
			// without any message.
			case R.id.btnShare:	{
				long elapse = SystemClock.elapsedRealtime();
				long gap = elapse - mLastClickTime;

				// preventing double, using threshold of 1000 ms
				if (gap < 1000) {
					return;
				}

				mLastClickTime = SystemClock.elapsedRealtime();

				if (program == null)
					return;
				
				// action holds the drawable id set in addMenuButtonHorizon; the Twitter and clip
				// flags are passed on to createShare.
				Integer action = (Integer) v.getTag();
				boolean is_twitter = action == R.drawable.share_twitter;
				boolean is_clip = action == R.drawable.share_clip;
				ShareInfo si = ShareInfo.createShare(env.getSolvolor(), program, subStationId, seek_secs, is_blue, is_twitter, is_clip);
				if (si == null)
					return;

				// Tracks the share for every path that gets past createShare, before the chosen
				// target can still fail.
				env.act.trackShare(getAreaOrRegionId(), null, 0);

				switch (action) {
					// Twitter opens an in-app share fragment instead of an external app.
					case R.drawable.share_twitter:
						dismiss();

						data.put("share_type", "3");
						TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor,owner_fragment_name, account, "", data);
						env.act.solvolor.setSharedInformation(station.id,program.time_start,si.share_t,"twitter");

						V6FragmentShare fs = V6FragmentShare.create(si, ShareType.TwitterTweet);
						env.act.addFragment(fs);
						break;

					case R.drawable.share_facebook:
						dismiss();
						data.put("share_type", "2");
						TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, owner_fragment_name, account, "", data);

						// Builds a plain-text ACTION_SEND carrying the share URL and targets the
						// com.facebook.katana activity explicitly, found by scanning the
						// activities that resolve the intent; no match, or any exception, falls
						// through to the not-installed toast.
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						intent.putExtra(Intent.EXTRA_TEXT, si.url_share);
						try {
							PackageManager pm = env.context.getPackageManager();
							List<ResolveInfo> info = pm.queryIntentActivities(intent, 0);
							for ( ResolveInfo resInfo : info ) {
								ActivityInfo activity = resInfo.activityInfo;
								if (activity.packageName.equals("com.facebook.katana")) {
									env.act.solvolor.setSharedInformation(program.station_id,program.time_start,si.share_t,"facebook");
									si.sendShareBeacon(env.getSolvolor(), "facebook");
									intent.setComponent(new ComponentName(activity.packageName, activity.name));
									env.context.startActivity(intent);
									// Returns so the toast below is reached only when no matching
									// activity was found or the attempt threw.
									return;
								}
							}
						} catch (Throwable e) {
							e.printStackTrace();
						}
						env.show_toast(true, "Facebookアプリがインストールされていません");
						break;

					case R.drawable.share_line:
						dismiss();
						data.put("share_type", "1");
						TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, owner_fragment_name, account, "", data);

						try {
							String msg = String.format("%s %s", si.text, si.url_share);
							// throws if the LINE app is not installed
							env.act.getPackageManager().getApplicationInfo( "jp.naver.line.android", PackageManager.GET_META_DATA );
							final Intent itt = new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/" + Uri.encode(msg)));
							env.act.startActivity(itt);
							si.sendShareBeacon(env.getSolvolor(), "line");
							env.act.solvolor.setSharedInformation(program.station_id,program.time_start,si.share_t,"line");

							return;
						} catch (Throwable ignored) {
							ignored.printStackTrace();
						}
						env.show_toast(true, "LINEアプリがインストールされていません");
						break;

					// Copy leaves the dialog open and reports success or failure by toast; the
					// copied text adds the hashtag after the URL.
					case R.drawable.share_clip:
						data.put("share_type", "4");
						TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, owner_fragment_name, account, "", data);

						try {
							String text = String.format("%s %s %s", si.text, si.url_share, si.hashtag);
							ClipboardManagerCompat.getInstance(env.context).setText(text);
							si.sendShareBeacon(env.getSolvolor(), "copy");
							env.act.solvolor.setSharedInformation(program.station_id,program.time_start,si.share_t,"copy");

							env.show_toast(false, "クリップボードにコピーしました");
						} catch( Throwable e ){
							e.printStackTrace();
							env.show_toast(true, "コピーに失敗しました");
						}
						break;
				}
				break;
			}
		}
	}
	
	/**
	 * Polls once a second; removing any pending copy first keeps just one queued, and polling
	 * stops once the dialog is no longer showing or updateLimiter() returns false.
	 */
	final Runnable proc_limiter_check = new Runnable() {

		@Override
		public void run() {
			env.handler.removeCallbacks(proc_limiter_check);
			if( dialog.isShowing() && updateLimiter())
				env.handler.postDelayed(proc_limiter_check, 1000);
		}
	};

	/**
	 * Sets control visibility and refreshes the time labels, returning whether the limiter must
	 * keep being polled. Future or program-less cases hide everything and return false; blue mode
	 * allows play and returns false; otherwise play is allowed only while both the entry's
	 * remaining time and the time until the limiter's availability ends stay positive, and it
	 * returns true.
	 */
	boolean updateLimiter() {
		boolean check;
		boolean enable_play;
		boolean enable_seek;

		if (!this.is_future && program != null) {
			enable_seek = true;
			if (is_blue) {
				enable_play = true;
				check = false;
			} else {
				TimeFreeLimiterDB.Entry entry = App1.ui_backend.timefree_limiter_db.getEntry(station.id, program.time_start, program.time_end);
				// No limiter entry means no limit: Long.MAX_VALUE minus now is still positive, so
				// play stays enabled.
				long tl = entry == null ? Long.MAX_VALUE : entry.remaining_time;
				long limiter_remain = (entry == null ? Long.MAX_VALUE : env.getSolvolor().getTimefreeLimiterAvailable(entry.listen_start, program.time_start))
						- System.currentTimeMillis();
				check = true;
				enable_play = tl > 0 && limiter_remain > 0;
			}
		} else {
			enable_seek = false;
			enable_play = false;
			check = false;
		}
		if( hasAreaError) {
			enable_seek = false;
			enable_play = false;
		}

		// ★＋ボタンの非表示制御
		btnPlay.setVisibility(enable_play ? View.VISIBLE : View.GONE);
		// The play label always mirrors the play button's visibility.
		textView_Play.setVisibility(btnPlay.getVisibility());
		linear_ReverseLong.setVisibility(enable_seek ? View.VISIBLE : View.GONE);
		linear_ReverseShort.setVisibility(enable_seek ? View.VISIBLE : View.GONE);
		linear_ForwardLong.setVisibility(enable_seek ? View.VISIBLE : View.GONE);
		linear_ForwardShort.setVisibility(enable_seek ? View.VISIBLE : View.GONE);


		// ★SeekBarの再生位置を更新(再生During変更も兼ねる)
		long startSec = seekbar.getProgress();

		if (startSec > seek_max) {
			startSec = seek_max;
		} else if (startSec < 0) {
			startSec = 0;
		}

		if (textView_TimeStart != null && textView_TimeEnd != null) {
			textView_TimeStart.setText(formatTime(startSec));
			// At the end position the remaining-time label keeps its previous text.
			if (startSec < seek_max) {
				String time_end = formatTime(seek_max - startSec);
				textView_TimeEnd.setText(time_end);
			}
		}
		return check;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// The setProgress call inside adjustSeek reports fromUser false, so only real drags are
		// clamped and the callback doesn't recurse.
		if (fromUser) {
			adjustSeek();
		}
	}

	// Keeps the seek position at least one minute behind now and refreshes the time labels.
	// Returns the position in seconds from the program start.
	private long adjustSeek() {
		// Latest allowed offset: ten minutes into the program p is (600,000 - 60,000) / 1000 =
		// 540, so a thumb at 600 is pulled back to 540; within the first minute p is 0.
		long p = (System.currentTimeMillis() - 60 * 1000 - program.time_start) / 1000;
		if (p < 0)
			p = 0;

		long startSec = seekbar.getProgress();

		if (startSec > p) {
			startSec = p;
		} else if (startSec < 0) {
			startSec = 0;
		}

		seekbar.setProgress((int) startSec);

		textView_TimeStart.setText(formatTime(startSec));
		// startSec is bounded by p rather than seek_max, so when p exceeds seek_max the remaining
		// label can be negative, which formatTime prints with a leading minus.
		String time_end = formatTime(seek_max - startSec);
		textView_TimeEnd.setText(time_end);

		// Shows the clock time of the chosen offset in the floating label.
		String prog_time = SolvolorTime.formatShortSecond(program.time_start
				+ startSec * 1000);
		textView_CurrentTime.setText(prog_time);
		return startSec;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Made visible before fading in; onStopTrackingTouch hides it again with a fade-out.
		textView_CurrentTime.setVisibility(View.VISIBLE);
		fadein(textView_CurrentTime);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekbar) {
		long startSec = seekbar.getProgress();

		if (startSec > seek_max) {
			startSec = seek_max;
		} else if (startSec < 0) {
			startSec = 0;
		}

		// On release a running preview restarts at the new offset, the same as in
		// changePosition().
		if (isTSMediaPlaying) {
			//タイムシフト再生中であれば再生位置を変更する
			TS_startPlaying(program.time_start + startSec * 1000, false, true);
		}
		
		textView_TimeStart.setText(formatTime(startSec));
		String time_end = formatTime(seek_max - startSec);
		textView_TimeEnd.setText(time_end);

		textView_CurrentTime.setVisibility(View.INVISIBLE);
		fadeout(textView_CurrentTime);
	}

	/**
	 * Formats seconds as hh:mm:ss with a leading minus for negatives: 3725 gives 01:02:05, -65
	 * gives -00:01:05; hours don't wrap, so 90,000 gives 25:00:00.
	 */
	private String formatTime(long time_sec) {
		boolean minus = time_sec < 0;
		if (minus)
			time_sec = -time_sec;
		return String.format("%s%02d:%02d:%02d", minus ? "-" : "",
				time_sec / 3600, time_sec / 60 % 60, time_sec % 60);
	}

	private void fadeout(View v) {
		AlphaAnimation animation = new AlphaAnimation(1, 0);
		animation.setDuration(FADE_ANIMATION_TIME);
		// fillAfter keeps the final alpha once the animation ends, so the faded label stays
		// transparent.
		animation.setFillAfter(true);
		v.startAnimation(animation);
	}

	private void fadein(View v) {
		AlphaAnimation animation = new AlphaAnimation(0, 1);
		animation.setDuration(FADE_ANIMATION_TIME);
		animation.setFillAfter(true);
		v.startAnimation(animation);
	}

	/**
	 * Ends the background blur before closing; button closes call it directly, and outside-touch
	 * or back closes reach it through onDismiss().
	 */
	private void dismiss() {
		blurHelper.endBlur();
		dialog.dismiss();
	}

	/**
	 * Maps playback events to preview state: 201, logged as PLAY_START, sets isTSMediaPlaying and
	 * shows the pause icon with the stop label; 202, logged as PLAY_STOP, clears it and restores
	 * the play icon; 203 is only logged, and other codes are ignored.
	 */
	private final SolvolorEventListener solvolorEventListener = new SolvolorEventListener() {
		@Override
		public void onEvent(int event) {
			switch (event) {
				case 201:
					Log.e(TAG, "PLAY_START");
					isTSMediaPlaying = true;
					btnPlay.setImageResource(is_blue ? R.drawable.detail_pause_blue : R.drawable.detail_pause_pink);
					textView_Play.setText(R.string.words_stop);
					break;
				case 202:
					Log.e(TAG, "PLAY_STOP");
					isTSMediaPlaying = false;
					btnPlay.setImageResource(is_blue ? R.drawable.detail_playstart_blue : R.drawable.detail_playstart_pink);
					textView_Play.setText(R.string.media_play);
					break;
				case 203:
					Log.e(TAG, "PLAY_STATUS_MINOR");
					break;
			}
		}
	};
}
