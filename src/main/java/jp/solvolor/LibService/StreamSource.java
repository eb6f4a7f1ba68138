package jp.solvolor.LibService;

import java.net.URI;

/**
 * A stream of a station as its stream list names it: the API that creates its playlist and the
 * path its chunks are resolved against.
 */
public class StreamSource {
	public String playlist_create_url;
	/** chunks' relative URLs resolve against this; null: against the playlist's URL */
	public String media_url_path;
	public boolean timefree;
	public boolean areafree;

	/** line as an absolute URL, resolved against base (else against playlist_url). */
	public static String resolveUrl(String base, String playlist_url, String line) {
		try {
			URI u = new URI(line);
			if (u.isAbsolute()) return line;
			String b = base != null ? base : playlist_url;
			if (b == null) return line;
			return new URI(b).resolve(u).toString();
		} catch (Throwable e) {
			return line;
		}
	}
}
