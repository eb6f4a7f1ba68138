package jp.solvolor.Player;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import jp.galdenia.view.TickerTextView2;
import jp.galdenia.view.TimeSeekBar;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibClient.SolvolorPreRoll;
import jp.solvolor.LibClient.ui_helper.WebViewWrapper;
import jp.solvolor.LibUtil.CancelChecker;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.TextUtil;
import jp.solvolor.Player.alarm.AlarmData;
import jp.solvolor.Player.loader.CurrentProgramInfo;
import jp.solvolor.Player.table.ProgramClip;
import jp.solvolor.Player.view.TextViewMultilineEllipsize;

public class V6FragmentProgramDetail extends SolvolorFragmentBase
	implements View.OnClickListener, TimeSeekBar.OnSeekBarChangeListener
{
	V6HeaderPlayer header_player;
	
	private View mView;

	SolvolorManager.AreaOrRegion aor;

	boolean is_aa_sent;
	boolean is_blue;
	SolvolorStation station;
	int station_index;
	SolvolorStation.List station_list;
	CurrentProgramInfo live_program_map;
	LocalStationTask local_station_task;
	
	long program_duration;
	long program_start;
	long program_end;
	long target_time;

	boolean is_live;
	boolean is_future;

	TextView tvFuture;
	TextViewMultilineEllipsize tvPerformer;
	ImageView ivStation;
	ImageView ivProgram;
	TextView tvWebSiteURL;
	WebViewWrapper wvwProgramDetail;
	TextView tvTime;
	TextView tvError;
	TickerTextView2 tvProgramTitle;
	View llNotError;
	View btnLeft;
	View btnRight;
	View btnWebSite;
	TimeSeekBar seekbar;
	Button btnShare;
	Button btnMyList;
	View llAreaError;
	TextView tvAreaError;
	View btnLogin;
	View tvLogin;
	int mode;
	long mStreamTime;
	long mStreamTimeUpdate;
	boolean mIsCurrentStream;
	boolean mIsPlaying;
	String share_url;
	float ticker_scroll_speed;

	SolvolorPreRoll next_jacket_item;
	int showing_sub = 0;

	/**
	 * A null restriction means playable. Otherwise type selects the message and UI, as listed
	 * below.
	 */
	public static class PlayRestriction
	{
		/**
		 * 1 = エリアフリーの権限なし(ログイン案内),
		 * 2 = 1週間以上過ぎた,
		 * 3 = タイムフリー不可,
		 * 4 = エリアフリー不可
		 */
		public int type; 
		public String msg;

		public PlayRestriction(int type,String msg)
		{
			this.type = type;
			this.msg = msg;
		}
	}

	SolvolorProgram.Item showing_program;

	void showProgramError(String msg)
	{
		// Stops seekbar updates before the program times are zeroed below.
		env.handler.removeCallbacks(proc_updateSeekbar);

		closePerformerPopup();
		
		showing_program = null;
		program_start = 0;
		program_end = 0;
		program_duration = 0;

		mStreamTime = 0;
		mStreamTimeUpdate = 0;
		mIsPlaying = false;
		mIsCurrentStream = false;

		btnShare.setVisibility(View.GONE);
		btnMyList.setVisibility(View.GONE);
		llNotError.setVisibility(View.GONE);

		tvError.setVisibility(View.VISIBLE);
		tvError.setText(msg);

		tvTime.setText("");

		title_text_last = null;
		tvProgramTitle.clearSpanAll();

		tvPerformer.setVisibility(View.INVISIBLE);

		ivProgram.setImageDrawable(env.act.getProgramFallbackDrawable(is_blue));
		ivProgram.setTag(null);

		
		wvwProgramDetail.setContent(
			renderHTMLError("番組情報がありません")
			, "text/html"
		);
	
		tvFuture.setVisibility(View.GONE);
		
		llAreaError.setVisibility(View.GONE);
	
		seekbar.setVisibility(View.GONE);
		seekbar.setEnabled(false);
		seekbar.setOnSeekBarChangeListener(null);
		seekbar.setDisableText("");
		// The left and right arrows appear only for live playback with at least two stations.
		boolean show_lr = (is_live && station_list != null&& station_list.size() > 1);
		btnLeft .setVisibility(show_lr ? View.VISIBLE : View.INVISIBLE);
		btnRight.setVisibility(show_lr ? View.VISIBLE : View.INVISIBLE);
		
		updatePlayButton();

		updateDetailMenu();
	}

	@SuppressLint("SetTextI18n")
	synchronized void showProgram(@NonNull SolvolorProgram.Item item)
	{
		
		if(! is_aa_sent)
		{
			// Tracking is sent only while is_aa_sent is false. It is then set, so later calls here
			// do not send it again.
			trackState(is_live
				? "live:" + station.id
				: "ts:" + station.id + ":" + SolvolorTime.formatAATime(item.time_start));
			is_aa_sent = true;
		}

		showing_program = item;
		program_start = item.time_start;
		program_end = item.time_end;
		// Clamped to 1..Integer.MAX_VALUE, so an end equal to or before the start gives a duration
		// of 1, never 0 or negative.
		program_duration = clipLong(1,Integer.MAX_VALUE, item.time_end - item.time_start);
		
		btnShare.setVisibility(View.VISIBLE);

		btnMyList.setVisibility(View.VISIBLE);
		if(ProgramClip.hasDuplicate(getContext().getContentResolver(), item))
		{
			btnMyList.setCompoundDrawablesWithIntrinsicBounds(
				is_blue ? R.drawable.detail_mylist_blue : R.drawable.detail_mylist_pink
				,0,0,0
			);
		}
		else
		{
			btnMyList.setCompoundDrawablesWithIntrinsicBounds(
				is_blue ? R.drawable.detail_mylist_plus_blue : R.drawable.detail_mylist_plus_pink
				,0,0,0
			);
		}

		llNotError.setVisibility(View.VISIBLE);
		tvError.setVisibility(View.GONE);

		SolvolorTime.TimeRangeString trs = SolvolorTime.formatTimeRange( item.time_start, item.time_end,0);
		tvTime.setText(String.format("%s %s-%s", trs.date, trs.timeStart, trs.timeEnd));

		String sv = item.title;
		// The ticker is rebuilt only when the title changes, so the scroll position is not reset
		// on every refresh.
		if(!sv.equals(title_text_last))
		{
			title_text_last = sv;
			tvProgramTitle.clearSpanAll();
			tvProgramTitle.addSpan(sv, 0xff000000,
				env.dp2px(12.5f), 0,0);
			tvProgramTitle.setScollX(0f, ticker_scroll_speed);
		}

		sv = (item.pfm == null ? null : item.pfm.trim());
		if(TextUtils.isEmpty(sv))
		{
			tvPerformer.setVisibility(View.INVISIBLE);
			closePerformerPopup();
		}
		else
		{
			sv = "出演者：" + sv;
			if(performer_popup != null)
			{
				// A popup still showing a different performer text belongs to the previous
				// program.
				if(! performer_popup_text.equals(sv))
				{
					// 番組が変化してpopupが残ってしまった
					closePerformerPopup();
				}
			}
			tvPerformer.setVisibility(View.VISIBLE);
			tvPerformer.setText(sv);
		}

		// The web view wrapper is created on the first program shown and reused afterwards.
		if(wvwProgramDetail == null)
		{
			wvwProgramDetail = new WebViewWrapper(
				env.act.env
				,env.getSolvolor()
				,env.getMeta()
				,true
				,mView.findViewById(R.id.wvwProgramDetail)
				,"program-detail"
				,new WebViewWrapper.Callback()
				{
					@Override
					public void onRequestClosing()
					{
					}

					@Override
					public void updateTitle(String title)
					{
					}

					@Override
					public void openBrowser(String url)
					{
						env.act.open_browser(url);
					}

				}
			);
		}
		wvwProgramDetail.setContent(
			renderHTML(item)
			, "text/html"
		);

		if(TextUtils.isEmpty(item.url))
		{
			tvWebSiteURL.setText("");
			btnWebSite.setVisibility(View.GONE);
		}
		else
		{
			tvWebSiteURL.setText(item.url);
			btnWebSite.setVisibility(View.VISIBLE);
		}

		ActCustomSchema.image_downloader.bindImageView(
			ivProgram
			,item.img
			,env.act.getProgramFallbackDrawable(is_blue)
		);
		
		boolean show_lr = (is_live && station_list != null && station_list.size() > 1);
		btnLeft .setVisibility(show_lr ? View.VISIBLE : View.INVISIBLE);
		btnRight.setVisibility(show_lr ? View.VISIBLE : View.INVISIBLE);

		// Only past timefree programs can seek. Otherwise the listener is removed and pending
		// seekbar updates are cancelled.
		if((!is_live)&&(!is_future)){
			seekbar.setEnabled(true);
			seekbar.setDisableText(null);
			seekbar.setTimeRange(program_start, 0, program_duration);
		}else{
			seekbar.setEnabled(false);
			seekbar.setOnSeekBarChangeListener(null);
			seekbar.setDisableText("");
			env.handler.removeCallbacks(proc_updateSeekbar);
		}
		
		
		updateAreaErrorMessage();

		updatePlayButton();

		updateDetailMenu();
	}

	// エリアエラーのチェック
	public PlayRestriction getAreaErrorMessage(boolean force_timeshift)
	{
		return getAreaErrorMessage(env.context,  env.getSolvolor(),  station,  showing_program,  force_timeshift ,  is_live );
	}
	
	/**
	 * Returns null when playback is allowed. The checks run in order and the first match wins: too
	 * old (2), station without timefree (3), timefree banned in area (3), other-area station
	 * without areafree (4), timefree banned out of area (3), then the login or payment check (4 or
	 * 1).
	 */
	public static PlayRestriction getAreaErrorMessage(@NonNull Context context,@NonNull SolvolorManager solvolor,@NonNull SolvolorStation station,@NonNull SolvolorProgram.Item program,boolean force_timeshift,boolean is_live)
	{
		// force_timeshift makes a live program go through the timefree checks.
		boolean tmp_isLive = ( is_live && !force_timeshift);

		if(!tmp_isLive)
		{
			int date_prog = TextUtil.parse_int(SolvolorTime.formatDateSpec(program.time_start), 0);
			// Compares calendar dates, not milliseconds, so a program is too old only when its
			// start date is earlier than the date seven days back. 7*24*3600*1000 = 604,800,000
			// still fits in an int. A date spec that fails to parse becomes 0.
			int date_old7 = TextUtil.parse_int(SolvolorTime.formatDateSpec(System.currentTimeMillis() - 7 * 24 * 3600 * 1000), 0);
			if(date_prog < date_old7)
			{
				return new PlayRestriction(2,context.getString(R.string.timefree_program_too_old));
			}
		}

		SolvolorStation.List station_list_local;
		
		if(!tmp_isLive && !station.timefree)
		{
			// 非対応系
			return new PlayRestriction(3,context.getString(R.string.timefree_station_unsupported));
		}

		station_list_local = solvolor.getStationList(solvolor.getLocalArea().id);

		//ローカル局判定
		if(station_list_local.findStation(station.id) != null)
		{
			// 過去である
			// タイムフリーの配信許可がない
			if(!tmp_isLive && program.ts_in_ng.equals("2"))
			{
				// ローカルでタイムフリー禁止
				return new PlayRestriction(3,context.getString(R.string.timefree_program_ng_in_area));
			}
			return null;
		}
		
		//地域外局の処理
		if(! station.areafree)
		{
			// 地域外局のエリアフリーが非対応
			return new PlayRestriction(4, context.getString(R.string.areafree_station_unsupported));
		}

		// When timefree is banned outside the area and also inside it, the in-area message is
		// shown.
		if(!tmp_isLive && program.ts_out_ng.equals("2"))
		{
			// 地域外でタイムフリー禁止
			return
				program.ts_in_ng.equals("2")
				? new PlayRestriction(3,context.getString(R.string.timefree_program_ng_in_area))
				: new PlayRestriction(3,context.getString(R.string.timefree_program_ng_out_area))
			;
		}

		// The login check comes last, so type 1 (login prompt) only appears when nothing else
		// blocks the program.
		if(! solvolor.getLoginState().isAreaFree())
		{
			return
			(solvolor.getLoginState().isUnpaid())
				? new PlayRestriction(4,context.getString(R.string.areafree_unpaid))
				: new PlayRestriction(1,context.getString(R.string.areafree_permission));
		}
		
		return null;
	}

	private void updateAreaErrorMessage()
	{
		// With no station, no restriction is checked or shown.
		PlayRestriction ae =
			(station == null)
			? null
			: getAreaErrorMessage(false);

		boolean bShowLogin;
		// The future-delivery notice is shown only when no restriction applies.
		if(is_future && ae ==null )
		{
			tvFuture.setVisibility(View.VISIBLE);
			tvFuture.setText(String.format("この番組は%s\uff5e配信予定です", SolvolorTime.formatLong(showing_program.time_start)));
		}
		else
		{
			// 非表示
			tvFuture.setVisibility(View.GONE);
		}
			
		llAreaError.setVisibility(ae != null ? View.VISIBLE : View.GONE);
		if(ae != null) tvAreaError.setText(ae.msg);
		
		// The login text and button appear only for type 1 (no areafree permission).
		bShowLogin = (ae != null && ae.type == 1);
		tvLogin.setVisibility(bShowLogin ? View.VISIBLE : View.GONE);
		btnLogin.setVisibility(bShowLogin ? View.VISIBLE : View.GONE);
	}

	private void Live_showProgram()
	{
		// A block used only for break: every break falls through to the error display, and only a
		// found program returns early.
		do
		{
			if(station == null)
			{
				log.d("Live_showProgram: station is null");
				break;
			}
			if(live_program_map == null)
			{
				log.d("Live_showProgram: live_program_info is null");
				break;
			}
			SolvolorProgram.Item item = live_program_map.get(station.id);
			if(item == null)
			{
				log.d("Live_showProgram: missing program for station.");
				break;
			}
			showProgram(item);
			return;
		}while(false);
		showProgramError("番組情報がありません");
	}

	private void mylist_click()
	{
		if(showing_program != null)
		{
			if(ProgramClip.hasDuplicate(getContext().getContentResolver(), showing_program))
			{
				env.show_toast(true, "既に登録されています");
			}
			else
			{
				// Clip を作成＆登録
				AlarmData alarm = V6FragmentAlarmForm.createFromProgram(env, showing_program, null);
				alarm.last = System.currentTimeMillis();
				alarm.enabled = true;
				// alarm_enabled and alarm_id are set before ProgramClip.save is called, and db_id
				// and alarm_id are reset to -1 right after it.
				showing_program.alarm_enabled = true;
				showing_program.alarm_id = alarm.save(env.act);
				log.d("alarm saved: id=%s", showing_program.alarm_id);
				
				long id = ProgramClip.save(env.act, showing_program);
				env.show_toast(false, "マイリストに追加しました");
				log.d("mylist saved: id=%s",id);
				showing_program.db_id = -1;
				showing_program.alarm_id = -1;
			}
		}
	}

	void setStation(SolvolorStation _station, int _station_index)
	{
		env.getSolvolor().setStopper(0L);
		stopAutoStopMode("setStation");
			
		station = _station;
		station_index = _station_index;
	
		if(station == null)
		{
			ivStation.setImageDrawable(null);
		}
		else{
			Bitmap b = env.act.station_logo_1.get(station.id);
			if(b == null)
			{
				ivStation.setImageDrawable(null);
			}
			else
				{
					ivStation.setImageBitmap( b );
				}
		}
		if(station == null)
		{
			showProgramError("放送局の指定が無効です");
		}
		else
		{
			// Timefree waits for the program table, so only the loading message is shown here.
			if(! is_live)
			{
				// タイムフリーは番組表の読み込み待ち
				showProgramError("番組情報の読み込み中");
			}
			else
			{
				// ライブでは番組をすぐ更新できる
				Live_showProgram();
				showPlayStatus();
				restartFeedLoader();
			}
		}
	}

	// 放送局リスト内で前後の放送局に切り替える。端では反対側に回る
	void flick_station(int delta)
	{
		resetPrerollChecked();
		if(station_list != null)
		{
			int size = station_list.size();
			if(size >= 2)
			{
				// An index past either end snaps to the opposite end rather than wrapping modulo.
				// With size 5, index 0 and delta -1 give 4, and index 4 with delta +2 gives 0.
				int idx = station_index + delta;
				if(idx < 0) idx = size - 1;
				if(idx >= size) idx = 0;
				resetFeedLoader();
				setStation(station_list.get(idx), idx);
			}
		}
	}

	boolean chooseStationFromId(String sv)
	{
		int ie = station_list.size();
		for(int i = 0 ; i < ie ; ++ i)
		{
			SolvolorStation station = station_list.get(i);
			if(station.id.equals(sv))
			{
				setStation(station,i);
				return true;
			}
		}
		log.d("chooseStationFromId: station not found in station list..");
		// An unknown id leaves no station selected and shows the invalid-station error.
		setStation(null,0);
		return false;
	}

	// 最新のライブの状態を表示する

	boolean preroll_checked = false;
	public void flickToLive(int mode,String station_id,String area_region_id)
	{
		if(! preroll_checked)
		{
			resetPrerollChecked();
		}
		log.d("flickToLive: mode=%s,station=%s,area_or_region=%s", mode, station_id, area_region_id);

		resetFeedLoader();
		resetTimefreeLimiter();

		aor = env.getSolvolor().strictAreaOrRegion(area_region_id,station_id,0);
		if(aor == null)
		{
			Dialog d = new AlertDialog.Builder(env.act)
				.setMessage("放送局の指定が無効です")
				.setCancelable(true)
				.setNegativeButton(R.string.close,null)
				.create()
			;
			env.show_dialog(d);
			env.act.openLiveTop(null,9,8);
			return;
		}
		log.d("flickToLive: resolved area_or_region=%s",aor.getAreaOrRegionId());

		station_list = new SolvolorStation.List();
		boolean user_is_areafree = env.getSolvolor().getLoginState().isAreaFree();
		SolvolorStation.List station_list_local = env.getSolvolor().getStationList( env.getSolvolor().getLocalArea().id );
		
		// Keeps local stations, areafree stations when the user is an areafree member, and always
		// the requested station, so chooseStationFromId below can find it.
		for(SolvolorStation station : aor.station_list )
		{
			boolean bOK = false;
			do
			{
				if(station_list_local.findStation(station.id) != null)
				{
					// ローカルなら聴取可
					bOK = true;
					break;
				}
				
				if(station.areafree && user_is_areafree )
				{
					// 他地域だがエリアフリー会員なら聴取可
					bOK = true;
					break;
				}
				if(station.id.equals(station_id) )
				{
					// 指定された放送局はリストに含める
					bOK = true;
					break;
				}
			}while(false);
			if(bOK)
			{
				station_list.add(station);
			}
		}

		// These flags must be set before chooseStationFromId, because setStation branches on
		// is_live.
		this.mode = mode;
		is_future = false;
		is_live = true;
		is_blue = true;
		share_url = null;
		setUIColor(mView);

		chooseStationFromId(station_id);
	
	}

	long jacket_next_show=0;

	/**
	 * Also cancels any pending jacket display, so the next updateJacket(true) starts a fresh load.
	 */
	void resetPrerollChecked()
	{
		preroll_checked = false;

		env.handler.removeCallbacks(proc_jacket_show);
		next_jacket_item = null;
		jacket_next_show = 0;
	}

	void updateJacket(boolean bPlaying)
	{
		// A jacket_next_show of 0 means no load is pending. It is set to now+5000 before the
		// request starts, so repeated calls while playing do not start a second load.
		if(bPlaying && jacket_next_show == 0L)
		{
			log.d("jacket: start xml loading..");
			env.handler.removeCallbacks(proc_jacket_show);
			next_jacket_item = null;
			long now = System.currentTimeMillis();
			jacket_next_show = now + 5000;
			final String url = env.getMeta().getURL(51) + "/jacket-list.xml";
			new AsyncTask<Void, Void, SolvolorPreRoll>()
			{

				// Ties the HTTP client's cancel checks to this AsyncTask's cancellation.
				final CancelChecker bCancelled = new CancelChecker()
				{
					@Override public boolean isCancelled()
					{
						return _isCancelled();
					}
				};
				boolean _isCancelled()
				{
					return isCancelled();
				}

				final HTTPClient client = new HTTPClient(30000,10,"jacket",bCancelled);

				@Override
				protected SolvolorPreRoll doInBackground(Void... params)
				{
					SolvolorPreRoll roll = null;
					try
					{
						byte[] data = client.getHTTP(url);
						if(data == null || data.length == 0)
						{
							log.e("updateJacket: missing data: %s",url);
						}
						else
						{
							SolvolorPreRoll.List list = SolvolorPreRoll.parse(data,log);
							if(list != null&& list.size() > 0 )
							{
								roll = list.chooseItem(env.getRandom().nextFloat());
							}
						}
					}
					catch(Throwable ex)
					{
						ex.printStackTrace();
					}
					return roll;
				}

				@Override
				protected void onPostExecute(SolvolorPreRoll item)
				{
					if( ! isResumed() )
					{
						log.d("jacket: onPostExecute: fragment not resumed.");
					}
					else if(  item == null )
					{
						log.d("jacket: onPostExecute: missing SolvolorPreRoll item");
					}
					else if( jacket_next_show <= 0L )
					{
						log.d("jacket: onPostExecute: jacket_next_show is zero.");
					}
					else
					{
						log.d("jacket: onPostExecute: set trigger..");
						next_jacket_item = item;
						long now = System.currentTimeMillis();
						// Shows the jacket 5 s after loading began. For example, a 2 s load posts
						// with a 3000 ms delay, and a 7 s load gives -2000, clamped to 0 so it
						// shows at once.
						long remain = jacket_next_show - now;
						if(remain < 0)
							remain = 0;
						env.handler.postDelayed(proc_jacket_show, remain);
					}
				}
			}.execute();
		}
		else if(!bPlaying)
		{
			log.d("jacket: onPostExecute: clear trigger.");
			env.handler.removeCallbacks(proc_jacket_show);
			jacket_next_show = 0;
			next_jacket_item = null;
		}
	}

	public void flickToTimeShift(int mode,String station_id,String area_region_id,long _target_time,boolean bForceSeek,String caller,String share_url)
	{
		if(! preroll_checked)
		{
			resetPrerollChecked();
		}
		log.d("flickToTimeShift: mode=%s,station=%s,area_or_region=%s,tatget_time=%s,bForceSeek=%s,caller=%s"
			, mode, station_id, area_region_id, SolvolorTime.formatTSTimeSpec(_target_time), bForceSeek, caller);
		resetFeedLoader();
		resetTimefreeLimiter();

		aor = env.getSolvolor().strictAreaOrRegion(area_region_id,station_id,1);
		if(aor == null)
		{
			Dialog d = new AlertDialog.Builder(env.act)
				.setMessage("放送局の指定が無効です")
				.setCancelable(true)
				.setNegativeButton(R.string.close,null)
				.create()
			;
			env.show_dialog(d);
			env.act.openTimefreeTop(null,null,0,9,8);
			return;
		}

		station_list = aor.station_list;
		target_time = _target_time;
		this.mode = mode;
		is_live = false;
		// A target time after the player's pseudo time counts as future, and the blue colour
		// scheme follows is_future.
		is_future = (target_time > env.getPlayStatus().getPseudoTime());
		is_blue = is_future;
		this.share_url = share_url;

		// ヘッダ色リセット
		setUIColor(mView);

		// 番組詳細をいったん消す
		showProgramError("番組情報の読み込み中");

		// When the station is not in the list, setStation(null) has already shown the error, so
		// the program load task is skipped.
		if( !chooseStationFromId( station_id) )
		{
			env.show_toast(false,"放送局の指定が無効です");
		}
		else
		{
			local_station_task = new LocalStationTask(bForceSeek);
			local_station_task.execute();
		}
	}

	void resetTimefreeLimiter()
	{
		env.handler.removeCallbacks(proc_update_limiter);
	}
	
	String title_text_last;
	
	long footer_hide_animation_duration = 333;

	void openProgramDetailDelayed(final int sub_type)
	{
		// This runs only when a program is shown, a different sub view is requested and the footer
		// is visible. Otherwise nothing opens.
		if( showing_program != null
			&& showing_sub != sub_type
			&& ! header_player.footer_detail_helper.isHidden() )
		{
			header_player.footer_detail_helper.hide(true,footer_hide_animation_duration,new Runnable()
			{
				@Override public void run()
				{
					openProgramDetail(sub_type);
				}
			});
		}
	}

	PopupWindow performer_popup;
	String performer_popup_text;
}
