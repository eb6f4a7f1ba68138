/*
 * Keeps one shared history list in the preferences. Each save or delete reads the whole JSON list,
 * edits it in memory and writes it all back. The methods are synchronized on the single instance,
 * so two changes made in this process don't lose each other's edits.
 */
package jp.solvolor.LibService;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibUtil.LogCategory;

/**
 * The listening history: the programs played, newest first, kept as JSON in the preferences
 * "HearingHistory". A program played again moves to the top instead of standing twice; a program
 * is the same when its title, station, start and end are.
 */
public class HearingHistoryManager {
	static final LogCategory log = new LogCategory("HearingHistory");

	static final String PREF_NAME = "HearingHistory";
	static final String KEY_PROGRAMS = "programs";

	private static HearingHistoryManager instance;

	private final Gson gson = new Gson();

	public static synchronized HearingHistoryManager getInstance() {
		if (instance == null) instance = new HearingHistoryManager();
		return instance;
	}

	/** The programs played, newest first; empty when none was kept. */
	public synchronized ArrayList<SolvolorProgram.Item> getHearingHistory(Context context) {
		String json = prefs(context).getString(KEY_PROGRAMS, null);
		ArrayList<SolvolorProgram.Item> list = null;
		if (json != null) {
			try {
				list = gson.fromJson(json, new TypeToken<ArrayList<SolvolorProgram.Item>>() {}.getType());
			} catch (RuntimeException ex) {
				log.e("getHearingHistory: cannot read the history: %s", ex);
			}
		}
		// Unreadable JSON is logged and, like a missing entry or a JSON null, gives an empty list.
		return list == null ? new ArrayList<SolvolorProgram.Item>() : list;
	}

	public synchronized void saveProgram(Context context, SolvolorProgram.Item item) {
		if (item == null) return;
		ArrayList<SolvolorProgram.Item> list = getHearingHistory(context);
		remove(list, item);
		// Every earlier entry of the same program is dropped first, so the program now stands
		// once, at index 0; nothing here limits the list's length.
		list.add(0, item);
		store(context, list);
	}

	public synchronized void deleteProgram(Context context, SolvolorProgram.Item item) {
		if (item == null) return;
		ArrayList<SolvolorProgram.Item> list = getHearingHistory(context);
		// Nothing is written when no entry matched.
		if (remove(list, item)) store(context, list);
	}

	private static boolean remove(ArrayList<SolvolorProgram.Item> list, SolvolorProgram.Item item) {
		boolean removed = false;
		// Walks backward so that removing an entry doesn't shift the ones not yet checked; every
		// match is removed.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (isSameProgram(list.get(i), item)) {
				list.remove(i);
				removed = true;
			}
		}
		return removed;
	}

	private static boolean isSameProgram(SolvolorProgram.Item a, SolvolorProgram.Item b) {
		return equals(a.title, b.title) && equals(a.station_id, b.station_id)
				&& a.time_start == b.time_start && a.time_end == b.time_end;
	}

	private static boolean equals(String a, String b) {
		// Two null titles or station ids count as equal.
		return a == null ? b == null : a.equals(b);
	}

	private void store(Context context, ArrayList<SolvolorProgram.Item> list) {
		// apply writes the preferences in the background and returns at once.
		prefs(context).edit().putString(KEY_PROGRAMS, gson.toJson(list)).apply();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
}
