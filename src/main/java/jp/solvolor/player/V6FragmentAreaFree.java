/*
 * Shows live stations region by region in a looping ViewPager that has one page per region.
 * onViewCreated picks the start page in this order: saved state, the index kept from the last
 * view, then the fragment arguments, the last region stored in preferences, and finally a random
 * region. Per-page scroll arrays use Integer.MAX_VALUE to mean "not saved". Pages read and write
 * these arrays, the program info and the region list through the V6PageAreaFree.Callback methods.
 * Program tracker updates and image downloads are forwarded to the live page holders, and onPause
 * stores the shown region id in preferences.
 */
package jp.solvolor.player;

import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.LiveTopPagerStrip;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import jp.galdenia.view.ViewGroupTraverser;
import jp.solvolor.LibBase.SolvolorRegion;
import jp.solvolor.LibClient.ImageDownloader;
import jp.solvolor.player.loader.CurrentProgramInfo;
import jp.solvolor.player.loader.LiveProgramTracker;
import jp.solvolor.player.pager.station.StationSelectPagerAdapter;

public class V6FragmentAreaFree extends SolvolorFragmentBase implements V6PageAreaFree.Callback{

	static final String ARG_REGION_ID = "region_id";
	static final String ARG_STATION_ID = "station_id";
	static final String STATE_PAGE_IDX = "page_idx";
	static final String STATE_SCROLL_Y = "scroll_y";
	static final String STATE_SCROLL_POS = "scroll_POS";

	// views
	V6HeaderPlayer header_player;
	ViewPager pager;
	LiveTopPagerStrip pager_strip;
	
	//
	SolvolorRegion.List region_list;
	LiveTopPagerAdapter pager_adapter;
	CurrentProgramInfo program_info;
	
	/**
	 * Indexed by region index and sized to the page count in onViewCreated; Integer.MAX_VALUE in
	 * either array marks a page with no saved position.
	 */
	int[] scroll_y;
	int[] scroll_pos;
	/**
	 * Page index kept across view destruction and restored from state; -1 means none is known.
	 */
	int page_idx_tmp=-1;
	/**
	 * Integer.MAX_VALUE means no station is preselected; otherwise these hold the region index and
	 * station index to select first.
	 */
	int initial_selection_page = Integer.MAX_VALUE;
	int initial_selection_station = Integer.MAX_VALUE;
	
	public static V6FragmentAreaFree create( String region_id ,String station_id){
		// フラグメントの引数セット
		Bundle b = new Bundle();
		b.putString(ARG_REGION_ID,region_id);
		b.putString(ARG_STATION_ID, station_id);
		
		// コンストラクタを呼び出す
		V6FragmentAreaFree f = new V6FragmentAreaFree();
		f.setArguments( b );
		return f;
	}

	@Override public void onResume(){
		super.onResume();
		trackState("areafree");

		// views
		header_player.onResume();
		
		// 各種変更イベントリスナの登録
		ActCustomSchema.image_downloader.addCallback(image_downloader_callback);
	}

	@Override public void onPause(){
		super.onPause();

		// views
		header_player.onPause();

		// 各種変更イベントリスナの登録解除と保存処理
		ActCustomSchema.image_downloader.removeCallback(image_downloader_callback);
		// A failure while saving is only printed, so onPause always completes.
		try{
			SolvolorRegion region = getShowingPage();
			if( region != null ){
				// commit writes synchronously, so the region id is stored before the pause
				// returns.
				env.getSolvolor().pref().edit().putString( "areafree_last_region_id", region.id ).commit();
			}
		}catch(Throwable ex){
			ex.printStackTrace();
		}
	}

	@Override public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// ユーザ操作から隔離されたデータの保存
		if( pager_adapter != null ) pager_adapter.saveScrollPosAll();
		if( scroll_y != null ) outState.putIntArray( STATE_SCROLL_Y, scroll_y );
		if( scroll_pos != null ) outState.putIntArray( STATE_SCROLL_POS, scroll_pos );
		int idx = getShowingPageIndex();
		// After onDestroyView the pager can no longer answer, so the index saved in page_idx_tmp
		// is used instead.
		if( idx == -1 ) idx = page_idx_tmp;
		
		outState.putInt(STATE_PAGE_IDX, idx);
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if( savedInstanceState != null ){
			scroll_y = savedInstanceState.getIntArray( STATE_SCROLL_Y );
			scroll_pos = savedInstanceState.getIntArray( STATE_SCROLL_POS );
			// A missing key keeps -1, which later triggers the default page choice.
			page_idx_tmp = savedInstanceState.getInt( STATE_PAGE_IDX ,page_idx_tmp);
		}
	}

	@Override public View onCreateView(
		LayoutInflater inflater,
		ViewGroup container,
		Bundle savedInstanceState
	){
		return inflater.inflate(R.layout.v6_frag_areafree, container, false);
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		header_player = new V6HeaderPlayer(
				env
				, view
				, true
				, true, 2
				, new V6HeaderPlayer.Callback()
		);



		region_list = env.getRegionList();
		pager = view.findViewById(R.id.areafree_pager);
		pager_strip = view.findViewById(R.id.areafree_pager_strip);

		pager_adapter = new LiveTopPagerAdapter(env);

		for(
			SolvolorRegion region : region_list
		){
			pager_adapter.addPage(
				region.name
				,R.layout.v6_page_areafree
				,V6PageAreaFree.PageProgramList.class
			);
		}
		// getCountReal counts the pages added above, one per region, not the looped adapter
		// positions.
		final int page_count = pager_adapter.getCountReal();
		
		// Arrays restored from state are kept only when their length still matches the region
		// count; otherwise every saved position is dropped.
		if( scroll_y == null || scroll_y.length != page_count ){
			scroll_y = new int[ page_count ];
			scroll_pos = new int[ page_count ];
			for(int i =0; i<scroll_y.length; ++i ){
				scroll_y[i] = Integer.MAX_VALUE;
				scroll_pos[i] = Integer.MAX_VALUE;
			}
		}
		
		int page_idx = page_idx_tmp;
		if( savedInstanceState != null ){
			// A restored page index takes priority, and any station preselection is cleared.
			page_idx = savedInstanceState.getInt(STATE_PAGE_IDX);
			initial_selection_page = Integer.MAX_VALUE;
			initial_selection_station = Integer.MAX_VALUE;
			
		}else if( page_idx == -1 ){
			// The random page is only a fallback; a matching stored region id replaces it.
			page_idx = env.getRandom().nextInt( region_list.size() );
			
			// 前回ページを開く
			String last_region_id = env.getSolvolor().pref().getString( "areafree_last_region_id" ,null);
			for(int i=0,ie=region_list.size();i<ie;++i){
				SolvolorRegion r = region_list.get(i);
				if( r.id.equals(last_region_id) ){
					page_idx = i;
					break;
				}
			}
			
			initial_selection_page = Integer.MAX_VALUE;
			initial_selection_station = Integer.MAX_VALUE;
			
			// フラグメント引数で指示された局を開く
			String arg_station_id = getArguments().getString(ARG_STATION_ID);
			String arg_region_id = getArguments().getString(ARG_REGION_ID);
			// A region argument that matches no region leaves the page chosen above.
			int arg_region_index = region_list.indexOf( region_list.findRegion( arg_region_id ) );
			if( arg_region_index != -1 ){
				// Without a station id the region argument only sets the page; with one, the
				// region is used only if that station is found in it.
				if( TextUtils.isEmpty(arg_station_id) ){
					page_idx = arg_region_index;
				}else{
					int arg_station_index = region_list.get(arg_region_index).station_list.findStationIndex( arg_station_id );
					if( arg_station_index != -1 ){
						page_idx = arg_region_index;
						initial_selection_page = arg_region_index;
						initial_selection_station = arg_station_index;
					}
				}
			}

			// Second try: the station is looked up in the page already chosen.
			if( initial_selection_station == Integer.MAX_VALUE && !TextUtils.isEmpty(arg_station_id)){
				int arg_station_index = region_list.get(page_idx).station_list.findStationIndex( arg_station_id );
				if( arg_station_index != -1 ){
					initial_selection_page = page_idx;
					initial_selection_station = arg_station_index;
				}
			}

			// Last try: regions are scanned in order, and the first one containing the station
			// sets both the page and the preselection.
			if( initial_selection_station == Integer.MAX_VALUE && !TextUtils.isEmpty(arg_station_id)){
				for(int i=0,ie=region_list.size();i<ie;++i){
					int arg_station_index = region_list.get(i).station_list.findStationIndex( arg_station_id );
					if( arg_station_index != -1 ){
						page_idx = i;
						initial_selection_page = i;
						initial_selection_station = arg_station_index;
						break;
					}
				}
			}
		}

		// The adapter must be set before setCurrentItem, so the position applies to this adapter's
		// range.
		pager.setAdapter(pager_adapter);

		// Starts deep in the loop so both directions can be swiped. The base is a multiple of
		// page_count, so the modulo in getShowingPageIndex returns page_idx. With 8 pages the
		// adapter has 8000 positions: 8000/2/8*8 = 4000, and +3 gives 4003, which is 3 mod 8.
		// page_count must be nonzero.
		pager.setCurrentItem( pager_adapter.getCount() / 2 / page_count * page_count + page_idx % page_count );

		// 各種更新および変更のイベントリスナの登録
		env.act.program_now_tracker.addCallback(program_callback);
	}
	
	@Override public void onViewStateRestored(Bundle savedInstanceState){
		super.onViewStateRestored(savedInstanceState);
		
		pager_strip.setDrawFullUnderline(true);
		pager_strip.setTabIndicatorColor( 0xff00a7e9 );
		pager_strip.setTextColor( 0xff00a7e9 );
		pager_strip.setIndicatorImage( ContextCompat.getDrawable(env.act,R.drawable.areafree_pager_strip_indicator),false );

		pager_strip.setBackgroundColor(0xffe2f4f9);
	}

	@Override public void onDestroyView(){
		header_player.onDestroyView(getView());
		// This removes the program callback added at the end of onViewCreated, so tracker updates
		// stop reaching destroyed pages.
		env.act.program_now_tracker.removeCallback(program_callback);
		int idx = getShowingPageIndex();
		// Keeps the page for the next onViewCreated and for an onSaveInstanceState that runs after
		// the view is gone.
		if( idx!= -1 ) page_idx_tmp = idx;
		super.onDestroyView();
	}

	@Override public void onDestroy(){
		super.onDestroy();

		// Setting the adapter to null and detaching the pager releases the page holders when the
		// fragment itself is destroyed.
		if( pager != null ){
			pager.setAdapter(null);
			removeViewFromParent(pager);
		}
	}

	
	int getShowingPageIndex(){
		if( pager != null && region_list != null && !region_list.isEmpty() ){
			// Maps a looped position back to a region index; for example, with 8 regions position
			// 4005 gives 5.
			return pager.getCurrentItem() % region_list.size();
		}
		return - 1;
	}

	SolvolorRegion getShowingPage(){
		if( pager != null && region_list != null && !region_list.isEmpty() ){
			return region_list.get(pager.getCurrentItem() % region_list.size());
		}
		return null;
	}

	////////////////////////////////////////////////////////////////////////////////
	// event handling
	
	final LiveProgramTracker.Callback2 program_callback = new LiveProgramTracker.Callback2(){
		@Override
		public void showCurrentProgram( CurrentProgramInfo info ,int data_state){
			// Program info is kept only while a view exists; pages read it through
			// AreaFreePage_getProgramInfo when they refresh.
			if( has_view ){
				program_info = info;
				pager_adapter.updateCurrentProgramAll();
			}
		}
	};
	
	final ImageDownloader.Callback image_downloader_callback = new ImageDownloader.Callback(){
		@Override public void onUpdate(){
			// Walks every view under the pager and refreshes the program images, which are matched
			// by ivProgram id and type.
			if( !isResumed() ) return;
			ViewGroupTraverser.traverse(pager,new ViewGroupTraverser.Callback(){
				@Override public void onView( View v ){
					if( R.id.ivProgram == v.getId() && v instanceof ImageView ){
						ActCustomSchema.image_downloader.updateImageView( (ImageView) v );
					}
				}
			});
		}
	};
	
	////////////////////////////////////////////////////////////////////////////////
	// pager adapter
	
	static class LiveTopPagerAdapter extends StationSelectPagerAdapter{

		public LiveTopPagerAdapter( SolvolorFragmentEnv env ){
			super( env );
		}

		/**
		 * Only holders held in mHolderList, that is pages the adapter currently has, are
		 * refreshed; holders of other types are skipped.
		 */
		public void updateCurrentProgramAll(){
			for( int i = 0, ie = mHolderList.size(); i < ie; ++i ){
				PageViewHolder vh = mHolderList.valueAt(i);
				if( vh instanceof V6PageAreaFree.PageProgramList ){
					((V6PageAreaFree.PageProgramList) vh).updateCurrentProgram();
				}
			}
		}

		/**
		 * Each live program-list page records its position, which is why onSaveInstanceState calls
		 * this before writing the arrays.
		 */
		public void saveScrollPosAll(){
			for( int i = 0, ie = mHolderList.size(); i < ie; ++i ){
				PageViewHolder vh = mHolderList.valueAt(i);
				if( vh instanceof V6PageAreaFree.PageProgramList ){
					((V6PageAreaFree.PageProgramList) vh).saveScrollPos();
				}
			}
		}
	}

	@Override
	public boolean AreaFreePage_is_blue() {
		return true;
	}

	@Override
	public CurrentProgramInfo AreaFreePage_getProgramInfo() {
		return program_info;
	}

	@Override
	public boolean AreaFreePage_isLocal() {
		return false;
	}

	@Override
	public SolvolorRegion.List AreaFreePage_getRegionList() {
		return region_list;
	}
	
	@Override
	public void AreaFreePage_saveScrollPos( int page_idx ,int pos, int y) {
		// page_idx must be below the region count, which matches the array length set in
		// onViewCreated.
		scroll_pos[ page_idx ] = pos;
		scroll_y[ page_idx ] = y;

	}

	@Override
	public V6PageAreaFree.ScrollPos AreaFreePage_loadScrollPos(int page_idx) {
		V6PageAreaFree.ScrollPos sp = new V6PageAreaFree.ScrollPos();
		sp.pos = scroll_pos[ page_idx ];
		sp.y = scroll_y[ page_idx ];
		// If either value is unsaved, the position becomes a random station, or the preselected
		// station when this is its page, and y becomes 0. For example, a region with 10 stations
		// gets 0..9, but with station 4 preselected on this page it gets 4. nextInt needs a
		// positive bound, so the region's station list must not be empty.
		if( sp.pos == Integer.MAX_VALUE || sp.y == Integer.MAX_VALUE ){
			int n = env.getRandom().nextInt(
				region_list.get(page_idx).station_list.size()
			);
			if( initial_selection_station != Integer.MAX_VALUE && initial_selection_page == page_idx ){
				n = initial_selection_station;
			}
			sp.pos = n;
			sp.y = 0;
		}

		return sp;
	}
	
}
