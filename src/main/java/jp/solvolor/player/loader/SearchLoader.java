/*
 * Builds a POST search request for the v2 search URL and turns the JSON reply into a FeedResult of
 * flat string items. The constructor fixes the URL and every form parameter, including the paging
 * window. The overridden getUrl, getCacheKey and parse supply the URL, a null cache key and the
 * response parsing to AbsApiLoader. Only the fields named in sDataKeys are copied from each
 * element of the reply's "data" array.
 */
package jp.solvolor.Player.loader;

import android.content.Context;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.ParseException;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;

import jp.solvolor.LibBase.SolvolorRegion;
import jp.solvolor.LibClient.ui_helper.HelperEnvUISolvolor;
import jp.solvolor.player.common.SolvolorMeta1;
import jp.solvolor.Player.model.FeedResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchLoader extends AbsApiLoader<FeedResult>
{
	/**
	 * Page size: the "start" offset is page_num times this value, so page 2 asks for results from
	 * offset 10, and "pagenum" is always "5".
	 */
	public final static int COUNT_PER_REQUEST = 5;
	/**
	 * Whitelist of JSON keys copied into each item, filled once by the static block below; any
	 * other key in a result row is ignored.
	 */
	private final static ArrayList<String> sDataKeys = new ArrayList<String>();

	static
	{
		sDataKeys.add("start_time");
		sDataKeys.add("end_time");
		sDataKeys.add("start_time_s");
		sDataKeys.add("end_time_s");
		sDataKeys.add("program_date");
		sDataKeys.add("station_id");
		sDataKeys.add("performer");
		sDataKeys.add("title");
		sDataKeys.add("info");
		sDataKeys.add("description");
	}

	/**
	 * @param region   null なら全地域
	 * @param searchWord 検索語
	 * @param page_num 0-.
	 */
	public SearchLoader(Context context, HelperEnvUISolvolor env, SolvolorRegion region, String searchWord, int page_num)
	{
		super(context);

		mUrl = env.getMeta().getURL(SolvolorMeta1.URL_V2_SEARCH);
		setPostParams("key", searchWord);
		setPostParams("token", env.solvolor.getAreaAuthResult().getAuthToken());
		setPostParams("uid", env.getMeta().getInstallID());
		setPostParams("app_id", env.getMeta().getAppID());
		setPostParams("start", String.valueOf(page_num * COUNT_PER_REQUEST));
		setPostParams("pagenum", String.valueOf(COUNT_PER_REQUEST));
		setPostParams("area_id", env.solvolor.getLocalArea().id);
		// A null region is sent as "all", so the search covers every region.
		setPostParams("region_id", region == null ? "all" : region.id);
	}

	private String mUrl;

	@Override
	protected String getUrl()
	{
		return mUrl;
	}

	@Override
	protected String getCacheKey(String url)
	{
		return null;
	}

	@Override
	protected FeedResult parse(HttpResponse response, String cache_key) throws cz.msebera.android.httpclient.ParseException
	{
		FeedResult result = new FeedResult();
		result.cache_key = cache_key;
		result.setStatusCode(response.getStatusLine().getStatusCode());

		// A 404 still returns a result with the status code set and no items; every other status,
		// errors included, is parsed as JSON.
		if (result.getStatusCode() != 404)
		{
			JSONArray data;
			try
			{
				String jsonStr = EntityUtils.toString(response.getEntity(), "UTF-8");
				JSONObject json = new JSONObject(jsonStr);

				data = json.getJSONArray("data");
			}
			catch (JSONException e)
			{
				// Bad JSON, a missing "data" array and read failures all surface as the httpclient
				// ParseException carrying only the original message.
				throw new ParseException(e.getMessage());
			}
			catch (IOException e)
			{
				throw new ParseException(e.getMessage());
			}

			final int dataLength = data.length();
			for (int i = 0; i < dataLength; i++)
			{
				FeedResult.Item row = new FeedResult.Item();
				try
				{
					// If one element is not a JSON object, only that row is skipped and the loop
					// continues.
					JSONObject jdata = data.getJSONObject(i);
					for (final String key : sDataKeys)
					{
						// isNull is true both for an absent key and for JSON null, so such keys
						// stay unset and later read back as "" through getAttribute.
						if (!jdata.isNull(key))
							row.putAttribute(key, jdata.getString(key));
					}
					result.items.add(row);
				}
				catch (JSONException e)
				{
				}
			}
		}

		return result;
	}
}
