/*
 * Builds a campaign image dialog for one of two triggers, image_before_simul_play or
 * image_when_timefree_tab_tap, shown at most once a day. create picks a station id and asks
 * searchDisplayCampaignEntry for the next entry whose time window is open; that search rotates
 * from the last shown index and saves today's date and the new index. create then loads the
 * entry's image from app-private files and scales it to the screen. A single instance serves as
 * both click and show listener: showing starts an auto-dismiss timer and sends an impression
 * beacon, tapping the image opens the link and sends a click beacon, and dismissal cancels the
 * timer.
 */
package jp.solvolor.player;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import io.karte.android.visualtracking.internal.VTHook;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.solvolor.LibBase.SolvolorArea;
import jp.solvolor.LibBase.SolvolorCampaign;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibUtil.LogCategory;

public class V6DlgCampaign implements View.OnClickListener, DialogInterface.OnShowListener
{
	static final LogCategory log = new LogCategory("V6DlgCampaign");
	
	ActCustomSchema act;
	Dialog dialog;
	/**
	 * Set by create before the dialog exists; onShow, onClick and sendBeacon all read it.
	 */
	SolvolorCampaign.Entry entry;
	/**
	 * Station id reported in beacons; it can stay null when no fallback finds one.
	 */
	String station_id;
	/**
	 * Auto-dismiss timer started in onShow, then cancelled and cleared on dismiss.
	 */
	private Timer timer;


	public static Dialog create(final ActCustomSchema act,  String station_id,String campaignImage)
	{
		final V6DlgCampaign      p = new V6DlgCampaign();
		p.act = act;
		// An explicit station id wins; otherwise the last station saved for this trigger is used,
		// then the first station of the local area.
		if(station_id != null) {
			p.station_id = station_id;
		}else {
			if ("image_before_simul_play".equals(campaignImage)) {
				p.station_id = act.solvolor.pref().getString("timetable_last_station_id", null);
			} else if ("image_when_timefree_tab_tap".equals(campaignImage)) {
				p.station_id = act.solvolor.pref().getString("timefree_last_station_id", null);
			}
			if (p.station_id == null) {
				SolvolorArea a = act.solvolor.getLocalArea();
				if (a != null) {
					SolvolorStation.List list = act.solvolor.getStationList(a.id);
					if (list != null) {
						p.station_id = list.get(0).id;
					}
				}
			}
		}

		p.entry = searchDisplayCampaignEntry(act,campaignImage);
		// The search has already saved today's date and the index, so returning null here for a
		// missing image still counts as today's display.
		if(p.entry == null)return null;
		String c_file = act.getMeta().getCampaignImageFilename(campaignImage,p.entry.evid);
		Bitmap b = loadCampaignImage(act, c_file);
		if(b == null)return null;
		
		float s = 1f;
		try{
			// A display_size such as "80%" becomes 0.8; a value that cannot be parsed leaves the
			// scale at 1.
			s = Float.parseFloat(p.entry.display_size.replace("%",""))/100f;
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		// The base width is the screen width minus 15dp on each side; at 1080px and density 3 that
		// is 1080-90 = 990, and 80% gives 792px, with the height scaled by the same ratio r.
		int min_size = act.getResources().getDisplayMetrics().widthPixels-act.env.dp2px_int(15)*2;
		int ds = (int) (min_size * s);
		float r = (float)ds/b.getWidth();
		Bitmap scaled = Bitmap.createScaledBitmap(b, ds, (int)(b.getHeight()*r), true);
		// createScaledBitmap can return the source itself when the size is unchanged, so only a
		// distinct source is recycled, never the bitmap being displayed.
		if(scaled != b) b.recycle();
		
		p.dialog = new Dialog(act, R.style.AreafreeAlertDialogTheme);
		p.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The back button closes the dialog, but outside taps do not.
		p.dialog.setCancelable(true);
		p.dialog.setCanceledOnTouchOutside(false);
		p.dialog.setOnShowListener(p);
		p.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d)
			{
				// A dialog closed early drops its pending auto-dismiss task.
				if(p.timer != null) {
					p.timer.cancel();
					p.timer = null;
				}
			}
		});
		
		LayoutInflater inflater = act.getLayoutInflater();
		View root = inflater.inflate(R.layout.v6_dlg_campaign, null, false);
		p.dialog.addContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		ImageButton btuClose = root.findViewById(R.id.btnClose);
		btuClose.setOnClickListener(p);
		// The close button's colour depends on the trigger: blue for image_before_simul_play, pink
		// for everything else.
		if("image_before_simul_play".equals(campaignImage)){
			btuClose.setBackgroundResource(R.drawable.state_button_bg_circle_blue);
		}else {
			btuClose.setBackgroundResource(R.drawable.state_button_bg_circle_pink);
		}
		
		ImageView img = root.findViewById(R.id.imgCampaign);
		// The image and the close button share one listener, which onClick tells apart by view id.
		img.setOnClickListener(p);
		img.setImageBitmap(scaled);
		
		return p.dialog;
	}
	
	private static SolvolorCampaign.Entry searchDisplayCampaignEntry(ActCustomSchema act, String campaignImage) {
		// Campaigns are looked up by trigger name in the area auth result; an unknown name finds
		// no campaign and returns null.
		SolvolorCampaign campaign = act.solvolor.getAreaAuthResult().getCampaign().get(campaignImage);
		if(campaign == null)return null;
		
		// The day string uses the device's default time zone; the locale affects only the calendar
		// and format rules.
		Calendar now = Calendar.getInstance(Locale.JAPAN);

		//本日表示済みか判断
		String now_day = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN).format(now.getTime());
		String display_day = act.solvolor.pref().getString("campaign_image_displayed_date", "");
		// Both triggers share the date key, so at most one campaign image shows per day across
		// both.
		if(now_day.equals(display_day))return null;

		//次に表示すべきキャンペーン画像を探す
		int index_min = -1;
		if("image_before_simul_play".equals(campaignImage)){
			index_min = act.solvolor.pref().getInt("campaign_image_last_index_simul", -1);
		}else if("image_when_timefree_tab_tap".equals(campaignImage)) {
			index_min = act.solvolor.pref().getInt("campaign_image_last_index_timefree", -1);
		}else{
			return null;
		}
		SolvolorCampaign.Entry display = null;
		try {
			SimpleDateFormat sfFt = new SimpleDateFormat("yyyyMMddHHmmss",Locale.JAPAN);

			// A round robin starts after the last shown index: c limits the search to size tries,
			// and i wraps to 0 after the last entry. With size 3 and last index 1 it tries 2, 0,
			// 1; starting from -1 it tries 0, 1, 2; an empty list returns null.
			for(int i=index_min, c=0; c<campaign.list_entry.size(); c++) {
				if(campaign.list_entry.size() - 1 <= i) {
					i = 0;
				}else {
					i = i + 1;
				}

				Calendar from =Calendar.getInstance();
				Calendar to =Calendar.getInstance();
				from.setTime(sfFt.parse(campaign.list_entry.get(i).ft));
				to.setTime(sfFt.parse(campaign.list_entry.get(i).to));
				// Both bounds are strict, so a time exactly at ft or at to does not match.
				if(now.after(from) && now.before(to)) {
					index_min = i;
					display	= campaign.list_entry.get(i);
					break;
				}
			}
		} catch(ParseException e) {
			e.printStackTrace();
			return null;
		}

		// The date and index are saved only when an entry matched, so a day with no open window
		// can try again later.
		if(display != null) {
			act.solvolor.pref().edit().putString("campaign_image_displayed_date", now_day).commit();
			if("image_before_simul_play".equals(campaignImage)) {
				act.solvolor.pref().edit().putInt("campaign_image_last_index_simul",index_min).commit();
			}else if("image_when_timefree_tab_tap".equals(campaignImage)) {
				act.solvolor.pref().edit().putInt("campaign_image_last_index_timefree",index_min).commit();
			}
		}

		return display;
	}
	
	private static Bitmap loadCampaignImage(ActCustomSchema act, String c_file) {
		Bitmap bitmap = null;
		try {

	        BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inDither = true;
	        // Files are read from the app's private files directory; any Throwable, including a
	        // decode failure, gives null, and create then returns null.
	        File dir = act.getFileStreamPath("");
	        File file = new File(dir, c_file);
			FileInputStream in = new FileInputStream(file);
			try {
				bitmap = BitmapFactory.decodeStream(in,  null, options);
			} finally {
				in.close();
			}
	        
	    } catch (Throwable e) {
    		e.printStackTrace();
		}
		
		return bitmap;
				
	}
	@Override
	public void onClick(View v)
	{
		VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{v});
		int id = v.getId();
		if(id == R.id.btnClose)
		{
			dialog.dismiss();
		}
		else if(id == R.id.imgCampaign)
		{
			// A tap on the image opens the link and sends the click beacon but leaves the dialog
			// open.
			act.open_browser(entry.href);
			sendBeacon(act.getMeta().getURL(116));
		}
	}

	@Override
	public void onShow(DialogInterface dlgInterface)
	{
		String ds = entry.display_duration;
		try{
			// display_duration counts seconds, so "5" schedules 5000ms; -1 means no timer, and a
			// non-numeric value also means no timer but still sends the beacon.
			long duration = Long.parseLong(ds);
			if(duration != -1)
			{
				if(timer != null) timer.cancel();
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run()
					{
						// The task runs on the timer's own thread; the isShowing check skips a
						// dialog that is already closed.
						if ((dialog != null) && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				}, 1000 * duration);
			}
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		// The impression beacon is sent each time the dialog is shown.
		sendBeacon(act.getMeta().getURL(115));
	}
	
	/**
	 * The query string is appended with "?", so the base URL must have no query of its own. Only
	 * href is URL-encoded; the other values go in raw, and a null station or area appears as the
	 * text "null".
	 */
	private void sendBeacon(String url) {
		StringBuilder sb = new StringBuilder();
		sb.append(url);
		sb.append("?ad_id="	  ).append(entry.evid);
		sb.append("&uri="	  );
		try {
			sb.append(URLEncoder.encode(entry.href, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		sb.append("&station_id=").append(station_id);
		SolvolorArea a = act.solvolor.getLocalArea();
		sb.append("&area_id=" ).append((a!=null)?a.id:null);
		sb.append("&app_id="  ).append(act.getMeta().getAppID());
		sb.append("&uid="	  ).append(act.getMeta().getInstallID());
		String tet_type = act.solvolor.getAreaAuthResult().getTETType();
		// The device field uses the TET type when it is non-empty, and otherwise the app type.
		sb.append("&device="  ).append((tet_type == null || tet_type.length() == 0)?act.solvolor.getAreaAuthResult().getAppType(): tet_type);
		sb.append("&device_name=").append(act.getMeta().getDeviceName());
		act.solvolor.sendBeaconURL(sb.toString());
	}
}
