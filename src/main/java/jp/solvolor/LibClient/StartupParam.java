/*
 * Holds two startup settings, a play URI and a show-liveaid flag. The constructor restores them
 * from JSON and encodeState writes them back, so the two round trip; the lifecycle methods do
 * nothing.
 */
package jp.solvolor.LibClient;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import jp.solvolor.LibBase.SolvolorMeta;

import org.json.JSONException;
import org.json.JSONObject;

public class StartupParam {
	public interface Callback{

	}

	private static final String EXTRA_PLAY_URI = "play_uri";
	private static final String EXTRA_SHOW_LIVEAID="show_liveaid";


	final Handler handler;
	final Context context;
	final SolvolorMeta app_meta;
	final Callback callback;

	private Uri play_uri;

	private boolean show_liveaid = true;

	public StartupParam(Context _context,Handler handler,SolvolorMeta _app_meta,Callback _callback,JSONObject src) {
		context = _context;
		this.handler=handler;
		app_meta = _app_meta;
		callback = _callback;
		if(src!=null){
			// A missing key leaves play_uri null; a missing flag keeps the default true; a null
			// src keeps both defaults.
			String u = src.optString(EXTRA_PLAY_URI,null);
			if(u!=null)play_uri = Uri.parse(u);
			show_liveaid = src.optBoolean(EXTRA_SHOW_LIVEAID, show_liveaid);
		}
	}

	public void onUIActivated() {
	}

	public void onUIDeactivated() {

	}

	public void dispose(){
	}

	public JSONObject encodeState() throws JSONException {
		JSONObject dst = new JSONObject();
		// The URI is omitted when null, so restoring that JSON leaves it null again.
		if(play_uri!=null)dst.put(EXTRA_PLAY_URI, play_uri.toString());
		dst.put(EXTRA_SHOW_LIVEAID, show_liveaid);
		return dst;
	}

	//////////////////////
	public void setUri(Uri data) {
		play_uri =data;
	}
	public Uri getUri() {
		return play_uri;
	}
	public boolean getShowLiveaid() {
		return show_liveaid;
	}
	public void setShowLiveaid(boolean show) {
		show_liveaid = show;
	}
}
