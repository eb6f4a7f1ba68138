/*
 * Opens a session in two steps that share one Env. loadStreamList must succeed first, because
 * createPlaylist reads the env.stream_selected it sets. Both report progress and failure through
 * env.setSessionState and return false on failure, and createPlaylist also sets env.stop_reason
 * when playing must stop. Both set env.client's allow_error and extra_header for their request and
 * clear them again, so the token header doesn't stay on the shared client.
 */
package jp.solvolor.LibService;

import android.content.Context;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.solvolor.LibBase.PlayStopReason;
import jp.solvolor.LibBase.SessionState;
import jp.solvolor.LibBase.SolvolorMeta;
import jp.solvolor.LibBase.SolvolorPlaySpec;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.TextUtil;
import jp.solvolor.LibUtil.WorkerBase;

/**
 * Opens a streaming session for StreamEngine: loadStreamList picks the station's stream from its
 * stream list, createPlaylist asks the stream's playlist API (with the area authentication's
 * token) for the session's playlist URL.
 */
public class PlaylistCreator {
	static final LogCategory log = new LogCategory("PlaylistCreator");

	/** What the engine hands in and gets back. */
	public static abstract class Env {
		public AtomicBoolean bCancelled;
		public HTTPClient client;
		public SolvolorPlaySpec spec;
		public WorkerBase worker;
		public File cache_dir;
		/** out: the stream chosen by loadStreamList */
		public StreamSource stream_selected;
		/** out: the playlist of the session */
		public String playlist_url;
		/** a time-free session reopened after an error starts here (ms) instead of at the spec's seek_time; 0 for none */
		public long retry_seek_time;
		/** out: set when playing must stop instead of retrying */
		public PlayStopReason stop_reason = PlayStopReason.NoError;

		public abstract void setSessionState(SessionState st);

		/**
		 * This overload is used after a failed or refused request, with the client that made it;
		 * the other marks steps and data errors.
		 */
		public abstract void setSessionState(HTTPClient client, SessionState st);
	}

	final SolvolorMeta app_meta;
	final Context context;

	public PlaylistCreator(SolvolorMeta app_meta, Context context) {
		this.app_meta = app_meta;
		this.context = context;
	}

	/**
	 * Reads the station's stream list ({@code <url timefree="0|1" areafree="0|1"
	 * playlist_create_url=".." media_url_path=".."/>}) and picks the stream for the spec.
	 */
	public boolean loadStreamList(Env env) {
		env.setSessionState(SessionState.StreamList);
		HTTPClient client = env.client;
		String url = app_meta.getURL(SolvolorMeta.URL_STREAM_LIST, env.spec.station.id);
		// Cleared because createPlaylist sets both on the same client.
		client.allow_error = false;
		client.extra_header = null;
		File file = client.getFile(env.cache_dir, new String[]{url}, null);
		if (file == null) {
			env.setSessionState(client, SessionState.StreamListNetworkError);
			return false;
		}
		Element root = TextUtil.xml_document(file);
		if (root == null) {
			env.setSessionState(SessionState.StreamListDataError);
			return false;
		}
		boolean timefree = env.spec.isTimeShift();
		boolean areafree = env.spec.areafree_only;
		ArrayList<StreamSource> list = new ArrayList<>();
		NodeList ns = root.getElementsByTagName("url");
		for (int i = 0; i < ns.getLength(); ++i) {
			NamedNodeMap a = ns.item(i).getAttributes();
			StreamSource s = new StreamSource();
			s.timefree = "1".equals(TextUtil.getAttrValue(a, "timefree"));
			s.areafree = "1".equals(TextUtil.getAttrValue(a, "areafree"));
			s.playlist_create_url = TextUtil.getAttrValue(a, "playlist_create_url");
			s.media_url_path = TextUtil.getAttrValue(a, "media_url_path");
			// An entry without playlist_create_url is skipped; a missing timefree or areafree
			// attribute counts as 0.
			if (s.playlist_create_url == null) continue;
			list.add(s);
		}
		// The first entry in document order whose two flags both equal the spec's wins. A
		// time-shift spec that is not areafree_only therefore needs timefree="1" and areafree
		// other than "1".
		for (StreamSource s : list) {
			if (s.timefree == timefree && s.areafree == areafree) {
				env.stream_selected = s;
				return true;
			}
		}
		log.e("no stream for timefree=%s areafree=%s station=%s", timefree, areafree, env.spec.station.id);
		env.setSessionState(SessionState.StreamListDataError);
		return false;
	}

	/** Asks the playlist API for the session; its answer's first line is the playlist's URL. */
	public boolean createPlaylist(Env env) {
		SolvolorPlaySpec spec = env.spec;
		StreamSource stream = env.stream_selected;
		if (stream == null) {
			env.setSessionState(SessionState.StreamListDataError);
			return false;
		}
		String token = spec.auth_result == null ? null : spec.auth_result.getAuthToken();
		// Without a token the stop reason is AreaChanged, so playing stops instead of retrying.
		if (token == null || token.isEmpty()) {
			env.setSessionState(SessionState.Auth2AuthError);
			env.stop_reason = PlayStopReason.AreaChanged;
			return false;
		}
		env.setSessionState(SessionState.Playlist);
		StringBuilder sb = new StringBuilder(stream.playlist_create_url);
		// For playlist_create_url /pl and station ABC this gives
		// /pl?station_id=ABC&l=<buffer_duration>; a URL that already has a query gets & instead. A
		// time-shift spec adds ft, to and seek, and a retry_seek_time above 0 takes the place of
		// seek_time.
		sb.append(stream.playlist_create_url.contains("?") ? '&' : '?');
		sb.append("station_id=").append(spec.station.id);
		sb.append("&l=").append(spec.buffer_duration);
		if (spec.isTimeShift()) {
			sb.append("&ft=").append(spec.program_start);
			sb.append("&to=").append(spec.program_end);
			sb.append("&seek=").append(env.retry_seek_time > 0 ? env.retry_seek_time : spec.seek_time);
		}
		HTTPClient client = env.client;
		// allow_error is on only for this request; the 4xx branch below reads the reply body.
		client.allow_error = true;
		// The user header is the auth result's install ID, or the app's when that is null.
		client.extra_header = new String[]{
				"X-Solvolor-App", app_meta.getAppID(),
				"X-Solvolor-App-Version", app_meta.getAppVersion(),
				"X-Solvolor-User", spec.auth_result.getInstallID() != null ? spec.auth_result.getInstallID() : app_meta.getInstallID(),
				"X-Solvolor-Device", app_meta.getDeviceName(),
				"X-Solvolor-AuthToken", token,
		};
		byte[] data = client.getHTTP(sb.toString());
		// Reset right after the request so the token header and error mode don't carry over to
		// later uses of the client.
		client.extra_header = null;
		client.allow_error = false;
		// A 4xx reply's body is read as a PlayStopReason, and a body it doesn't know falls back to
		// StreamListError. 401 and 403 mark an auth error, and other 4xx codes mark a response
		// error.
		if (client.rcode >= 400 && client.rcode < 500) {
			String body = data == null ? "" : TextUtil.decodeUTF8(data).trim();
			PlayStopReason reason = PlayStopReason.parse(body);
			env.setSessionState(client, client.rcode == 401 || client.rcode == 403 ? SessionState.Auth2AuthError : SessionState.PlaylistResponseError);
			env.stop_reason = reason != null ? reason : PlayStopReason.StreamListError;
			return false;
		}
		// Any other code of 100 or more that isn't 200 fails without a stop reason; a code under
		// 100 goes on to the data check.
		if (client.rcode >= 100 && client.rcode != 200) {
			env.setSessionState(client, SessionState.PlaylistResponseError);
			return false;
		}
		if (data == null) {
			env.setSessionState(client, SessionState.PlaylistNetworkError);
			return false;
		}
		String text = TextUtil.decodeUTF8(data).trim();
		int nl = text.indexOf('\n');
		// Only the first line counts: an answer of a URL line followed by more lines yields just
		// that URL, trimmed.
		String url = (nl >= 0 ? text.substring(0, nl) : text).trim();
		if (url.isEmpty()) {
			env.setSessionState(client, SessionState.PlaylistResponseError);
			return false;
		}
		env.playlist_url = StreamSource.resolveUrl(null, sb.toString(), url);
		env.setSessionState(SessionState.Opened);
		return true;
	}
}
