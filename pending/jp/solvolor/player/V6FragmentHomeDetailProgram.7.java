package jp.solvolor.player;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import javax.inject.Inject;

import jp.galdenia.social.TwitterClient;
import jp.galdenia.view.TimeSeekBar;
import jp.solvolor.LibBase.PlayStopReason;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibBase.TimeFreeLimiterDB;
import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibClient.LoginState;
import jp.solvolor.LibClient.PreferencesUtils;
import jp.solvolor.LibClient.SolvolorFeed;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibClient.RadioWeb;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.contract.SolvolorNewsContract;
import jp.solvolor.player.databinding.V6FragDetailProgramBinding;
import jp.solvolor.player.helper.ShareInfo;
import jp.solvolor.player.helper.ShareType;
import jp.solvolor.player.loader.LoadRequest;
import jp.solvolor.player.model.goods.ArtistGoods;
import jp.solvolor.player.model.ticket.ArtistTicketExists;
import jp.solvolor.player.view.BlurHelper;
import jp.solvolor.player.views.SolvolorContentFragmentBase;
import jp.solvolor.repo.ApiRepository;

public class V6FragmentHomeDetailProgram extends SolvolorContentFragmentBase implements View.OnClickListener, SolvolorNewsContract.SolvolorNewsView, TimeSeekBar.OnSeekBarChangeListener{
	@Inject
	public ApiRepository apiRepository;

	/**
	 * Shared by all instances, this maps each synchro ad evid to when it was last shown or
	 * dismissed. No entry is ever removed here, so each evid shows once per process.
	 */
	static final HashMap<String, Long> extra_map = new HashMap<>();
	
	private ActCustomSchema activity;
	V6MinimizePlayer player = V6MinimizePlayer.getInstance();
	private V6FragDetailProgramBinding binding;


	private void btnPlay_click(){
		isPlayingCurrent = true;
		binding.programDetailHeader.btnPlay.setVisibility(View.GONE);

		// Treat a tap as a no-op when the same station and program are already playing: live only
		// counts on the blue stream, while timefree counts in any state. The play button is
		// already hidden and isPlayingCurrent is set even when this returns early.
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
		PreferencesUtils.putString(env.context, "KEY_TET_PARAMETER_TAG", mSearchTag.isEmpty()? null: urlEncode(mSearchTag));
		if(getArguments().getSerializable("STATE_TYPE_FROM_SEARCH_SCREEN") == V6FragmentLookUpResult.SearchType.GENRE_SELECT_RESULT){
			PreferencesUtils.putString(env.context, "KEY_TET_PARAMETER_TUTORIAL_SELECTED", "genre");
		}

		// ミニプレーヤーに再生対象の情報を設定する
		if(showing_program != null) {
			player.setLive(is_live);
			player.setBlue(is_blue);
			player.setFuture(is_future);
			player.setPlayingTF(isPlayingTF);
			player.setAddMyList(isAddedToMyList);
			player.setMode(mode);
			player.setAorID(getAreaOrRegionId());
			player.setStation(station);
			player.setProgram(showing_program);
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
				// Runs 200 ms after play_stop above, so it sees the fragment state as it is at
				// that moment, not at tap time.
				if(showing_program == null){
					log.d("btnPlay_click: showing_program is null");
					return;
				}
				
				// When this flag is true the tap stops playback instead of starting it.
				if(TS_playing_current_strict){
					log.d("btnPlay_click: TS_playing_current=false. stop playing..");
					env.getSolvolor().play_stop(PlayStopReason.UserControl);
					return;
				}
				isDialogShow = false;

				long seek_pos = 0;
				TimeFreeLimiterDB.Entry old_entry = App1.ui_backend.timefree_limiter_db.getBookmarkEntry(station.id, program_start, program_end);
				
				// 指定された時刻から再生したい場合
				if(target_time> program_start){
					// An explicit target time wins over the saved bookmark. For example,
					// program_start 10:00 and target 10:15 give seek_pos 900000 ms.
					seek_pos = target_time - program_start;
				}
				// 前回の続きから再生したい場合
				else if(old_entry != null){
					// The bookmark stores an absolute time, so subtracting program_start turns it
					// into an offset from the program start.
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

				if(Live_isPlayingCurrentStation()){
					this.isPlayingCurrentStation = true;
				}
				player.playMedia();
				activity.showCampaignDialog(station.id,"image_before_simul_play");
			}
		}, 200);
	}
	
	
	//
	// timefree モードで、指定位置から再生を開始する。
	//
	private void TS_seekTo(long seek_pos, long tmax, boolean is_seek, boolean force_play){
		if(showing_program == null){
			log.d("TS_seekTo: missing showing_program");
			return;
		}

		// Unlike btnPlay_click, seek_pos here is an absolute time, bounded by program_start and
		// program_end.
		seek_pos = clipLong(program_start, program_end, seek_pos);

		if(is_seek || TS_playing_current_strict){
			// シーク位置が番組終了に近すぎる場合
			if(!force_play && seek_pos > program_end-15000){

				log.d("TS_seekTo: cannot seek: seek position too young");
				// Within 15000 ms of the end and not forced, this starts with flags 0 and skips
				// TS_startPlaying's restriction and tracking steps. With program_end at 11:00:00,
				// any seek after 10:59:45 ends up here.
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

	private boolean TS_startPlaying(long seek_pos, boolean is_seek, boolean force_play){

		// Seekbar updates stay stopped until playback starts again elsewhere.
		env.handler.removeCallbacks(proc_updateSeekbar);

		if(showing_program == null) return false;

		// 生放送ならrec付加
		boolean isRecording = force_play && is_live;

		// 番組開始＋局の遅延＋playerのバッファまでの残り時間
		long wait_real = this.showing_program.time_start
			+ station.delay * 1000L
			+ env.getPlayStatus().getBufferDuration() * 1000L
			- System.currentTimeMillis();

		// A positive value means the program is not yet available. The toast uses the largest
		// whole unit, so 5400000 ms shows "1時間", and the method returns false.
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
			// && binds tighter than ||, so a type 2 restriction is tolerated only when seeking.
			if(error_msg == null || error_msg.type == 2 && is_seek){
				// Bit 1 means forced play. Bit 2 means recording, which is set only for forced
				// live play.
				int flags = (force_play ? 1:0) |(isRecording ? 2:0);

				recovery_seek_time = 0;
				// The share beacon is sent at most once, because the marker moves from processed1
				// to processed2.
				if("share_url_processed1".equals(share_url)){
					share_url = "share_url_processed2";
					// シェアからきました、というリクエストをサーバに送る
					ShareInfo.sendSharePlayBeacon(
							env.getSolvolor(),
							station.id, SolvolorTime.formatTSTimeSpec(seek_pos)
					);
				}
				env.getSolvolor().play_start(getAreaOrRegionId(), station, showing_program.title, program_start, program_end, seek_pos, flags,null, "");
				// Only a fresh, unforced start counts as a timefree play start.
				if(!is_seek && !force_play){
					activity.trackPlayStartTimeFree();
				}
				mStreamTimeUpdate = 0;
				return true;
			}
			else if(is_seek){
				// Type 3 falls back to live. Types 1 and 4 keep the seek point in
				// recovery_seek_time and stop. Other types only get the toast, which is shown for
				// every restriction.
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







	private String recommendStr = "";

	private boolean isAddedToMyList = false;

	public boolean isProgramFromShare(SolvolorStation station, long time_start, long time_end){
		// Matches only with a non-empty share_url, the same station and an exact start and end
		// time.
		return ! TextUtils.isEmpty(share_url) && station != null && station.equals(this.station) && time_start==program_start && time_end==program_end;
	}

	public boolean isblue(){
		return is_blue;
	}

	String getAreaOrRegionId(){
		return aor == null ? null : aor.getAreaOrRegionId();
	}

	public boolean isPlayStatusModified(){
		return isClosingShareDialog || (share_dialog != null && modify_from_dialog);
	}

	private void openShareTargetDialog(){
		long now = System.currentTimeMillis();

		// 放送済み/放送中/放送前 でイベント名を切り替える
		String screenName = "program_details_friend";
		String clickId = "E-1-3";
		String eventId;
		String karteViewName;
		// Ended programs use timefree event names, started ones use live names, and future ones
		// send no Karte view event. The second check reads the clock again.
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

		// Live shares send 0. Timefree shares send the player's absolute position, which needs
		// showing_program to be set.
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
			// The bookmark is offered only when dataItem's date differs from the timefree period
			// date and playback is shown.
			if(old_entry != null && isOtherDate && show_play){
				seekPosition = old_entry.seek_position - program_start;
			}else{
				seekPosition = 0L;
			}
		}

		// aor is dereferenced here directly, unlike in getAreaOrRegionId, which allows null.
		V6DlgShareTarget target = V6DlgShareTarget.create(env, is_blue, is_future, aor.getAreaOrRegionId(), aor,
			station, showing_program, seekPosition, duration, error_msg != null ? error_msg.msg : null,
			recommendStr, helper, false, eventId, mTetParamKpi);
		helper.startBlur();
		target.showDialog();
	}

	void stopAutoStopMode(String cause){
		// The stopper is cleared every time; the flag and the log change only when a stopper was
		// set.
		env.getSolvolor().setStopper(0L);
		if(is_stopper_set){
			is_stopper_set = false;
			log.d("stopAutoStopMode: is_stopper_set=false. cause=%s", cause);
		}
	}


	private final SolvolorFeed.List topics_list = new SolvolorFeed.List();

	private ArrayList<String>artistHasTicket =  new ArrayList<>();

	//グッズ情報
	private ArrayList<ArtistGoods>artistGoodsList =  new ArrayList<>();

	private long target_time;
	
	Handler handler = new Handler();

	
	boolean TS_playing_current_strict =false;

	//ダイアログ表示中かどうか
	boolean isDialogShow = false;


	boolean isPlayingCurrentStation = false;

	final Runnable proc_error_to_live = new Runnable(){
		@Override public void run(){
			flickToLive(1,station.id,getAreaOrRegionId(),false);
		}
	};
	
	final RadioWeb.List events_list = new RadioWeb.List();
	private boolean  is_blue;
	private String   share_url;

	private String mTetParamKpi = null;
	private String mSearchTag = "";
	
	SolvolorProgram.Item showing_program;
	/**
	 * The absolute seek time saved when a type 1 or 4 restriction stops playback; a successful
	 * start resets it to 0.
	 */
	long           recovery_seek_time;
	//番組表示時に渡されてきたdataItem
	private SolvolorProgram.Station dataItem;
	private boolean is_stopper_set = false;
	
	boolean show_play;
	long program_start;
	long program_end;
	long program_duration;
	private boolean is_future;
	private SolvolorStation station;
	boolean isPlayingCurrent;
	
	final SolvolorFeed.List timeline_list = new SolvolorFeed.List();
	final SolvolorFeed.List song_list   = new SolvolorFeed.List();
	
	
	boolean modify_from_dialog;
	V6DlgShareTarget share_dialog;
	
	private int mode;
	
	// true=生放送 false=タイムフリー
	private boolean is_live;
	private boolean is_timefree;
	private boolean isPlayingTF;
	private SolvolorManager.AreaOrRegion aor;
	
	long mStreamTimeUpdate;
	V6FeedLoader.FeedState feed_state;
	LoadRequest last_program_request;
	LocalStationTask local_station_task;
	V6FeedLoader feed_loader;
	boolean isClosingShareDialog;
	
	String title_text_last;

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

	private void getOASongTicketExists(String param, String param2){
		artistHasTicket.clear();
		apiRepository.getArtistTicketExists(station.id,param,param2)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe( (artistTicketList) -> {
					// Compares against whichever song is first in song_list when the response
					// arrives.
					SolvolorFeed song = song_list.get(0);
					boolean has_ticket=false;
					for(ArtistTicketExists ite:artistTicketList){
						if(ite.isExists()){
							// Every artist with tickets is collected, but the icon reflects only
							// the current song's artist.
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

	private void getOASongGoodsList(String param, String param2){
		artistGoodsList.clear();
		apiRepository.getArtistGoods(station.id,param,param2)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe( (artistGoodsList) -> {
					SolvolorFeed song = song_list.get(0);
					boolean hasGoods =false;
					// The full goods list is kept; the icon shows if any entry matches the current
					// artist.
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
	 * Joins desc and info with one space and collapses whitespace, full-width spaces and U+FFFC to
	 * U+FFFF into single spaces. A null program gives "".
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

	void check_account(){
		// ユーザログインしている
		LoginState login_state = env.getSolvolor().getLoginState();
		
		// Twitter becomes the comment target only if its auth flow was started and the user is
		// logged in or holds a Twitter token.
		if( activity.isStartCommentTargetAuth(ShareType.TwitterTweet)
			&& (
			login_state.isLogin()
			|| TwitterClient.hasAccessToken( activity )
		) ){
			activity.setCommentTarget( ShareType.TwitterTweet );
		}

	}
	
	
	
	private void extra_update(SolvolorFeed.List feeds){
		long now = System.currentTimeMillis();

		// Returning here records nothing, so the same evid can still be shown on a later update.
		if(activity.isDialogShown()) return;

		SolvolorFeed synchro = feeds == null ? null : feeds.findSynchroAd();

		if(synchro == null) return;

		// extra content
		if(TextUtils.isEmpty(synchro.content_url)
			|| TextUtils.isEmpty(synchro.evid)
			|| extra_map.containsKey(synchro.evid)
		) return;

		// The evid is recorded before the dialog opens, so repeated feed updates do not stack
		// dialogs.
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
	 * In-flight work is cancelled before the lists are cleared, so late results do not refill
	 * them. feed_state is null afterwards.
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
	 * As used here: type 2 is allowed while seeking, 3 switches to live, 1 and 4 stop playback.
	 * msg is the toast text.
	 */
	static public class PlayRestriction {
		public int type;
		public String msg;

		public PlayRestriction(int type, String msg){
			this.type = type;
			this.msg = msg;
		}
	}
}
