/*
 * Gives a SharedPreferences view of one JSON file, in which each key maps to an object holding a
 * type tag "t" and a value "v". getInstance returns one shared instance per path and read-only
 * flag. It reloads that instance when the file's modification time or length differs from what was
 * last loaded or saved. Edits collect in ConfigurationEditorSP and are merged into the map on
 * commit after a reload. They are then written through a temporary file and reported to the
 * registered listeners key by key.
 */
package jp.solvolor.LibUtil;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * SharedPreferences kept in a file of our own choice (a JSON object of typed values). One
 * instance a path is shared by every caller; it reloads when the file was changed behind it
 * (replaced, renamed over, deleted).
 */
public class ConfigurationFileSP implements SharedPreferences {

	/**
	 * Keyed by path, with "#ro" added for read-only ones, so a read-only and a writable instance
	 * of one path keep separate maps.
	 */
	static final HashMap<String, ConfigurationFileSP> instances = new HashMap<>();

	/**
	 * @param bReadOnly when true, edits are kept in memory only and never written to the file.
	 */
	public static ConfigurationFileSP getInstance(String path, boolean bReadOnly) throws IOException {
		synchronized (instances) {
			String key = path + (bReadOnly ? "#ro" : "");
			ConfigurationFileSP sp = instances.get(key);
			if (sp == null) {
				sp = new ConfigurationFileSP(new File(path), bReadOnly);
				instances.put(key, sp);
			}
			// Runs on every lookup, so a cached instance still picks up a file changed since the
			// last call.
			sp.reloadIfChanged();
			return sp;
		}
	}

	final File file;
	final boolean bReadOnly;
	final HashMap<String, Object> map = new HashMap<>();
	final ArrayList<OnSharedPreferenceChangeListener> listeners = new ArrayList<>();
	/**
	 * Starting at -1 makes the first reloadIfChanged load, since a missing file reads as 0 and an
	 * existing one as its real values.
	 */
	long loaded_mtime = -1L;
	long loaded_length = -1L;

	ConfigurationFileSP(File file, boolean bReadOnly) {
		this.file = file;
		this.bReadOnly = bReadOnly;
	}

	synchronized void reloadIfChanged() throws IOException {
		long mtime = file.exists() ? file.lastModified() : 0L;
		long length = file.exists() ? file.length() : 0L;
		if (mtime == loaded_mtime && length == loaded_length) return;
		// The map is cleared before parsing: on a JSON error it stays empty and the stamps keep
		// their old values, so the next call tries again.
		map.clear();
		if (file.isFile()) {
			String text = TextUtil.decodeUTF8(TextUtil.loadFile(file));
			try {
				// A null or empty text is read as an empty object.
				JSONObject root = new JSONObject(text == null || text.isEmpty() ? "{}" : text);
				for (Iterator<String> it = root.keys(); it.hasNext(); ) {
					String k = it.next();
					JSONObject e = root.optJSONObject(k);
					// Top-level values that are not objects are skipped; an object with an unknown
					// tag or a missing field fails the whole load.
					if (e == null) continue;
					map.put(k, decodeValue(e));
				}
			} catch (JSONException ex) {
				throw new IOException("broken configuration file: " + file, ex);
			}
		}
		loaded_mtime = mtime;
		loaded_length = length;
	}

	static Object decodeValue(JSONObject e) throws JSONException {
		String t = e.getString("t");
		switch (t) {
			case "s": return e.getString("v");
			case "i": return e.getInt("v");
			case "l": return e.getLong("v");
			// Floats are stored as JSON doubles and narrowed back here.
			case "f": return (float) e.getDouble("v");
			case "b": return e.getBoolean("v");
			case "S": {
				JSONArray a = e.getJSONArray("v");
				HashSet<String> set = new HashSet<>();
				for (int i = 0; i < a.length(); ++i) set.add(a.getString(i));
				return set;
			}
			default: throw new JSONException("unknown type " + t);
		}
	}

	static JSONObject encodeValue(Object v) throws JSONException {
		JSONObject e = new JSONObject();
		if (v instanceof String) e.put("t", "s").put("v", v);
		else if (v instanceof Integer) e.put("t", "i").put("v", v);
		else if (v instanceof Long) e.put("t", "l").put("v", v);
		else if (v instanceof Float) e.put("t", "f").put("v", ((Float) v).doubleValue());
		else if (v instanceof Boolean) e.put("t", "b").put("v", v);
		else if (v instanceof Set) {
			JSONArray a = new JSONArray();
			for (Object o : (Set<?>) v) a.put(o);
			e.put("t", "S").put("v", a);
		} else throw new JSONException("unsupported value " + v);
		return e;
	}

	synchronized boolean save() {
		// Read-only instances report success without touching the disk, so committed edits live
		// only in the map.
		if (bReadOnly) return true;
		try {
			JSONObject root = new JSONObject();
			for (Map.Entry<String, Object> en : map.entrySet()) root.put(en.getKey(), encodeValue(en.getValue()));
			File parent = file.getParentFile();
			if (parent != null && !parent.isDirectory()) parent.mkdirs();
			// Writing a side file and then renaming it keeps a half-written file from replacing
			// the old one; if the rename fails, the old file is deleted and the rename tried once
			// more.
			File tmp = new File(file.getPath() + ".tmp");
			OutputStream os = new FileOutputStream(tmp);
			try {
				os.write(TextUtil.encodeUTF8(root.toString()));
			} finally {
				os.close();
			}
			if (!tmp.renameTo(file)) {
				file.delete();
				if (!tmp.renameTo(file)) return false;
			}
			// Recording the stamps of this write keeps the next reloadIfChanged from reading the
			// file back.
			loaded_mtime = file.lastModified();
			loaded_length = file.length();
			return true;
		} catch (Throwable ex) {
			ex.printStackTrace();
			return false;
		}
	}

	@Override public synchronized Map<String, ?> getAll() {
		return new HashMap<>(map);
	}

	@Override public synchronized String getString(String key, String defValue) {
		Object v = map.get(key);
		return v instanceof String ? (String) v : defValue;
	}

	@SuppressWarnings("unchecked")
	@Override public synchronized Set<String> getStringSet(String key, Set<String> defValues) {
		Object v = map.get(key);
		// A copy is returned, so callers cannot change the stored set.
		return v instanceof Set ? new HashSet<>((Set<String>) v) : defValues;
	}

	@Override public synchronized int getInt(String key, int defValue) {
		Object v = map.get(key);
		if (v instanceof Integer) return (Integer) v;
		// Unlike getString and getStringSet, which fall back to the default, the number and
		// boolean getters throw when the key holds another type.
		if (v != null) throw new ClassCastException(key + " is not an int");
		return defValue;
	}

	@Override public synchronized long getLong(String key, long defValue) {
		Object v = map.get(key);
		if (v instanceof Long) return (Long) v;
		if (v != null) throw new ClassCastException(key + " is not a long");
		return defValue;
	}

	@Override public synchronized float getFloat(String key, float defValue) {
		Object v = map.get(key);
		if (v instanceof Float) return (Float) v;
		if (v != null) throw new ClassCastException(key + " is not a float");
		return defValue;
	}

	@Override public synchronized boolean getBoolean(String key, boolean defValue) {
		Object v = map.get(key);
		if (v instanceof Boolean) return (Boolean) v;
		if (v != null) throw new ClassCastException(key + " is not a boolean");
		return defValue;
	}

	@Override public synchronized boolean contains(String key) {
		return map.containsKey(key);
	}

	@Override public ConfigurationEditorSP edit() {
		return new ConfigurationEditorSP();
	}

	@Override public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener l) {
		synchronized (listeners) {
			listeners.add(l);
		}
	}

	@Override public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener l) {
		synchronized (listeners) {
			listeners.remove(l);
		}
	}

	/** Collects changes; commit() writes them to the file at once, apply() too. */
	public class ConfigurationEditorSP implements SharedPreferences.Editor {
		final HashMap<String, Object> puts = new HashMap<>();
		final HashSet<String> removes = new HashSet<>();
		boolean bClear;

		@Override public ConfigurationEditorSP putString(String key, String value) {
			if (value == null) return remove(key);
			puts.put(key, value);
			return this;
		}

		@Override public ConfigurationEditorSP putStringSet(String key, Set<String> values) {
			if (values == null) return remove(key);
			puts.put(key, new HashSet<>(values));
			return this;
		}

		@Override public ConfigurationEditorSP putInt(String key, int value) {
			puts.put(key, value);
			return this;
		}

		@Override public ConfigurationEditorSP putLong(String key, long value) {
			puts.put(key, value);
			return this;
		}

		@Override public ConfigurationEditorSP putFloat(String key, float value) {
			puts.put(key, value);
			return this;
		}

		@Override public ConfigurationEditorSP putBoolean(String key, boolean value) {
			puts.put(key, value);
			return this;
		}

		@Override public ConfigurationEditorSP remove(String key) {
			puts.remove(key);
			// A put already pending for the key is dropped, but a later put still wins because
			// commit applies removes before puts: remove("a").putInt("a", 1) leaves a = 1.
			removes.add(key);
			return this;
		}

		@Override public ConfigurationEditorSP clear() {
			bClear = true;
			return this;
		}

		@Override public boolean commit() {
			HashSet<String> changed = new HashSet<>();
			boolean ok;
			synchronized (ConfigurationFileSP.this) {
				try {
					// Reloading first merges the edits into what the file holds now, not into a
					// map that another writer may have outdated.
					reloadIfChanged();
				} catch (IOException ex) {
					ex.printStackTrace();
					return false;
				}
				if (bClear) {
					// Clear counts every key held before it as changed; removes and puts then
					// apply to the emptied map.
					changed.addAll(map.keySet());
					map.clear();
				}
				for (String k : removes) {
					if (map.remove(k) != null) changed.add(k);
				}
				for (Map.Entry<String, Object> e : puts.entrySet()) {
					map.put(e.getKey(), e.getValue());
					// A put is reported as changed even when it stores the value already held.
					changed.add(e.getKey());
				}
				ok = save();
			}
			// Listeners run after the lock is released, on the committing thread, even when save
			// failed; the list is copied so a listener may unregister during the loop.
			ArrayList<OnSharedPreferenceChangeListener> tmp;
			synchronized (listeners) {
				tmp = new ArrayList<>(listeners);
			}
			for (OnSharedPreferenceChangeListener l : tmp) {
				for (String k : changed) l.onSharedPreferenceChanged(ConfigurationFileSP.this, k);
			}
			return ok;
		}

		/**
		 * Synchronous: the write completes before apply returns.
		 */
		@Override public void apply() {
			commit();
		}
	}
}
