/*
 * Shows banner and commercial images from a station feed in image buttons. It also sends a view
 * beacon for each newly shown item and a click beacon on tap. Slots are registered with
 * addBannerSlot, then measured on the handler thread through check_banner_size. loadBannerData
 * then fetches images into banner_image_cache using a client, and setBannerData fills slots from
 * that cache. Afterwards it clears any slot not filled in that call and sends view beacons only
 * for keys missing from the previous call. ACTIVITY_RESUME clears that record, so every shown item
 * is beaconed again.
 */
package jp.solvolor.LibClient.ui_helper;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.solvolor.LibBase.DataUtil;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibClient.SolvolorEventListener;
import jp.solvolor.LibClient.SolvolorImageURL;
import jp.solvolor.LibClient.SolvolorStationFeed;
import jp.solvolor.LibClient.SolvolorStationFeed.Item;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.LogCategory;

public class BannerManager{
	static final LogCategory log = new LogCategory("RkBanner");
	static final long banner_interval = 30000;
	final HelperEnvUISolvolor env;
	final Callback callback;
	SolvolorStationFeed current_feed;
	/**
	 * Keys are "stationId<>evid" for items shown by the last setBannerData; null means nothing is
	 * recorded.
	 */
	ConcurrentHashMap<String, Item> last_show_items;

	final ArrayList<BannerSlot> slot_list_banner = new ArrayList<BannerSlot>(); 
	final ArrayList<BannerSlot> slot_list_cm = new ArrayList<BannerSlot>(); 
  HashMap<String, Bitmap> banner_image_cache = new HashMap<String, Bitmap>();

	public BannerManager(final HelperEnvUISolvolor env,Callback _callback) {
		this.env = env;
		callback = _callback;
		env.solvolor.addEventListener(new SolvolorEventListener(){
			public void onEvent(int event_id){
				switch(event_id){
		      case ACTIVITY_RESUME:
		      	// Forces the next setBannerData to send view beacons for all items it shows.
		      	last_show_items = null;
		        break;
				}
			}
		});
	}

	/**
	 * bLarge picks the banner list, otherwise the commercial list; the order slots are added is
	 * the order feed items fill them. Null views are ignored.
	 */
	public void addBannerSlot(View image_button,boolean bLarge) {
		if(image_button!=null){
			if(bLarge){
				slot_list_banner.add(new BannerSlot(image_button));
			}else{
				slot_list_cm.add(new BannerSlot(image_button));
			}
		}
	}

	/**
	 * Requires at least one banner slot. It returns true only once the first banner slot has a
	 * size; otherwise it posts a measurement of every slot and returns false, so a later call may
	 * return true.
	 */
	public boolean check_banner_size() {
		boolean has_size=false;
		//サイズチェック待ちしながら。
		BannerSlot slot = slot_list_banner.get(0);
		if(slot.size!=null){
			has_size=true;
		}else{
			env.handler.post(new Runnable(){
				public void run(){
					// Skip measuring while paused, when views may report zero size.
					if(env.isResume()==false)return;
					for(BannerSlot slot : slot_list_banner) slot.checkSize();
					for(BannerSlot slot : slot_list_cm) slot.checkSize();
				}
			});
		}
		return has_size;
	}

	//画像を先読みしてキャッシュに載せる
	public void loadBannerData(SolvolorStationFeed feed,HTTPClient client,AtomicBoolean bCancelled) {
		if (slot_list_banner.size() > 0) {
			BannerSlot slot = slot_list_banner.get(0);
			for (Item item : feed.list_banner) {
				// Cancellation is checked between downloads, so a stop takes effect after the
				// current image.
				if (bCancelled.get() != false) return;
				SolvolorImageURL target = SolvolorImageURL.chooseImage(slot.size.x, slot.size.y,item.image_list);
				if(target!=null && target.url!=null){
					loadImage(client, target.url);
				}
			}
		}

		if (slot_list_cm.size() > 0) {
			BannerSlot slot = slot_list_cm.get(0);
			// Unmeasured commercial slots mean no commercial images are fetched; this return ends
			// the method.
			if (slot.size == null) return;
			for (Item item : feed.list_cm) {
				if (bCancelled.get() != false) return;
				SolvolorImageURL target = SolvolorImageURL.chooseImage(slot.size.x, slot.size.y,item.image_list);
				if(target!=null && target.url!=null){
					loadImage(client, target.url);
				}
			}
		}
	}

	Bitmap loadImage(HTTPClient client, String url) {
		return DataUtil.getCachedImage(client, banner_image_cache, env.act, url,null,url);
	}

	public void setBannerData(SolvolorStation station, SolvolorStationFeed feed) {
		long now = System.currentTimeMillis();
		current_feed = feed;
		// current_feed is stored even when the method returns early here.
		if(station==null || current_feed == null)return;

		log.d("setBannerData: banner=%d,cm=%d,station=%s",
			current_feed.list_banner==null?-1:current_feed.list_banner.size(),
			current_feed.list_cm==null?-1:current_feed.list_cm.size(),
			station.id
			);

		ConcurrentHashMap<String, Item> current_show_items = new ConcurrentHashMap<String, Item>();

		//表示バナーを更新
		if(current_feed.list_banner!=null && current_feed.list_banner.size()>0){
			int idx=0;
			int end = slot_list_banner.size();
			for(Item item : current_feed.list_banner){
				// Items beyond the slot count are dropped. idx advances even when set fails.
				// Example: with 3 banners and 2 slots, items 0 and 1 go to slots 0 and 1 and item
				// 2 is ignored. If item 0's image is not cached, slot 0 keeps an old last_set and
				// is cleared below.
				if(idx>=end)break;
				if(slot_list_banner.get(idx++).set(item,now)){
					if(item.evid!=null && item.evid.length()>0){
						// Items without an evid are still shown, but they never get a view beacon.
						String key = current_feed.station_id+"<>"+item.evid;
						current_show_items.put(key, item);
					}
				}
			}
		}

		//表示CMを更新
		if(current_feed.list_cm!=null && current_feed.list_cm.size()>0){
			int idx=0;
			int end = slot_list_cm.size();
			for(Item item : current_feed.list_cm){
				if(idx>=end)break;
				if(slot_list_cm.get(idx++).set(item,now)){
					if(item.evid!=null && item.evid.length()>0){
						String key = current_feed.station_id+"<>"+item.evid;
						current_show_items.put(key, item);
					}
				}
			}
		}

		//表示されてないバナーを消す
		for (BannerSlot slot : slot_list_banner) {
			// last_set equals now only if set succeeded in this call, since now was taken once at
			// the start.
			if (slot.last_set != now) {
				slot.clear();
			}
		}

		//表示されてないCMを消す
		for (BannerSlot slot : slot_list_cm) {
			if (slot.last_set != now) {
				slot.clear();
			}
		}


		for (Map.Entry<String, Item> item : current_show_items.entrySet()) {
			String key = item.getKey();
			//KEYが同じなら送信する必要なし
			if(last_show_items!=null && last_show_items.containsKey(key))continue;

			log.d("BANNER SEND: KEY=%s",key);

			//送信する
			env.solvolor.sendBeaconView(current_feed.station_id, item.getValue().evid);
		}

		//最終結果を今回の値にする
		last_show_items=current_show_items;
	}

	class BannerSlot {
		ImageButton button;
	  /**
	   * Volatile because checkSize writes it on the handler thread while loadBannerData reads it
	   * on a worker.
	   */
	  volatile Point size;
		String last_evid;
		long last_set;

		public BannerSlot(View v) {
			// The view must be an ImageButton, or this cast throws.
			this.button = (ImageButton)v;
			callback.initImageButton(button);
			v.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The tag is the item from set(); clear() nulls it, so taps on a cleared slot
					// do nothing.
					Item item = (Item) button.getTag();
					if(item == null)return;
					if(item.evid == null || item.evid.length()==0)return;
					//クリックを送信する
					env.solvolor.sendBeaconClick(item.station_id,item.evid,null);
					//画面を開く
					callback.openBrowser(item.href);
				}
			});
		}

		boolean set(Item item,long now) {
			// Needs size to be measured first. The slot is filled from the cache that
			// loadBannerData fills; when no bitmap comes back, the slot is unchanged and false is
			// returned.
			SolvolorImageURL target = SolvolorImageURL.chooseImage(size.x,size.y,item.image_list);
			if(target!=null && target.url!=null){
				Bitmap b = loadImage(null, target.url);
				if (b != null) {
					button.setImageBitmap(b);
					button.setTag(item);
					last_set = now;
					if(callback.isBannerClickable()){
						button.setFocusable(true);
					}
					return true;
				}
			}
			return false;
		}

		void clear() {
			// Color 0 is fully transparent, which blanks the button.
			button.setImageDrawable(new ColorDrawable(0));
			button.setTag(null);
			button.setFocusable(false);
		}
		
		void checkSize(){//event func thread
			// Measured only once. Width and height are zero while the view is not shown, so a
			// later posted check tries again.
			if(size!=null)return;
			//見えない時には0が返るようだ。
			int w = button.getWidth();
			int h = button.getHeight();
			if(w>0 && h>0){
				size = new Point(w, h);
			}
		}
	}

	public static interface Callback {
		void initImageButton(ImageButton button);
		boolean isBannerClickable();
		void openBrowser(String url);
	}

}
