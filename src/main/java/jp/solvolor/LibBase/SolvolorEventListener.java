/*
 * Base for event receivers that can also turn a numeric id back into a constant name. It reflects
 * over the public static final int fields inherited from Solvolor. getEventName builds the map on
 * first use, and both methods are synchronized on the class, so a lookup never sees a half-built
 * map.
 */
package jp.solvolor.LibBase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.ConcurrentHashMap;

import jp.solvolor.LibUtil.LogCategory;

public abstract class SolvolorEventListener implements Solvolor {
	static ConcurrentHashMap<Integer, String> id_str;

	public static synchronized String getEventName(int id) {
		if (id_str == null)
			test_name(new LogCategory("SolvolorEventListener"));
		// Returns null for an id that no constant carries.
		return id_str.get(id);
	}

	public abstract void onEvent(int id, int detail);

	// 公開int定数の名前を値から引けるようにする
	public static synchronized void test_name(LogCategory log) {
		// Each call replaces the map with a fresh one, so calling it again rebuilds from scratch.
		id_str = new ConcurrentHashMap<Integer, String>();
		try {
			Class<?> cls = SolvolorEventListener.class;
			for (Field f : cls.getFields()) {
				int mod = f.getModifiers();
				if (!Modifier.isFinal(mod))
					continue;
				if (!Modifier.isStatic(mod))
					continue;
				if (!Modifier.isPublic(mod))
					continue;
				if (!f.getType().equals(int.class))
					continue;
				String s_id = f.getName();
				int n_id = f.getInt(null);
				// For shared values, the first field in getFields order keeps the name and later
				// ones are only logged.
				if (id_str.containsKey(n_id)) {
					log.e("%d %s !!duplicate!!", n_id, s_id);
				} else {
					id_str.put(n_id, s_id);
				}
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}
};
