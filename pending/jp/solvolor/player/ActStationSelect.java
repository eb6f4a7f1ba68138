/*
 * Shows the station picker screen: a list that lays stations out two per row, plus a banner strip
 * that rotates ads fetched in the background. The station list fills when the solvolor listener
 * reports event 1; init_list then builds StationItemUI entries that MyAdapter pairs into rows. A
 * touch listener records which half of a row was touched, and the item click uses that to pick the
 * station and open ActNowOnAir. BannerLoader runs between onStart and onStop, polls the banner
 * XML, and hands each parsed list to the UI thread. There, banner_changer shows one banner per
 * rotate_interval, cycling through banner_list.
 */
package jp.solvolor.Player;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.solvolor.LibUtil.HelperEnvUI;
import jp.solvolor.LibBase.SolvolorEventListener;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.WorkerBase;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ActStationSelect extends SolvolorActivityBase{
	static final boolean debug = false;

	MyAdapter adapter;
	ListView listview;
	ImageButton ibBanner;
	View.OnTouchListener old_touch_listener;


	/**
	 * Event code 1 reads the station ID list on the calling thread, then posts init_list to the UI
	 * handler; it is skipped if the activity is already finishing.
	 */
	SolvolorEventListener solvolor_listener = new SolvolorEventListener() {
		@Override public void onEvent(int code, int type_code) {
			switch (code) {
			case 1:
				final ArrayList<String> id_list = env.solvolor.getStationIDList();
				env.handler.post(new Runnable() {@Override public void run() {// fix me : 例外処理わすれないで
					if( isFinishing() ) return;
					init_list(id_list);
				}});
				break;
			}
		}
	};

	@Override public void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);

			initUI();
			initFocus();

			// The listener is registered after initUI so that adapter exists before any posted
			// init_list can run; onDestroy removes it.
			env.solvolor.addEventListener(solvolor_listener);

			initPage();

		}catch(Throwable ex){ ex.printStackTrace(); }
	}

	@Override protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try{
			initFocus();

			// Empties the rows so the screen starts blank for the new intent; init_list refills
			// only an empty station_list, so the next event 1 rebuilds it.
			adapter.notifyDataSetInvalidated();
			station_list.clear();
			adapter.notifyDataSetChanged();

			initPage();

		}catch(Throwable ex){ ex.printStackTrace(); }
	}

	@Override protected void onDestroy() {
		env.solvolor.removeEventListener(solvolor_listener);
		super.onDestroy();
	}

	@Override protected void onStart() {
		super.onStart();

		// Runs the changer once so the banner shows whatever list is already held; BannerLoader
		// then posts a fresh list when it loads.
		banner_changer.run();
		banner_loader = new BannerLoader();
		banner_loader.start();
	}

	@Override protected void onStop() {
		super.onStop();

		// Stops the loader thread before removing the changer, so a changer posted by the loader
		// is also cleared.
		banner_loader.joinLoop(log, "banner_loader");
		env.handler.removeCallbacks(banner_changer);
	}

	@Override protected void onResume() {
		super.onResume();

	}

	@Override protected void onPause() {
		super.onPause();
	}

	//////////////////////////////////////////////////////////////////

	final View.OnTouchListener touch_listener = new View.OnTouchListener(){
		@Override public boolean onTouch(View v, MotionEvent event) {
			float x = event.getX();
			int w = v.getWidth();
			ViewHolder holder = (ViewHolder)v.getTag();
			// Stores the touched half in the row's holder and returns false so the list still
			// delivers the item click, which reads bRight.
			holder.bRight = (x >= w/2);
			return false;
		}
	};

	/**
	 * Set only in init_list when the currently selected station is in the list; while false, Back
	 * opens the exit dialog instead of leaving.
	 */
	boolean station_is_selected = false;

	void initUI(){
		requestWindowFeature ( Window.FEATURE_NO_TITLE );
		setContentView(R.layout.act_station_list);
		setHeader2(R.drawable.back_back_state,"選局");

		env.addKeyListener(new HelperEnvUI.SpecialKeyListener() {
			@Override public boolean handleKey(int key_code) {
				if( key_code == KeyEvent.KEYCODE_BACK && !station_is_selected ){
					env.exit_dialog();
					return true;
				}
				return false;
			}
		});
		
		ibBanner = (ImageButton) findViewById(R.id.ibBanner);
		listview = (ListView) findViewById(R.id.lvStationList);
		listview.setAdapter(adapter = new MyAdapter());

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int idx, long id) {
				ViewHolder holder = (ViewHolder)view.getTag();
				// Rows hold two stations, so row 3 touched on the right half gives index 3*2+1 =
				// 7; the bounds check rejects the empty right cell of an odd-length list.
				int station_index = (holder.position * 2 ) + ( holder.bRight ? 1 : 0);
				if( station_index >= 0 && station_index < station_list.size()){
					final String station_id = station_list.get(station_index ).station_id;

					Intent intent = env.makeNextIntent(ActNowOnAir.class);
					intent.setData(Uri.parse("solvolor://solvolor.jp/"+station_id));
					env.moveScreen(intent);
				}
			}
		});
		
		// The selector is a fully transparent color, so tapped rows show no highlight.
		int col = 0xffe0e0e0;
		listview.setDivider( new ColorDrawable(col) );
		listview.setDividerHeight(2);
		listview.setSelector( new ColorDrawable(0) );
	}

	void initFocus(){
	}


	void initPage(){
		log.d("initPage");
		// メッセージ指定があればダイアログ表示する
		Intent intent = getIntent();
		String msg = intent.getStringExtra("dialog_message");
		if(msg != null){
			env.show_dialog(null,msg,R.string.ok);
			// Removing the extra keeps the dialog from showing again when initPage runs for the
			// same intent.
			intent.removeExtra("dialog_message");
		}

	}

	/**
	 * Cached in each row view's tag; position is reset on every getView so recycled views map to
	 * the right pair of stations.
	 */
	static class ViewHolder{
		int position;
		ImageView ivIcon1;
		ImageView ivIcon2;
		ImageView ivHeadSet1;
		ImageView ivHeadSet2;
		boolean bRight;
	}

	static class StationItemUI {
		public String station_id;
		public Drawable logo;
		public Drawable headset;
	}

	ArrayList<StationItemUI> station_list = new ArrayList<StationItemUI>();

	class MyAdapter extends BaseAdapter{
		@Override public Object getItem(int position) {
			return null;
		}
		@Override public long getItemId(int position) {
			return 0;
		}
		@Override public int getCount() {
			// Rounds up to whole rows: 5 stations give (5+1)>>1 = 3 rows, the last with only a
			// left station.
			return (station_list.size()+1) >> 1;
		}
		@Override public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if(view==null){
				view = env.inflater.inflate(R.layout.lv_station_select,null);

				holder=new ViewHolder();

				view.setTag(holder);
				holder.ivIcon1 = (ImageView)view.findViewById(R.id.ivStationLogo1);
				holder.ivIcon2 = (ImageView)view.findViewById(R.id.ivStationLogo2);
				holder.ivHeadSet1 = (ImageView)view.findViewById(R.id.ivHeadSet1Left);
				holder.ivHeadSet2 = (ImageView)view.findViewById(R.id.ivHeadSet2Right);
				holder.ivIcon1.setTag(Integer.valueOf(0));
				holder.ivIcon2.setTag(Integer.valueOf(1));

				view.setOnTouchListener(touch_listener);
			}else{
				holder = (ViewHolder)view.getTag();
			}
			holder.position = position;

			setListContent(position*2,holder.ivIcon1,holder.ivHeadSet1);
			setListContent(position*2+1,holder.ivIcon2,holder.ivHeadSet2);

			return view;
		}
	}

	/**
	 * Indexes past the end of station_list, such as the right cell of the last row when the count
	 * is odd, get a grey placeholder logo and a hidden headset.
	 */
	final void setListContent(int idx,ImageView icon,ImageView headset){
		if( idx >= station_list.size() ){
			icon.setImageDrawable( getResources().getDrawable(R.drawable.solvolor_logo_grey).mutate()  ); // fix me : 溜まったら削除しる
			headset.setVisibility(View.INVISIBLE);
		}else{
			StationItemUI items = station_list.get(idx);
			icon.setImageDrawable( items.logo );
			// The headset icon is shown from the live playing state at bind time, not from the
			// headset drawable stored in the item.
			headset.setVisibility( env.solvolor.isPlayingStation( items.station_id ) ? View.VISIBLE : View.INVISIBLE );
		}
	}

	// 複数回呼ばれる場合があることに注意
	void init_list(ArrayList<String> id_list){
		// Builds the list only when it is empty, so repeat calls for the same screen add no
		// duplicates but still refresh the rows below.
		if(station_list==null || station_list.size() ==0){
			if( id_list != null && id_list.size() > 0){
				// 局リスト読み込み
				adapter.notifyDataSetInvalidated();
				try{
					HashMap<String,Bitmap> logo_map = env.loadStationLogoMap(2);
					String selected_id = env.solvolor.getStationID();
					for(final String station_id : id_list){
						// Each station has its own try, so one failing entry is skipped and the
						// rest still load.
						try{
							StationItemUI item = new StationItemUI();
							item.station_id = station_id;
							Bitmap b = logo_map.get(station_id);
							item.logo = new BitmapDrawable(getResources(), b);
							if( station_id.equals( selected_id ) ){
								station_is_selected = true;
								item.headset = new BitmapDrawable(getResources(),BitmapFactory.decodeResource(getResources(),R.drawable.headset));
							}
							station_list.add(item);
						}catch(Throwable ex){
							ex.printStackTrace();
						}
					}
				}catch(Throwable ex){
					ex.printStackTrace();
				}
				adapter.notifyDataSetChanged();
			}
		}
		adapter.notifyDataSetChanged();
	}

	/////////////////////////////////////////////////////////////
	// banner rotation
	
	Random random = new Random();
	
	/**
	 * Milliseconds per banner; the meta element of the banner XML can replace it.
	 */
	int rotate_interval = 60000;

	static class BannerItem{
		String desc = "";
		String evid;
		String href;
		String img;

		Bitmap bitmap;
		int show_index;
	}

	class BannerLoader extends WorkerBase {
		AtomicBoolean bCancelled = new AtomicBoolean(false);
		/**
		 * The client shares bCancelled with the loader, so cancelling the loader also reaches
		 * requests in progress.
		 */
		HTTPClient client = new HTTPClient(30000,10,"banner", bCancelled);

		/**
		 * Sets the flag that every loop in run and the posted UI runnable check, aborts the HTTP
		 * client, and calls notifyEx.
		 */
		@Override public void cancel(){
			bCancelled.set(true);
			client.cancel();
			notifyEx();
		}

		@Override public void run(){
			try{
				log.d("banner_loader: start");

				HashMap<String,Bitmap> image_map = new HashMap<String,Bitmap>();

				File cache_dir = env.context.getFileStreamPath("station_select_cache");

				String areaid = null;
			
				// Polls for an area ID every 333 ms, since the banner URL depends on it; the loop
				// ends on cancel.
				while(!bCancelled.get()){
					log.d("banner_loader: get url id..");
					areaid = env.solvolor.getAreaID();
					if(areaid != null) break;
					log.d("banner loader: get areaid failed.");
					waitEx(333);
				}
				
				String url = SolvolorMeta1.getStationSelectURL(areaid);

				String[] url_list = new String[]{url};
				
				
				while(!bCancelled.get()){
					log.d("banner_loader: loading %s",url);
					
					final Element root = client.getXML(cache_dir,url_list);
					
					final ArrayList<BannerItem> banner_list_tmp = new ArrayList<BannerItem>();
					
					if(root == null){
						log.d("banner loader: xml load failed. error=%s",client.last_error);
					}else{
						NodeList list = root.getChildNodes();
						int ie = list.getLength();
						for(int i=0;i<ie;++i){
							Node node = list.item(i);
							String name = node.getNodeName();
							if( name.equals("meta") ){
								try{
									// rotate_sec is in seconds and is clamped to at least 5 s, so
									// rotate_sec="3" gives 3000, raised to 5000; a missing or
									// non-numeric attribute keeps the previous value.
									rotate_interval = Integer.parseInt(node.getAttributes().getNamedItem("rotate_sec").getNodeValue() )*1000;
									if(rotate_interval < 5000) rotate_interval = 5000;
									log.d("rotate_interval=%s",rotate_interval);
								}catch(Throwable e){
									e.printStackTrace();
								}
							}else if( name.equals("items") ){
								NodeList item_list = node.getChildNodes();
								int je = item_list.getLength();
								for(int j=0;j<je;++j){
									Node src = item_list.item(j);
									if( src.getNodeName().equals("item") ){
										NamedNodeMap attr = src.getAttributes();
										BannerItem bi = new BannerItem();
										
										int ke = attr.getLength();
										for(int k=0;k<ke;++k){
											Node a = attr.item(k);
											String ak = a.getNodeName();
											String av = a.getNodeValue();
											if( "desc".equals(ak) ){
												bi.desc = av;
											}else if( "evid".equals(ak) ){
												bi.evid = av;
											}else if( "href".equals(ak) ){
												bi.href = av;
											}else if( "img".equals(ak) ){
												bi.img = av;
											}
										}
										// An item needs evid, href and img to be shown; desc is
										// optional and defaults to an empty string.
										if(bi.evid == null || bi.href == null || bi.img == null ){
											log.d("incorrect banner item: desc=%s evid=%s href=%s img=%s",bi.desc,bi.evid,bi.href,bi.img);
										}else{
											// image_map lives for this run of the loader, so each
											// image URL is downloaded and decoded at most once
											// across reloads.
											bi.bitmap = image_map.get(bi.img);
											if( bi.bitmap == null ){
												log.d("load image %s",bi.img);
												File f = client.getFile(cache_dir,new String[]{bi.img},null);
												if( f == null ){
													log.d("load image failed. %s %s",client.last_error,bi.img);
												}else{
													bi.bitmap = BitmapFactory.decodeFile(f.getPath());
													if(bi.bitmap != null) image_map.put(bi.img, bi.bitmap);
												}
											}
											// Items whose image could not be fetched or decoded
											// are dropped, so every listed banner has a bitmap.
											if(bi.bitmap != null) banner_list_tmp.add(bi);
										}
									}
								}
							}
						}
					}
					
					// The wait below lets each banner show once before reloading: 3 banners at
					// 60000 ms wait 180000 ms.
					final int count = banner_list_tmp.size();

					env.handler.post(new Runnable(){ @Override public void run(){
						// A post queued just before onStop must not restart the changer after it
						// was removed.
						if(bCancelled.get()) return;
						banner_list_update(banner_list_tmp);
						banner_changer.run();
					}});
					
					// with no banners, still wait for one rotation interval
					waitEx(rotate_interval*(count > 0 ? count : 1 ) );
				}
			}catch(Throwable ex){
				ex.printStackTrace();
			}
		}


	}

	BannerLoader banner_loader;
	LinkedList<BannerItem> banner_list = new LinkedList<BannerItem>();

	/**
	 * Replaces banner_list with new_list rotated by a random offset, keeping its order: size 3
	 * with offset 2 gives items 2, 0, 1.
	 */
	void banner_list_update(ArrayList<BannerItem> new_list){
		banner_list.clear();
		
		int offset = 0;
		
		int size = new_list.size();
		// With two or more banners it draws offsets until the first banner differs from last_evid.
		if( size >= 2 ){
			// on reload, do not start with the banner that was shown last
			do{
				offset = random.nextInt(size);
			}while( new_list.get(offset).evid.equals( last_evid ));
		}
		
		for(int i=0;i<size;++i){
			BannerItem src =new_list.get((i+offset) %size );
			banner_list.add(src);
		}
	}

	/**
	 * last_evid is the evid of the banner shown last; next_show is the uptime in milliseconds
	 * before which no new banner may appear.
	 */
	String last_evid = null;
	long next_show = 0;
	Runnable banner_changer = new Runnable(){ @Override public void run(){
        // Removing pending callbacks first keeps a single schedule when run is called from onStart
        // or a loader post.
        env.handler.removeCallbacks( banner_changer );
        
        final long now = SystemClock.uptimeMillis();
        
        long delta = next_show - now;
        // If the current banner's time is not up, the rotation is rescheduled for the remaining
        // time, so a reload does not cut a banner short.
        if( delta > 0 ){
        	log.d("banner : next show : after %d ms",delta);
        	env.handler.postDelayed( banner_changer, delta );
        	return;
        }
        
        if( banner_list == null || banner_list.size() < 1 ){
        	log.d("banner : banner list is empty or not loaded.");
        	// With no banners the strip is cleared and made non-clickable, and no rotation is
        	// scheduled until a new list is posted.
        	ibBanner.setImageDrawable( new ColorDrawable(0) );
			ibBanner.setOnClickListener( null );
			return;
        }
        
        // Moving the first banner to the end cycles through the list in order.
        final BannerItem bi = banner_list.removeFirst();
        banner_list.addLast(bi);
        last_evid = bi.evid;

		ibBanner.setImageBitmap( bi.bitmap );
		
		// Beacon type 0 is sent each time a banner is shown, and type 1 on a click, just before
		// its href is opened in the browser.
		env.solvolor.setBeacon(0,"select", bi.evid);

		ibBanner.setOnClickListener(	new View.OnClickListener() {
											@Override public void onClick(View v) {
												env.solvolor.setBeacon(1,"select", bi.evid);
												SolvolorUIConfig.open_browser(env,bi.href);
											}
										});

		next_show = now + rotate_interval;
		env.handler.postDelayed( banner_changer, rotate_interval );
		log.d("banner: list=%s,evid=%s,rotate interval = %d",banner_list.size(),last_evid,rotate_interval );
	}};
}
