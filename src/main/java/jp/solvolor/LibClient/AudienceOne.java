/*
 * Tracks an advertising id and a one-time browser launch during startup, and builds a JSON payload
 * carrying that id. procStartUp is meant to be called repeatedly. The first call starts a
 * background id lookup and returns true, and onAAIDComplete signals that the lookup finished. A
 * later call may then open the browser once, on a separate thread. The id and the browser_opened
 * flag carry over only through encodeJSON and the JSON passed to the constructor.
 */
package jp.solvolor.LibClient;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import jp.solvolor.LibBase.SolvolorMeta;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.TextUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AudienceOne
{
	static final LogCategory	log								= new LogCategory("AudienceOne");

	static final String			EXTRA_AAID						= "aaid";
	static final String			EXTRA_BROWSER_OPENED			= "browser_opened";

	/**
	 * Sentinel kept in aaid after a failed or cancelled lookup. It stops further lookups and makes
	 * encodePostData return null.
	 */
	static final String			AAID_FAILED						= "aaid_failed";

	final Context				context;
	final SolvolorMeta			app_meta;
	AsyncTask<Void, Void, String>	task_aaid;
	String						aaid;
	boolean						browser_opened;
	boolean						optoutFlag						= false;

	public AudienceOne(Context context, Handler handler, SolvolorMeta app_meta, JSONObject json)
	{
		this.context = context;
		this.app_meta = app_meta;

		if (json != null)
		{
			String tmp = TextUtil.optString(json, EXTRA_AAID);
			// An empty saved id is ignored, so a fresh lookup runs.
			if (!TextUtils.isEmpty(tmp))
				aaid = tmp;
			browser_opened = json.optBoolean(EXTRA_BROWSER_OPENED, browser_opened);
		}
	}

	public JSONObject encodeJSON()
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put(EXTRA_AAID, aaid);
			json.put(EXTRA_BROWSER_OPENED, browser_opened);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Returns true while work is pending or has just been started, and false when there is nothing
	 * to do. The do/while(false) lets the failure case break straight to the false return.
	 */
	public boolean procStartUp(SolvolorManager manager, boolean statup_area, StartUpCallback callback)
	{
		do
		{
			if (TextUtils.isEmpty(aaid))
			{
				// A lookup is already in flight; returning true without starting another keeps it
				// to one task.
				if (task_aaid != null)
				{
					log.d("procStartUp: task_aaid already executing. wait end...");
					return true;
				}
				task_aaid = new AsyncTask<Void, Void, String>()
				{
					@Override
					protected String doInBackground(Void... params)
					{
						String aaid = callback.getAAID(context);
						if (aaid == null)
						{
							aaid = AAID_FAILED;
						}
						return aaid;
					}

					@Override
					protected void onCancelled()
					{
						task_aaid = null;
						aaid = AAID_FAILED;
						callback.onAAIDComplete();
					}

					@Override
					protected void onPostExecute(String result)
					{
						task_aaid = null;
						if (!TextUtils.isEmpty(result))
						{
							aaid = result;
						}
						else
							aaid = AAID_FAILED;
						callback.onAAIDComplete();
					}
				};
				AsyncTaskCompat.executeParallel(task_aaid);
				return true;
			}
			if (AAID_FAILED.equals(aaid))
				break;

			// Opens the browser only if it has not been opened, statup_area is set, and the
			// version code exceeds the one stored under KEY_AUDIENCEONE_LAST_BROWSER_VERSION
			// (default 0).
			if (!browser_opened && statup_area)
			{
				if (DataUtil.getVersionCode(context) > manager.pref().getInt(
						SolvolorPref.KEY_AUDIENCEONE_LAST_BROWSER_VERSION, 0))
				{
					// Set before the thread starts, so a repeated call cannot launch a second
					// browser.
					browser_opened = true;

					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							{
								AdvertisingIdClient.Info adInfo = null;
								optoutFlag = false;
								try
								{
									adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
								// If the advertising info cannot be read, the user is treated as
								// opted out and the plain app URL without the id is opened.
								if (adInfo == null)
									optoutFlag = true;
								else
									optoutFlag = adInfo.isLimitAdTrackingEnabled();
							}
							if (optoutFlag)
							{
								callback.openBrowser("solvolor://solvolor.jp/");
							}
							else
							{
								String preview_url = "solvolor://solvolor.jp/";

								// The app's own scheme URL is encoded as the redirect target, and
								// this whole URL is encoded again inside the outer one.
								String aw = "https://aw.dw.impact-ad.jp/c/map/?oid=YOUR_AUDIENCEONE_OID" + "&cid=" + aaid + "&sp=sdi" + "&rdr="
										+ Uri.encode(preview_url)
								;

								String url = "https://pp.d2-apps.net/v1/a/c/log?r=" + Uri.encode(aw) + "&client_id=5&campaign_id=45&segment_id=132"
										+ "&adid=" + aaid
								;

								callback.openBrowser(url);
							}
						}
					}).start();

					return true;
				}
			}
		}
		while (false);
		return false;
	}

	public String encodePostData(SolvolorManager ai, String cur_station_id)
	{
		try
		{
			return encodePostData(ai.getMeta().getDeviceName(), ai.getLocalArea().id, ai.getLoginState(), ai.getAreaAuthResult().	getInstallID(),
					cur_station_id);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public String encodePostData(String my_uid, String local_area_id, LoginState ls,
			String my_install_id, String cur_station_id)
	{
		// No payload is built without a usable id.
		if (TextUtils.isEmpty(aaid) || AAID_FAILED.equals(aaid))
			return null;
		try
		{
			JSONObject json = new JSONObject();

			json.put("oid", "YOUR_AUDIENCEONE_OID");
			// The %%…%% values are written literally; nothing in this class replaces them.
			json.put("time", "%%time%%");
			json.put("idfa", aaid);
			json.put("device", my_uid);
			json.put("app_version", DataUtil.getVersionName(context));
			json.put("station", cur_station_id);
			json.put("program", "%%program%%");

			{
				String area_id = "?";
				try
				{
					if (!TextUtils.isEmpty(local_area_id))
						area_id = local_area_id;
				}
				catch (Throwable e)
				{
					e.printStackTrace();
				}
				json.put("area_id", area_id);
			}

			String member;
			// Area-free is checked before login, so a logged-in area-free user is reported as
			// "premium".
			if (ls.isAreaFree())
				member = "premium";
			else if (ls.isLogin())
				member = "free";
			else
				member = "nonmember";

			json.put("member", member);
			json.put("uid", my_install_id);

			String hash = "";
			if (ls.isLogin())
			{
				hash = ls.account_data.getSubHash();
			}
			json.put("member_key_hash", hash);

			json.put("tf", "%%tf%%");

			return json.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public static interface StartUpCallback
	{
		public String getAAID(Context context);

		public void onAAIDComplete();

		public void openBrowser(String url);
	}
}
