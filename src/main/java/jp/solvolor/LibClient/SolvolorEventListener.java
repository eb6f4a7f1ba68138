package jp.solvolor.LibClient;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hears the events SolvolorManager hands on (on the UI thread). The ids are those that
 * SolvolorUIBackground, InfoDownloader and the activities fire.
 */
public interface SolvolorEventListener {

	// activity
	public static final int ACTIVITY_RESUME = 1;
	public static final int ACTIVITY_PAUSE = 2;
	// area authentication
	public static final int AREAAUTH_PROGRESS = 101;
	public static final int AREAAUTH_COMPLETE = 102;
	public static final int AREAAUTH_ERROR = 103;
	public static final int AREAAUTH_AREA_CHANGED = 104;
	// playback
	public static final int PLAY_START = 201;
	public static final int PLAY_STOP = 202;
	public static final int PLAY_STATUS_MINOR = 203;
	// downloaded information (InfoDownloader types)
	public static final int DL_APP_INFO = 301;
	public static final int DL_INFORMATION = 303; // the area's notices (URL 109)
	public static final int DL_PROGRAM_NOW = 305;
	public static final int DL_STORE_VERSION = 306;
	// login
	public static final int LOGIN_SESSION_UPDATE_ERROR = 501;
	public static final int LOGIN_USER_ROLL_CHANGED = 502;
	public static final int LOGIN_UNPAID = 503;
	public static final int LOGIN_REFRESH_TOKEN_INVALID = 504;
	public static final int LOGIN_FETCH_USERINFO_FAILED = 505;

	void onEvent(int event_type);

	/** The name of an event id, or null for an unknown id. */
	static String getEventName(int id) {
		return Names.id_str.get(id);
	}

	/** The event names by id, read once from the constants above. */
	final class Names {
		static final ConcurrentHashMap<Integer, String> id_str = new ConcurrentHashMap<>();

		static {
			for (Field f : SolvolorEventListener.class.getFields()) {
				int mod = f.getModifiers();
				if (!Modifier.isStatic(mod) || !Modifier.isFinal(mod) || f.getType() != int.class) continue;
				try {
					id_str.putIfAbsent(f.getInt(null), f.getName());
				} catch (IllegalAccessException ignored) {
				}
			}
		}
	}
}
