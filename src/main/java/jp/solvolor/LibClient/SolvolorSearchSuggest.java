package jp.solvolor.LibClient;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.TextUtil;

/**
 * The reply of the search suggestion API (/v3/api/program/search/suggest): the words that start
 * like the typed key, each with the rank the search request sends back as action_rank.
 */
public class SolvolorSearchSuggest {

	/** empty for a result not yet loaded (the suggestion list shows it as no rows) */
	public List data = new List();

	public static class Item {
		public String key;
		public int action_rank;
	}

	public static class List extends ArrayList<Item> {
		public Bundle encodeBundle() {
			Bundle b = new Bundle();
			ArrayList<String> keys = new ArrayList<>();
			int[] ranks = new int[size()];
			for (int i = 0; i < size(); i++) {
				keys.add(get(i).key);
				ranks[i] = get(i).action_rank;
			}
			b.putStringArrayList("key", keys);
			b.putIntArray("action_rank", ranks);
			return b;
		}

		public static List decodeBundle(Bundle b) {
			List list = new List();
			ArrayList<String> keys = b.getStringArrayList("key");
			int[] ranks = b.getIntArray("action_rank");
			if (keys == null) return list;
			for (int i = 0; i < keys.size(); i++) {
				Item item = new Item();
				item.key = keys.get(i);
				item.action_rank = ranks != null && i < ranks.length ? ranks[i] : 0;
				list.add(item);
			}
			return list;
		}
	}

	/** Null when the reply has no "data" array. */
	public static SolvolorSearchSuggest parseRoot(JSONObject root, LogCategory log) {
		JSONArray a = root == null ? null : root.optJSONArray("data");
		if (a == null) {
			log.e("SolvolorSearchSuggest: missing data.");
			return null;
		}
		SolvolorSearchSuggest result = new SolvolorSearchSuggest();
		for (int i = 0, size = a.length(); i < size; i++) {
			JSONObject o = a.optJSONObject(i);
			if (o == null) continue;
			String key = TextUtil.optString(o, "key");
			if (key == null) continue;
			Item item = new Item();
			item.key = key;
			item.action_rank = o.optInt("action_rank", i + 1);
			result.data.add(item);
		}
		return result;
	}
}
