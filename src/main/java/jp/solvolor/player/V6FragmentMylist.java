/*
 * Shows a two-tab list of saved programs and saved songs, each read from its own content-provider
 * table in descending _id order. Each table's cursor feeds its own CursorAdapter, and one
 * WrapperAdapter forwards whichever of the two matches showing_tab to the ListView. An observer on
 * the wrapper shows a per-tab message when the current list is empty. Program rows open a search,
 * open the alarm form or toggle the alarm in place, while song rows offer purchase links and a
 * confirmed delete. onDestroyView detaches the adapters and closes both cursors, and image
 * refreshes are handled only while the fragment is resumed.
 */
package jp.solvolor.player;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import jp.galdenia.view.ViewGroupTraverser;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibClient.ImageDownloader;
import jp.solvolor.LibClient.SolvolorFeed;
import jp.solvolor.player.alarm.AlarmData;
import jp.solvolor.player.table.OnAirClip;
import jp.solvolor.player.table.ProgramClip;
import jp.solvolor.player.view.TextViewMultilineEllipsize;

public class V6FragmentMylist extends SolvolorFragmentBase implements View.OnClickListener{
	
	static final boolean is_blue = true;

	/**
	 * Animation code shared by the back handler and the header close button, so both pop the page
	 * the same way.
	 */
	static final int PAGE_ANIMATION_POP = 6;

	/**
	 * Bundle key under which the selected tab index survives recreation.
	 */
	static final String STATE_SHOWING_TAB = "showing_tab";

	static public V6FragmentMylist create(){
		Bundle args = new Bundle();
		V6FragmentMylist f = new V6FragmentMylist();
		f.setArguments(args);
		return f;
	}
	
	/**
	 * Tab buttons that get this fragment as click listener in onViewCreated and lose it in
	 * onDestroyView; an id missing from the layout is skipped both times.
	 */
	static final int[] btn_id_list = new int[]{
		R.id.btnTabProgram ,
		R.id.btnTabSong
	};
	
	Button btnTabProgram;
	Button btnTabSong;
	
	ListView lvMylist;
	WrapperAdapter wrapperAdapter;
	MylistProgramAdapter program_adapter;
	MylistSongAdapter song_adapter;
	Drawable onair_image_fallback;
	TextView tvError;

	/**
	 * Row image sizes in pixels, computed in onViewCreated and read by every
	 * MylistProgramViewHolder constructor, so they must be set before the list inflates any row.
	 */
	int station_width;
	int station_height;
	int program_width;
	int program_height;

	@Override public boolean handleBackPressed() {
		return env.act.page_pop(PAGE_ANIMATION_POP);
	}
	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.v6_frag_mylist, container, false);
	}
	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		btnTabProgram = view.findViewById(R.id.btnTabProgram );
		btnTabSong = view.findViewById(R.id.btnTabSong );

		lvMylist= view.findViewById(R.id.lvMylist);
		tvError = view.findViewById(R.id.tvError);
		
		// Program image takes about 30.5% of the screen width, rounded, with a 1.6:1 aspect; on a
		// 1080px screen 1080*0.305=329.4 gives 329, and 329/1.6=205.6 gives 206.
		program_width = (int)(env.metrics.widthPixels * 0.305f + 0.5f);
		program_height = (int)(program_width / 1.6f + 0.5f);

		// Station logo is 25dp tall with a 172:40 aspect; if 25dp is 75px the width is
		// 75*172/40=322.5, rounded to 323.
		station_height = env.dp2px_int(25);
		station_width = (int)( station_height * 172f / 40f + 0.5f );
		
		onair_image_fallback = ContextCompat.getDrawable(env.act, R.drawable.default_thumbnail_shape);

		V6Styler.updateHeaderClose(env,view, true, "マイリスト", PAGE_ANIMATION_POP);
		
		for(int btn_id : btn_id_list){
			View btn = view.findViewById(btn_id);
			if(btn !=null) btn.setOnClickListener(this);
		}
		
	}
	
	/**
	 * Both cursors are created here and belong to their adapters until onDestroyView closes them;
	 * autoRequery true lets each adapter reload when its cursor reports a content change.
	 */
	@SuppressWarnings("RedundantCast")
	@SuppressLint("Recycle")
	@Override public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

		Cursor cursor;

		cursor = env.act.getContentResolver().query(ProgramClip.meta.content_uri,null,null,null,"_id desc");
		program_adapter = new MylistProgramAdapter(env.act,cursor,true);

		cursor = env.act.getContentResolver().query(OnAirClip.meta.content_uri,null,null,null,"_id desc");
		song_adapter = new MylistSongAdapter(env.act,cursor,true);

		// A blank, unselectable 63.5dp footer pads the end of the list; it is added before
		// setAdapter, which older ListView versions require.
		View footer_view = new View(env.act);
		footer_view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, env.dp2px_int(63.5f)) );
		lvMylist.addFooterView(footer_view, null, false);

		wrapperAdapter = new WrapperAdapter();
		lvMylist.setAdapter(wrapperAdapter);
		// The wrapper has no inner adapter yet, so the manual onChanged sees a count of 0 and
		// shows the empty message until showTab installs a tab.
		wrapperAdapter.registerDataSetObserver(wrapperAdapter_observer);
		wrapperAdapter_observer.onChanged();

		lvMylist.setFooterDividersEnabled(true);
		lvMylist.setDivider(new ColorDrawable(0));
		lvMylist.setDividerHeight(0);

        // A restored tab index overrides the default 0 before the tab is first installed.
        if( savedInstanceState != null){
			showing_tab = savedInstanceState.getInt(STATE_SHOWING_TAB,showing_tab);
		}

		showTab();

	}
	@Override public void onResume(){
		super.onResume();
		trackState("mylist");
		// The image callback is live only between onResume and onPause; rerunning the observer
		// refreshes the message for data that may have changed while paused.
		ActCustomSchema.image_downloader.addCallback(image_callback);
		wrapperAdapter_observer.onChanged();
	}
	@Override public void onPause(){
		super.onPause();
		ActCustomSchema.image_downloader.removeCallback(image_callback);
	}

	@Override public void onDestroyView(){
		View view = getView();
		if(view != null){
			V6Styler.disposeHeaderClose(view);
			for(int btn_id : btn_id_list){
				View btn = view.findViewById(btn_id);
				if(btn !=null) btn.setOnClickListener(null);
			}
		}
		
		// The observer is removed and the inner adapter detached (which unhooks the wrapper from
		// it) before the cursors close; each close has its own try so a failure on the first still
		// lets the second run.
		wrapperAdapter.unregisterDataSetObserver(wrapperAdapter_observer);
		wrapperAdapter.setInnerAdapter(null);
		
		try{
			program_adapter.getCursor().close();
		}catch(Throwable ex){
			ex.printStackTrace();
		}
		
		try{
			song_adapter.getCursor().close();
		}catch(Throwable ex){
			ex.printStackTrace();
		}

		super.onDestroyView();
	}

	@Override public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
		outState.putInt(STATE_SHOWING_TAB,showing_tab);
	}

	/**
	 * Walks every view under the list and refreshes each ImageView whose id is ivImage, which
	 * covers program and song rows alike since both layouts use that id.
	 */
	final ImageDownloader.Callback image_callback = new ImageDownloader.Callback(){
		@Override public void onUpdate() {
			if(! isResumed()) return;
			ViewGroupTraverser.traverse(lvMylist,new ViewGroupTraverser.Callback(){
				@Override public void onView(View view) {
					if(
						view.getId() == R.id.ivImage
						&& view instanceof ImageView
					){
						ActCustomSchema.image_downloader.updateImageView((ImageView)view);
					}
				}
			});
		}
	};
	
	///////////////////////////////////////////////////////
	// タブの管理
	
	int showing_tab = 0;

	/**
	 * The program tab maps to index 0 and the song tab to 1; showTab reads that index.
	 */
	@Override
	public void onClick(View v){
		switch(v.getId()) {
		case R.id.btnTabProgram:
			showing_tab=0;
			showTab();
			break;
		case R.id.btnTabSong:
			showing_tab=1;
			showTab();
			break;
		}
	}

	/**
	 * Padding is set again after each background change because a background drawable can replace
	 * the view's padding with its own.
	 */
	void showTab(){
		btnTabProgram.setBackgroundResource( showing_tab == 0 ? R.drawable.mylist_tab_on : R.drawable.mylist_tab_off  );
		btnTabSong.setBackgroundResource( showing_tab == 1 ? R.drawable.mylist_tab_on : R.drawable.mylist_tab_off  );
		btnTabProgram.setPadding( env.dp2px_int( 15.25f ) , env.dp2px_int( 8 ) , env.dp2px_int( 9.5f ) , env.dp2px_int( 3 ) );
		btnTabSong.setPadding( env.dp2px_int( 15.25f ) , env.dp2px_int( 8 ) , env.dp2px_int( 9.5f ) , env.dp2px_int( 3 ) );

		switch(showing_tab){
		case 0:
			// Resetting the ListView adapter discards recycled rows: both CursorAdapters report a
			// single view type, so without this a song row could be handed to the program adapter,
			// whose bindView casts the tag to the wrong holder. An index other than 0 or 1
			// installs nothing.
			if(wrapperAdapter.adapter != program_adapter){
				wrapperAdapter.setInnerAdapter(program_adapter);
				lvMylist.setAdapter(null);
				lvMylist.setAdapter(wrapperAdapter);
			}
			break;
		case 1:
			if(wrapperAdapter.adapter != song_adapter){
				wrapperAdapter.setInnerAdapter(song_adapter);
				lvMylist.setAdapter(null);
				lvMylist.setAdapter(wrapperAdapter);
			}
			break;
		}
	}
	
	///////////////////////////////////////////////////////
	// 番組リストの管理

	static class MylistProgramViewHolder {
		/**
		 * Column index helper passed to ProgramClip.load on every bind of this row.
		 */
		ProgramClip.ColIdx colidx = new ProgramClip.ColIdx();

		ImageView ivImage;
		ImageView ivStation;
		TextViewMultilineEllipsize tvTitle;
		TextView tvTime;
		View btnPlay;
		View btnAlarm;
		TextView tvAlarm;
		View btnEdit;
		
		/**
		 * Stores itself as the view tag so bindView can find it, sizes the program and station
		 * images from the fragment's precomputed pixels, and keeps the text block at least as tall
		 * as the program image. env.fragment must be this fragment class for the cast to succeed.
		 */
		public MylistProgramViewHolder(SolvolorFragmentEnv env ,View view){
			view.setTag(this);
			ivImage= view.findViewById(R.id.ivImage);
			ivStation= view.findViewById(R.id.ivStation);
			tvTitle= view.findViewById(R.id.tvTitle);
			tvTime= view.findViewById(R.id.tvTime);
			btnPlay= view.findViewById(R.id.btnPlay);
			btnAlarm = view.findViewById(R.id.btnAlarm);
			tvAlarm= view.findViewById(R.id.tvAlarm);
			btnEdit= view.findViewById(R.id.btnEdit);
			V6FragmentMylist  fragment = (V6FragmentMylist)env.fragment;
			
			{
				ViewGroup.LayoutParams lp = ivImage.getLayoutParams();
				lp.width = fragment.program_width;
				lp.height = fragment.program_height;
			}
			{
				ViewGroup.LayoutParams lp = ivStation.getLayoutParams();
				lp.width = fragment.station_width;
				lp.height = fragment.station_height;
			}
			
			view.findViewById(R.id.llTexts).setMinimumHeight(fragment.program_height);
		}
		/**
		 * Fills one row from the cursor's current position; a null item leaves the row as it was
		 * last bound.
		 */
		public void bindData(final SolvolorFragmentEnv env ,Cursor cursor){
			final SolvolorProgram.Item item =  ProgramClip.load(cursor,colidx);
			if(item != null){
				final V6FragmentMylist fragment = (V6FragmentMylist)env.fragment;
				// 番組画像
				ActCustomSchema.image_downloader.bindImageView(
					ivImage
					,item.img
					,env.act.getProgramFallbackDrawable(true)
				);
				// 局ロゴ
				{
					// A missing logo clears the image so a recycled row does not keep another
					// station's logo.
					Bitmap logo =  env.act.station_logo_1.get(item.station_id);
					if( logo == null  ){
						ivStation.setImageDrawable(null);
					}else{
						ivStation.setImageBitmap(logo);
					}
				}
				// 番組名
				tvTitle.setText(item.title);
				// 放送日時
				{
					// An enabled alarm shows its schedule instead of the broadcast time; with no
					// alarm, a disabled one or an unloadable one, time stays null and the
					// broadcast range is shown.
					String time = null;
					if(item.alarm_id != -1L){
						AlarmData alarm = AlarmData.loadItem(env.act.getContentResolver(),item.alarm_id);
						if(alarm!=null && alarm.enabled){
							if(alarm.repeat != 0){
								StringBuilder sb = new StringBuilder();
								// Bits 0 to 6 of week select Sunday to Saturday in the day string;
								// week=0x22 sets bits 1 and 5, giving 毎週月金, and hour 7 minute 5
								// then adds " 7時05分".
								if( (alarm.week & 0x7f) == 0){
									sb.append("曜日指定なし");
								}else{
									sb.append("毎週");
									for(int i=0;i<7;++i){
										if( (alarm.week & (1<<i))!= 0 ){
											sb.append("日月火水木金土".substring(i,i+1));
										}
									}
								}
								sb.append(String.format(" %d時%02d分",alarm.hour,alarm.minute));
								time = sb.toString();
							}else{
								// The date is built at noon only to read its weekday; Calendar
								// months are zero-based, hence the +1, and DAY_OF_WEEK starts at 1
								// for Sunday, so the -1 maps Sunday to index 0 of the day string.
								Calendar c = SolvolorTime.parseDateTimeAsCalendar(alarm.year,alarm.month,alarm.day,12,0,0,0);
								time = String.format(
									"%d年%d月%d日(%c) %d時%02d分"
									,c.get(Calendar.YEAR)
									,c.get(Calendar.MONTH)+1
									,c.get(Calendar.DAY_OF_MONTH)
									,"日月火水木金土".charAt( c.get(Calendar.DAY_OF_WEEK)-1 )
									,alarm.hour
									,alarm.minute
								);
							}
						}
					}
					if(time==null){
						SolvolorTime.TimeRangeString trs = SolvolorTime.formatTimeRange(item.time_start,item.time_end,0);
						time = String.format("%s %s-%s",trs.date,trs.timeStart,trs.timeEnd);
					}
					tvTime.setText(time);
				}

				// Listeners are replaced on every bind so each captures the item of the row now
				// shown, not a recycled one.
				btnPlay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						fragment.btnPlay_click(item);
					}
				});
				btnEdit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						fragment.btnEdit_click(item);
					}
				});
				btnAlarm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						fragment.btnAlarm_click(item);
					}
				});

				// The alarm indicator reads the flags stored on the clip row, while the time text
				// reads the alarm record itself.
				boolean is_alarm_on = (item.alarm_id != -1L) && item.alarm_enabled;
				if (!is_alarm_on) {
					tvAlarm.setTextColor(0xff838383);
					tvAlarm.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mylist_push_off, 0, 0, 0);
				} else {
					tvAlarm.setTextColor(0xff00a7e9);
					tvAlarm.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mylist_push_on, 0, 0, 0);
				}
			}
		}
	}
	/**
	 * newView inflates a row and attaches its holder; bindView then only rebinds the holder
	 * already tagged on the view.
	 */
	class MylistProgramAdapter extends CursorAdapter{
		public MylistProgramAdapter(Context context, Cursor c, boolean autoRequery) {
			super(context, c, autoRequery);
		}
		@Override public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = env.getLayoutInflater().inflate( R.layout.v6_lv_mylist_program,parent,false);
			new MylistProgramViewHolder(env,view);
			return view;
		}
		@Override public void bindView(View view, Context context, Cursor cursor) {
			((MylistProgramViewHolder)view.getTag()).bindData(env,cursor);
		}
	}



	
	
	/**
	 * Opens the alarm form for this program with no existing alarm passed.
	 */
	private void btnEdit_click(SolvolorProgram.Item item ){
		env.act.page_push(V6FragmentAlarmForm.create(item,null),3);
	}
	
	/**
	 * Toggles the program's alarm. An existing alarm is loaded or a new one is built from the
	 * program. A one-shot alarm may not be turned on for a time at or before now. A repeating
	 * alarm with no weekday is rejected in either direction. Either rejection offers the edit form
	 * instead of saving.
	 */
	private void btnAlarm_click(SolvolorProgram.Item program){
		long now = System.currentTimeMillis();

		boolean old_enabled = (program.alarm_id != -1L && program.alarm_enabled );
		boolean new_enabled = ! old_enabled;
		
		AlarmData alarm = null;
		if(program.alarm_id != -1L){
			alarm = AlarmData.loadItem( env.act.getContentResolver() ,program.alarm_id );
		}
		if(alarm == null){
			alarm = V6FragmentAlarmForm.createFromProgram(env,program,null);
		}

		if(alarm.repeat == 0){
			long when = alarm.getAlarmTime();
			if( new_enabled ){
				if(when <= now){
					showBadTimeDialog(program,"通知する日時が過去のため、未来の日時に変更してください");
					return;
				}
			}
		}else{
			if( (alarm.week & 0x7f) == 0 ){
				showBadTimeDialog(program,"通知する日時または曜日を変更してください");
				return;
			}
		}
		
		// The alarm is saved first because save returns its id, which is then written to the
		// program clip so the next bind and toggle find the same alarm.
		alarm.enabled = new_enabled;
		
		program.alarm_enabled =  new_enabled;
		program.alarm_id = alarm.save(env.act);
		ProgramClip.save(env.act,program);
		
		log.d("mylist alarm toggled. program=%s,alarm=%s,enabled=%s",program.db_id ,alarm.id,new_enabled);
	}
	
	/**
	 * Shows msg with a cancel button and an edit button that opens the alarm form for the program.
	 */
	private void showBadTimeDialog(final SolvolorProgram.Item program , String msg){
		env.show_dialog(new AlertDialog.Builder(env.act)
			.setMessage(msg)
			.setNegativeButton(R.string.cancel,null)
			.setPositiveButton(R.string.edit,new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					btnEdit_click(program);
				}
			})
		.create());
	}
	/**
	 * The trimmed title is the search key; a title that is empty after trimming shows a toast
	 * instead of searching.
	 */
	private void btnPlay_click( SolvolorProgram.Item item ) {

		String q = item.title.trim();

		if(TextUtils.isEmpty(q)){
			env.show_toast(true,"タイトルが設定されていません");
		}else{

			// The search result screen takes the query as a map and the search's origin as its type.
			java.util.HashMap<String, String> query_params = new java.util.HashMap<>();
			query_params.put("key", q);
			query_params.put("station_id", item.station_id);

			env.act.page_push(
				V6FragmentSearchResult.newInstance(query_params, V6FragmentLookUpResult.SearchType.MY_LIST)
				,3
			);
		}
	}
	
	///////////////////////////////////////////////////////
	// 曲リストの管理
	
	final V6DlgPurchase.Callback purchase_dialog_callback = new V6DlgPurchase.Callback(){
		// Opens the link the purchase dialog returns in a browser.
		@Override
		public void onClick( String url){
			env.act.open_browser(url);
		}
	};
	
	
	static class MylistSongViewHolder {
		/**
		 * Column index helper passed to OnAirClip.load on every bind of this row.
		 */
		OnAirClip.ColIdx colidx = new OnAirClip.ColIdx();
		ImageView ivImage;
		TextView tvArtist;
		TextView tvTitle;
		TextView tvTime;
		TextView tvProgram;
		View btnPurchase;
		TextView tvPurchase;
		View btnDelete;
		
		/**
		 * Stores itself as the view tag for MylistSongAdapter.bindView.
		 */
		public MylistSongViewHolder(View view){
			view.setTag(this);
			ivImage= view.findViewById(R.id.ivImage);
			tvArtist = view.findViewById(R.id.tvArtist);
			tvTitle= view.findViewById(R.id.tvTitle);
			tvTime= view.findViewById(R.id.tvTime);
			tvProgram= view.findViewById(R.id.tvProgram);
			btnPurchase = view.findViewById(R.id.btnPurchase);
			tvPurchase= view.findViewById(R.id.tvPurchase);
			btnDelete = view.findViewById(R.id.btnDelete);
		}

		/**
		 * Fills one song row; the program line reads "station name - program title", or just the
		 * program title when the station id is not found.
		 */
		public void bindData(final SolvolorFragmentEnv env, Cursor cursor){
			final SolvolorFeed item = OnAirClip.load(colidx,cursor);
			if(item != null){
				final V6FragmentMylist fragment = (V6FragmentMylist)env.fragment;
				ActCustomSchema.image_downloader.bindImageView(ivImage,item.img,fragment.onair_image_fallback );
				tvArtist.setText(item.artist);
				tvTitle.setText(item.title);
				tvTime.setText(SolvolorTime.formatSongTimeClip(item.stamp));
				{
					SolvolorStation station =  env.getSolvolor().findStationFromID(item.station_id);
					tvProgram.setText( (station!=null? station.name+" - " : "") + item.program_title );
				}
				

				btnDelete.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						fragment.deleteMylistSong(item);
					}
				});

				// Purchase is active when either link is non-empty; otherwise the listener is
				// cleared so a recycled row cannot open the previous song's links.
				if ( !TextUtils.isEmpty(item.amazon) || !TextUtils.isEmpty(item.recochoku)) {
					btnPurchase.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							fragment.env.act.show_dialog(V6DlgPurchase.create(fragment.env, true, item, fragment.purchase_dialog_callback));
						}
					});
					tvPurchase.setTextColor(0xff00a7e9);
					tvPurchase.setCompoundDrawablesWithIntrinsicBounds(R.drawable.onair_purchase_blue, 0, 0, 0);
				}else{
					btnPurchase.setOnClickListener(null);
					tvPurchase.setTextColor(0xff838383);
					tvPurchase.setCompoundDrawablesWithIntrinsicBounds(R.drawable.onair_purchase_grey, 0, 0, 0);
				}
			}
		}

	}
	
	/**
	 * Mirrors MylistProgramAdapter for song rows, with the holder attached in newView and rebound
	 * in bindView.
	 */
	class MylistSongAdapter extends CursorAdapter{
		public MylistSongAdapter(Context context,Cursor c,boolean autoRequery){
			super(context,c,autoRequery);
		}
		@Override public View newView(Context context, Cursor cursor, ViewGroup parent){
			View view = env.getLayoutInflater().inflate( R.layout.v6_lv_mylist_song,parent,false);
			new MylistSongViewHolder(view);
			return view;
		}
		@Override public void bindView(View view, Context context, Cursor cursor){
			((MylistSongViewHolder)view.getTag()).bindData(env,cursor);
		}
	}

	
	
	
	/**
	 * Deletes the song only after the user confirms, then shows a toast.
	 */
	private void deleteMylistSong(final SolvolorFeed item){
		env.show_dialog(new AlertDialog.Builder(env.act)
			.setMessage(item.title+"\n削除しますか？")
			.setNegativeButton(R.string.cancel,null)
			.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					OnAirClip.delete(env.act,item);
					env.show_toast(false,"マイリストから削除しました");
				}
			})
		.create());
	}

	///////////////////////////////////////////////////////
	// 番組・曲リストの切り替え

	DataSetObserver wrapperAdapter_observer = new DataSetObserver(){
		// An empty current list shows the message for the selected tab; otherwise the message
		// hides and its text goes back to the loading text that onInvalidated shows.
		@Override
		public void onChanged(){
			super.onChanged();
			if(wrapperAdapter.getCount() < 1){
				tvError.setVisibility(View.VISIBLE);
				tvError.setText(showing_tab == 0 ? "マイリストに番組が登録されていません" :"マイリストに曲が登録されていません");
			}else{
				tvError.setVisibility(View.GONE);
				tvError.setText("読み込み中です…");
			}
		}

		// An invalidated list shows the loading text until the next change.
		@Override public void onInvalidated(){
			super.onInvalidated();
			tvError.setVisibility(View.VISIBLE);
			tvError.setText("読み込み中です…");
		}

	};

	/**
	 * Lets one ListView, with its footer, switch between the two lists; its own observer relays
	 * change and invalidation from the inner adapter to the ListView and so to
	 * wrapperAdapter_observer.
	 */
	class WrapperAdapter extends BaseAdapter{

		final DataSetObserver data_set_observer = new DataSetObserver(){
			@Override public void onChanged(){ notifyDataSetChanged();  }
			@Override public void onInvalidated(){ notifyDataSetInvalidated(); }
		};

		Adapter adapter;
		/**
		 * Setting the same adapter again does nothing; otherwise the relay observer moves to the
		 * new adapter, and null detaches it.
		 */
		void setInnerAdapter(Adapter new_adapter){
			if(adapter == new_adapter) return;
			if(adapter != null) adapter.unregisterDataSetObserver(data_set_observer);
			adapter = new_adapter;
			if(adapter != null) adapter.registerDataSetObserver(data_set_observer);
			notifyDataSetChanged();
		}

		@Override public int getItemViewType(int position) {
			return adapter != null ? (position < 0 || position >= adapter.getCount()
				? adapter.getViewTypeCount()
				: adapter.getItemViewType(position) ) :  1;
		}
		/**
		 * With no inner adapter, one view type is reported.
		 */
		@Override public int getViewTypeCount() {
			return adapter != null ? adapter.getViewTypeCount() :  1;
		}

		/**
		 * No inner adapter counts as zero rows, which makes the observer show the empty message.
		 */
		@Override public int getCount() {
			return adapter == null ? 0 : adapter.getCount();
		}
		/**
		 * Positions outside the inner adapter's range yield null, and getItemId yields 0.
		 */
		@Override public Object getItem(int position) {
			return adapter != null && position >= 0 && position < adapter.getCount() ? adapter.getItem(position) : null;
		}
		@Override public long getItemId(int position) {
			return adapter != null && position >= 0 && position < adapter.getCount() ? adapter.getItemId(position) : 0L;
		}
		/**
		 * Rows are delegated to the inner adapter, which reuses convertView only through the
		 * ListView's recycler.
		 */
		@Override public View getView(int position, View convertView, ViewGroup parent) {
			return adapter != null && position >= 0 && position < adapter.getCount() ? adapter.getView(position,convertView,parent) : null;
		}
	}
}
