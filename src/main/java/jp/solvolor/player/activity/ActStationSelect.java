/*
 * Shows the radio station list as one page per region in a looping pager, with a header and two
 * rotating banner slots. open() starts it either for a result (child mode) or as a normal screen
 * move. onCreate builds the views, initPage reads the launch or saved parameters, and init_list
 * loads regions and logos in the background before onLoadComplete fills the pager. A chosen
 * station goes through openStationSub, possibly a login form, then openStation2, which returns or
 * stores the play URI and finishes. Banners run while event 1 is in effect: a BannerLoader thread
 * fetches banner XML and posts items to both BannerSlots, while banner_changer ticks on the UI
 * handler each second; event 2 stops both.
 */
package jp.solvolor.Player.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;

import com.uphyca.android.loopviewpager.FragmentStatePagerAdapter;
import com.uphyca.android.loopviewpager.LoopPagerTabStrip;
import com.uphyca.android.loopviewpager.LoopViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.solvolor.LibBase.LoginAPIResponse;
import jp.solvolor.LibBase.SolvolorArea;
import jp.solvolor.LibBase.SolvolorRegion;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.Player.CustomURLSpec;
import jp.solvolor.LibClient.SolvolorEventListener;
import jp.solvolor.LibClient.ui_helper.HelperEnvUISolvolor;
import jp.solvolor.LibClient.ui_helper.StationLogoLoader;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.HelperEnvUI;
import jp.solvolor.LibUtil.WorkerBase;
import jp.solvolor.Player.LoginForm;
import jp.solvolor.Player.LoginForm.LoginFormCallback;
import jp.solvolor.Player.R;
import jp.solvolor.Player.SolvolorActivityBase;
import jp.solvolor.Player.SolvolorUIConfig;
import jp.solvolor.player.common.SolvolorMeta1;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ActStationSelect extends SolvolorActivityBase {
	static final boolean debug = false;

	static final String EXTRA_DIALOG_MESSAGE = "dialog_message";
	static final String EXTRA_STATION_ID = "station_id";
	static final String EXTRA_CHILD_MODE = "child_mode";

	/**
	 * True when started through startActivityForResult; the chosen URI is then returned as the
	 * activity result instead of being stored as a startup parameter.
	 */
	boolean child_mode;

	// ログイン完了後に開くURI
	Uri uri_after_login;
	/**
	 * Station id used only to pick which pager page is shown first, via selectPlayingPage.
	 */
	String last_station_id;

	View closeButton, logo, programButton, tvAreaFree;
	LoopViewPager vpStationPages;

	/**
	 * Message and station id are put as extras only when non-null, so initPage sees null for them.
	 * req is used only in child mode.
	 */
	public static void open(HelperEnvUISolvolor env, String last_station_id,
			String message, boolean child_mode, int req) {
		Intent it = env.makeNextIntent(ActStationSelect.class);
		if (message != null) {
			it.putExtra(EXTRA_DIALOG_MESSAGE, message);
		}
		if (last_station_id != null) {
			it.putExtra(EXTRA_STATION_ID, last_station_id);
		}
		it.putExtra(EXTRA_CHILD_MODE, child_mode);
		if (child_mode) {
			env.act.startActivityForResult(it, req);
		} else {
			env.moveScreen(it);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			initUI();
			initPage(savedInstanceState);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(logo_map != null){
			for(Map.Entry<String,Bitmap> e : logo_map.entrySet()){
				Bitmap b = e.getValue();
				if(b != null){
					b.recycle();
				}
			}
			logo_map.clear();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try {
			pages_adapter.clear();
			banner_slot1.clear();
			banner_slot2.clear();
			initPage(null);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(EXTRA_CHILD_MODE, child_mode);
		outState.putString(EXTRA_STATION_ID, last_station_id);
	}

	/**
	 * A station counts as selected when the player's play status holds one; this drives the header
	 * layout and the back-key behaviour.
	 */
	boolean isStationSelected() {
		return env.solvolor.getPlayStatus().getStation() != null;
	}

	void initUI() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_station_list);

		closeButton = findViewById(R.id.header_station_select_close);
		logo = findViewById(R.id.header_station_select_logo);
		programButton = findViewById(R.id.header_station_select_program);
		tvAreaFree = findViewById(R.id.header_areafree);

		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The close button behaves exactly like the hardware back key, so it goes through
				// the key listener registered below.
				env.dispatchSpecialKey(KeyEvent.KEYCODE_BACK);
			}
		});

		programButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Position 0 is the local-area page that onLoadComplete always adds first, so the
				// random pick is made among local stations.
				if (pages_adapter.getCount() > 0) {
					StationPageFragment page = (StationPageFragment) pages_adapter
							.instantiateItem(vpStationPages, 0);
					page.selectRandom();
				}
			}
		});

		LoopPagerTabStrip pts = (LoopPagerTabStrip) findViewById(R.id.ptsStationPages);
		pts.setTabIndicatorColor(0xFF00A7E9);

		env.addKeyListener(new HelperEnvUI.SpecialKeyListener() {
			@Override
			public boolean handleKey(int keycode) {
				// With nothing playing there is no screen to go back to, so back opens the exit
				// dialog and consumes the key; otherwise the key is left to the default handling.
				if (keycode == KeyEvent.KEYCODE_BACK && !isStationSelected()) {
					env.exit_dialog();
					return true;
				}
				return false;
			}
		});

		// バナー初期化　ここから
		banner_slot1 = new BannerSlot("slot1", R.id.ibBanner1);
		banner_slot2 = new BannerSlot("slot2", R.id.ibBanner2);
		// バナー初期化　ここまで

		// ページャー ここから
		pages_adapter = new MyFragmentStatePagerAdapter(getSupportFragmentManager());
		vpStationPages = (LoopViewPager) findViewById(R.id.vpStationPages);
		vpStationPages.setAdapter(pages_adapter);
		// ページャー ここまで
		env.solvolor.addEventListener(new SolvolorEventListener() {
			@Override
			public void onEvent(int event_type) {
				// Event 1 shows the current banners at once and starts a fresh loader thread;
				// event 2 joins that loader and removes the pending banner tick.
				switch(event_type){
					case 1:
						banner_changer.run();
						banner_loader = new BannerLoader();
						banner_loader.start();
						break;
					case 2:
						banner_loader.joinLoop(log,"banner_loader");
						env.handler.removeCallbacks(banner_changer);
						break;
				}
				switch(event_type){
					// 駅を更新する可能性のある操作
					case 1:
					// Events 1, 201 and 202 all fall through to a header refresh, since each may
					// change whether a station is selected.
					case 201:
					case 202:
					updateHeaderState();
				}
			}
		});
	}


	void initPage(Bundle savedInstanceState) {
		log.d("initPage");
		// A null bundle means a fresh start (or onNewIntent), so values come from the intent;
		// otherwise the values written by onSaveInstanceState are restored under the same keys.
		if (savedInstanceState == null) {
			// 起動時のパラメータ読み取り
			Intent it = getIntent();
			child_mode = it.getBooleanExtra(EXTRA_CHILD_MODE, false);
			{
				String sv = it.getStringExtra(EXTRA_DIALOG_MESSAGE);
				if (sv != null) {
					env.show_dialog(null, sv, R.string.ok);
				}
			}
			{
				String sv = it.getStringExtra(EXTRA_STATION_ID);
				if (sv != null) {
					last_station_id = sv;
				}
			}
		} else {
			// データ再読み込み
			child_mode = savedInstanceState.getBoolean(EXTRA_CHILD_MODE);
			last_station_id = savedInstanceState.getString(EXTRA_STATION_ID);
		}
		// init_list is posted to the handler 10 ms later instead of being called directly, so it
		// runs after this call has returned.
		env.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				init_list();
			}
		}, 10);
	}

	private void updateHeaderState() {
		boolean mode = isStationSelected();
		closeButton.setVisibility(mode ? View.VISIBLE : View.GONE);
		logo.setVisibility(mode ? View.GONE : View.VISIBLE);
		tvAreaFree.setVisibility(env.solvolor.getLoginState().isAreaFree() ? View.VISIBLE : View.GONE);
		// INVISIBLE rather than GONE keeps the program button's space in the header while a
		// station is selected.
		programButton.setVisibility(mode ? View.INVISIBLE : View.VISIBLE);
	}
	// ラジオ局リストの表示 ここまで


	public SolvolorRegion getRegion(int page_idx) {
		return pages_adapter == null ? null : pages_adapter.getRegion(page_idx);
	}


	/**
	 * bOutOfArea is decided by the caller. An in-area station opens at once; an out-of-area one
	 * needs a login, and an already logged-in user only gets an informational dialog whose close
	 * button does nothing else.
	 */
	public void openStationSub(boolean bOutOfArea, String station_id,
							   String area_id) {
		Uri uri = Uri.parse(CustomURLSpec.encodePlayURI(station_id, area_id));
		if (bOutOfArea) {
			if (env.solvolor.getLoginState().isLogin()) {
				// ログイン済なのにエリア外は無理
				env.show_dialog(new AlertDialog.Builder(env.context)
						.setTitle("solvolor.jp")
						.setMessage("エリアフリー聴取には有料会員登録が必要です")
						.setCancelable(true)
						.setNegativeButton("閉じる",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
									}
								}));
			} else {
				// ログインしてね
				uri_after_login = uri;
				login_form.openLoginForm(env, R.layout.dlg_login_form);
			}
		} else {
			openStation2(uri);
		}
	}

	final LoginForm login_form = new LoginForm(new LoginFormCallback() {
		@Override
		public void onLoginComplete(LoginAPIResponse result) {
			env.solvolor.setLoginAccount(result);
			if (uri_after_login != null) {
				log.d("set uri! %S", uri_after_login);
				openStation2(uri_after_login);
			}
		}
	});

	/**
	 * Child mode hands the URI back in the result intent; otherwise it is stored as the player's
	 * startup URI. The activity finishes in both cases.
	 */
	private void openStation2(Uri uri) {
		if (child_mode) {
			Intent data = new Intent();
			data.setData(uri);
			setResult(RESULT_OK, data);
		} else {
			env.solvolor.getStartupParam().setUri(uri);
		}
		finish();
	}

	Random random = new Random();

	// ///////////////////////////////////////////////////////////
	// データのロードと逆変換
	HashMap<String, Bitmap> logo_map;

	/**
	 * Does nothing when the pager already has pages. The task result is only applied after a check
	 * that the progress dialog was not cancelled; a cancel finishes the activity once loading
	 * ends.
	 */
	void init_list() {
		if (pages_adapter.isEmpty()) {

			final AtomicBoolean bCancelled = new AtomicBoolean(false);

			final ProgressDialog progress = new ProgressDialog(env.context);
			progress.setIndeterminate(true);
			progress.setCancelable(true);
			progress.setMessage("放送局データの読み込み中");

			AsyncTask<Void, Void, SolvolorRegion.List> task = new AsyncTask<Void, Void, SolvolorRegion.List>() {

				HashMap<String, Bitmap> logo_map_tmp;

				@Override
				protected SolvolorRegion.List doInBackground(Void... params) {
					// Logos are loaded only the first time; the map is published to logo_map on
					// the UI thread in onPostExecute, not from this worker thread.
					if (logo_map == null) {
						logo_map_tmp = StationLogoLoader.loadStationLogoMap(env,
								2);
					}
					try {
						return env.solvolor.getRegionList();
					} catch (Throwable ex) {
						ex.printStackTrace();
						// A failure returns null, which onPostExecute turns into exit_app.
						env.show_toast(true, ex.getMessage());
					}
					return null;
				}

				@Override
				protected void onPostExecute(SolvolorRegion.List region_list) {
					super.onPostExecute(region_list);
					progress.dismiss();
					if (bCancelled.get()) {
						finish();
						return;
					}
					if (region_list == null) {
						env.exit_app("station list load failed.");
						return;
					}
					if (logo_map_tmp != null) {
						logo_map = logo_map_tmp;
					}
					onLoadComplete(region_list);
				}
			};

			task.execute();

			// Setting the cancel listener after execute() is safe: onPostExecute runs on this same
			// UI thread, so it cannot run before init_list returns.
			progress.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					bCancelled.set(true);
				}
			});

			env.show_dialog(progress);
		}
	}

	/**
	 * Page 0 is built from the local area's stations, each stamped with the area id; the fetched
	 * regions follow in order. If the last station appears in several regions, the first match
	 * wins, so the local page takes priority.
	 */
	protected void onLoadComplete(SolvolorRegion.List region_list) {
		pages_adapter.clear();
		{
			// このエリア
			SolvolorRegion region = new SolvolorRegion();
			SolvolorArea area = env.solvolor.getLocalArea();
			region.name = area.name;
			String area_id = area.id;
			for (SolvolorStation station : env.solvolor.getStationList(area_id)) {
				station.area_id = area_id;
				region.station_list.add(station);
			}
			pages_adapter.add(region);
		}
		for (SolvolorRegion region : region_list) {
			pages_adapter.add(region);
		}
		pages_adapter.notifyDataSetChanged();
		pages_adapter.selectPlayingPage(last_station_id);
		updateHeaderState();
	}

	// ///////////////////////////////////////////////////////////
	// バナー ここから

	BannerLoader banner_loader;

	/**
	 * Ticks every second and removes any queued copy first, so calling run() again never leaves
	 * two ticks pending. Each slot decides for itself whether its interval has elapsed.
	 */
	Runnable banner_changer = new Runnable() {
		@Override
		public void run() {
			env.handler.removeCallbacks(banner_changer);
			banner_slot1.update_display();
			banner_slot2.update_display();
			env.handler.postDelayed(banner_changer, 1000);
		}
	};
	/**
	 * Milliseconds between banner changes. The loader overwrites it from the XML rotate_sec
	 * attribute, clamped to at least 3000; for example rotate_sec=2 gives 2000, which becomes
	 * 3000.
	 */
	int rotate_interval = 60 * 1000;

	static class BannerItem {
		String evid;
		String href;
		String img;
		String group;
		String desc = "";

		/**
		 * Decoded image; items with the same img URL share one Bitmap through the loader's
		 * image_map.
		 */
		Bitmap bitmap;

		int show_index;
	}




	public class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
		final ArrayList<SolvolorRegion> region_list = new ArrayList<SolvolorRegion>();

		public SolvolorRegion getRegion(int idx) {
			// Out-of-range indexes yield null rather than an exception; getPageTitle and getItem
			// guard the same way.
			return idx >= 0 && idx < region_list.size() ? region_list.get(idx) : null;
		}

		public MyFragmentStatePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public void clear() {
			region_list.clear();
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return region_list.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return position >= 0 && position < region_list.size() ? region_list
					.get(position).name : "";
		}

		@Override
		public Fragment getItem(int position) {
			return position >= 0 && position < region_list.size() ? StationPageFragment
					.newInstance(position) : null;
		}

		public boolean isEmpty() {
			return region_list.size() == 0;
		}

		/**
		 * Does not notify the pager; callers call notifyDataSetChanged after a batch of adds, as
		 * onLoadComplete does.
		 */
		void add(SolvolorRegion region) {
			region_list.add(region);
		}

		public void selectPlayingPage(String last_station_id){
			if (last_station_id != null) {
				for (int i = 0, ie = region_list.size(); i < ie; i++) {
					SolvolorRegion region = region_list.get(i);
					if (region.station_list.findStation(last_station_id) != null) {
						vpStationPages.setCurrentItem(i);
						break;
					}
				}
			}
		}
	}

	MyFragmentStatePagerAdapter pages_adapter;

	class BannerSlot {
		/**
		 * Rotates as a ring: update_display moves the head to the tail each time it shows it.
		 */
		final LinkedList<BannerItem> banner_list = new LinkedList<ActStationSelect.BannerItem>();
		ImageButton ibBanner;
		View banner_parent;
		String last_evid = null;
		/**
		 * Uptime in milliseconds when the next banner is due; 0 means show on the next tick.
		 */
		long next_show = 0;
		String name;

		public BannerSlot(String name, int idImageButton) {
			this.name = name;
			ibBanner = (ImageButton) findViewById(idImageButton);
			banner_parent = (View) ibBanner.getParent();
		}

		public void clear() {
			banner_list.clear();
		}

		void update_data(ArrayList<BannerItem> new_list) {
			// A non-empty list is kept as is, so a reload does not reorder banners already
			// rotating; only clear() (from onNewIntent) lets new data in.
			if (banner_list.size() > 0) {
				// 表示中のデータを維持
			} else {
				// リスト再構築
				banner_list.clear();
				int offset = 0;
				int ie = new_list.size();
				if (ie >= 2) {
					/*
					 * ランダムなスタート位置を選択。 過去の最後の表示と同じにはならない。
					 */
					for (;;) {
						offset = random.nextInt(ie);
						if (!new_list.get(offset).evid.equals(last_evid)) {
							// 終了条件
							break;
						}
						// 最初と最後の広告IDがかぶる場合があるので、内部ループで定期再選択
					}
				}
				// 新しい状態でリストを作成
				for (int i = 0; i < ie; i++) {
					banner_list.add(new_list.get((i + offset) % ie));
				}
				// Resetting next_show makes the first banner of the new list appear on the next
				// tick.
				next_show = 0;
				last_evid = null;
				if (banner_list.size() == 0) {
					// 表示するものがないのでスロットを隠す
					log.d("hide slot %s", name);
					banner_parent.setVisibility(View.GONE);
				}
			}
		}

		void update_display() {
			if (banner_list.size() != 0) {
				long now = SystemClock.uptimeMillis();
				// Comparing the difference with zero rather than comparing the two values directly
				// works even if uptime passes next_show by any amount.
				if (next_show - now <= 0) {
					next_show = now + rotate_interval;
					final BannerItem bi = banner_list.removeFirst();
					banner_list.addLast(bi);
					ibBanner.setImageBitmap(bi.bitmap);
					banner_parent.setVisibility(View.VISIBLE);
					ibBanner.requestLayout();
					// A view beacon is sent only when the banner differs from the one shown
					// before, so a single-item slot reports once, not at every rotation.
					if (!bi.evid.equals(last_evid)) {
						env.solvolor.sendBeaconView("select", bi.evid);
					}
					// A new listener per rotation binds the click to the banner currently
					// displayed.
					ibBanner.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							env.solvolor.sendBeaconClick("select", bi.evid, null);
							SolvolorUIConfig.open_browser(env, bi.href);
						}
					});
					log.d("%s: list=%s,evid=%s,rotate interval = %d", name,banner_list.size(), bi.evid, rotate_interval);
					last_evid = bi.evid;
				}
			}
		}
	}

	BannerSlot banner_slot1;
	BannerSlot banner_slot2;

	class BannerLoader extends WorkerBase {
		AtomicBoolean bCancelled = new AtomicBoolean(false);

		/**
		 * Sets the flag checked by the loop and the posted runnable, cancels the HTTP client, and
		 * calls notifyEx, paired with the waitEx calls in run.
		 */
		@Override
		public void cancel() {
			bCancelled.set(true);
			client.cancel();
			notifyEx();
		}

		HTTPClient client = new HTTPClient(30000, 10, "banner",
				bCancelled);

		@Override
		public void run() {
			try {
				log.d("banner_loader: start");
				// Local to run, so each image URL is downloaded and decoded at most once per
				// loader, across all reload rounds.
				HashMap<String, Bitmap> image_map = new HashMap<String, Bitmap>();
				File cache_dir = env.context.getFileStreamPath("station_select_cache");
				outer_loop: for (; !bCancelled.get(); ) {
					SolvolorArea area = null;
					// Polls the local area every 333 ms until it is known, leaving the whole loop
					// if cancelled while waiting.
					while (area ==null) {
						// エリアが取得できるまで待機
						area = env.solvolor.getLocalArea();
						if (area != null) {
							break;
						}
						else if(bCancelled.get()){
							break outer_loop;
						}
						log.d("banner loader: missing area id...");
						waitEx(333);
					}
					String url = env.getMeta().getURL(152,area.id);
					log.d("banner_loader: loading %s",url);
					Element xml = client.getXML(cache_dir, new String[]{url});
					final ArrayList<BannerItem> group1_tmp = new ArrayList<BannerItem>();
					final ArrayList<BannerItem> group2_tmp = new ArrayList<BannerItem>();
					// A failed download still posts two empty lists, which leaves slots already
					// rotating unchanged.
					if (xml == null) {
						log.d("banner loader: xml load failed. error=%s",
								client.last_error);
					} else {
						// parse banner info
						NodeList nl = xml.getChildNodes();
						for(int i=0,ei=nl.getLength();i<ei;i++) {
							Node item = nl.item(i);
							String nn = item.getNodeName();
							// The root's meta child may set rotate_interval; a missing or
							// non-numeric attribute is caught and the previous interval stays.
							if(nn.equals("meta")){
								try {
									rotate_interval = Integer.parseInt(item
										.getAttributes().getNamedItem("rotate_sec")
										.getNodeValue()) * 1000;
									// 秒数が小さすぎる問題緩和
									if (rotate_interval < 3000) {
										rotate_interval = 3 * 1000;
									}
									log.d("rotate_interval=%s", rotate_interval);
								} catch (Throwable ex) {
									ex.printStackTrace();
								}
							}
							else if(nn.equals("items")){
								NodeList  nl2 = item.getChildNodes();
								for(int j=0, ej=nl2.getLength();j<ej;j++){
									Node src = nl2.item(j);
									if(!src.getNodeName().equals("item")){
										continue;
									}
									NamedNodeMap attr = src.getAttributes();
									BannerItem bi = new BannerItem();
									for(int k=0, ek=attr.getLength();k<ek;k++){
										Node attribute = attr.item(k);
										String ak = attribute.getNodeName();
										String av = attribute.getNodeValue();
										if("desc".equals(ak)){
											bi.desc = av;
										}
										else if("evid".equals(ak)){
											bi.evid = av;
										}
										else if("href".equals(ak)){
											bi.href = av;
										}
										else if("group".equals(ak)){
											bi.group = av;
										}
										else if("img".equals(ak)){
											bi.img = av;
										}
									}
									// evid, href and img are required; desc is optional and keeps
									// its empty default.
									if (bi.evid == null || bi.href == null
											|| bi.img == null) {
										log.d("incorrect banner item: desc=%s evid=%s href=%s img=%s"
												, bi.desc
												, bi.evid
												, bi.href
												, bi.img);
										continue;
									}
									bi.bitmap = image_map.get(bi.img);
									if (bi.bitmap == null) {
										log.d("load image %s", bi.img);
										File path = client.getFile(cache_dir,
												new String[]{bi.img}, null);
										if (path == null) {
											log.d("load image failed. %s %s",
													client.last_error, bi.img);
										} else {
											bi.bitmap = BitmapFactory
													.decodeFile(path.getPath());
											if (bi.bitmap != null) {
												image_map.put(bi.img, bi.bitmap);
											}
										}
									}
									if (bi.bitmap == null) {
										log.d("missing image of banner item: img=%s", bi.img);
										continue;
									}
									// An empty or absent group, or group "1", goes to slot 1; "2"
									// goes to slot 2; any other value is logged and dropped.
									if (bi.group == null
											|| bi.group.length() == 0) {
										group1_tmp.add(bi);
									} else if (bi.group.equals("1")) {
										group1_tmp.add(bi);
									} else if (bi.group.equals("2")) {
										group2_tmp.add(bi);
									} else {
										log.d("unknown group: %s",bi.group);
									}
								}
							}
						}
					}
					env.handler.post(new Runnable() {
						@Override
						public void run() {
							// The loader may have been cancelled between parsing and this runnable
							// reaching the UI thread; its results are then discarded.
							if (bCancelled.get()) {
								// 既に起動されていない
								return;
							}
							banner_slot1.update_data(group1_tmp);
							banner_slot2.update_data(group2_tmp);
							banner_changer.run();
						}
					});
					// With no usable banners it retries after two minutes; otherwise it reloads
					// after 24 hours, unless cancelled first.
					if (group1_tmp.size() == 0 && group2_tmp.size() == 0) {
						waitEx(2 * 60 * 1000);
					}
					else {
						waitEx(24 * 60 * 60 * 1000);
					}
				}
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
	}

	// banner ここまで
	// ///////////////////////////////////////////////////////////

}
