/*
 * Reads the API host names from a JSON object in one step and keeps them read-only, since only
 * parse assigns the fields. The set is all-or-nothing: a caller gets either every host or null.
 */
package jp.solvolor.LibBase;

import org.json.JSONObject;

/** The API hosts the server names in its origin JSON; they replace the meta's built-in hosts. */
public class SolvolorHostServerUrl {
	private String host_ssl;
	private String host_http;
	private String host_log;
	private String host_log2;
	private String host_log_share;
	private String host_ssl_v7;
	private String host_account;

	public String getHost_ssl() { return host_ssl; }
	public String getHost_http() { return host_http; }
	public String getHost_log() { return host_log; }
	public String getHost_log2() { return host_log2; }
	public String getHost_log_share() { return host_log_share; }
	public String getHost_ssl_v7() { return host_ssl_v7; }
	public String getHost_account() { return host_account; }

	/** Null unless every host is given. */
	public static SolvolorHostServerUrl parse(JSONObject json) {
		if (json == null) return null;
		SolvolorHostServerUrl u = new SolvolorHostServerUrl();
		u.host_ssl = json.optString("host_ssl", null);
		u.host_http = json.optString("host_http", null);
		u.host_log = json.optString("host_log", null);
		u.host_log2 = json.optString("host_log2", null);
		u.host_log_share = json.optString("host_log_share", null);
		u.host_ssl_v7 = json.optString("host_ssl_v7", null);
		u.host_account = json.optString("host_account", null);
		// A missing key leaves its field null through optString's null default. Any one null
		// discards the whole object, so callers never see a partial set.
		if (u.host_ssl == null || u.host_http == null || u.host_log == null || u.host_log2 == null
				|| u.host_log_share == null || u.host_ssl_v7 == null || u.host_account == null) return null;
		return u;
	}
}
