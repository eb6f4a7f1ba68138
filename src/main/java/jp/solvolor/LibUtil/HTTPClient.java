package jp.solvolor.LibUtil;

import android.os.SystemClock;

import org.w3c.dom.Element;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * HTTP GET/POST with retries, cancellation and an optional file cache. The fields are set by the
 * caller before each request and read after it (rcode, last_error, response_header).
 */
public class HTTPClient {

	// request settings
	public int timeout_connect;
	public int timeout_read;
	/** Time limit of one whole try (connect and transfer), in ms; 0 for none. */
	public int timeout_http;
	public int max_try;
	/** Expected connect and read times, in ms: a slower step is logged. */
	public int time_expect_connect;
	public int time_expect_read;
	/** name, value, name, value... */
	public String[] extra_header;
	/** When set, the request is a POST with this body. */
	public byte[] post_content;
	public String post_content_type;
	/** Returns the body of a non-2xx response too (else null). */
	public boolean allow_error;
	/** Stops after the first network error instead of trying again. */
	public boolean quit_network_error;
	public boolean bDisableKeepAlive;
	/** When false, getFile revalidates an existing cache file (If-Modified-Since). */
	public boolean no_cache;

	// results of the last request
	/** HTTP status, or 0 when no response came (network error, cancel). */
	public int rcode;
	public String last_error;
	public Map<String, List<String>> response_header;

	final LogCategory log;
	final CancelChecker cancel_checker;
	final AtomicBoolean bCancelled = new AtomicBoolean(false);
	CookieManager cookie_pot;
	volatile HttpURLConnection current_conn;

	public HTTPClient(int timeout, int max_try, String category, CancelChecker cancel_checker) {
		this.timeout_connect = timeout;
		this.timeout_read = timeout;
		this.max_try = max_try;
		this.log = new LogCategory("HTTP(" + category + ")");
		this.cancel_checker = cancel_checker;
	}

	public HTTPClient(int timeout, int max_try, String category, final AtomicBoolean cancel_flag) {
		this(timeout, max_try, category, new CancelChecker() {
			@Override public boolean isCancelled() {
				return cancel_flag != null && cancel_flag.get();
			}
		});
	}

	public boolean isCancelled() {
		return bCancelled.get() || (cancel_checker != null && cancel_checker.isCancelled());
	}

	/** Aborts the request in progress and every later one. */
	public void cancel() {
		bCancelled.set(true);
		HttpURLConnection c = current_conn;
		if (c != null) {
			try {
				c.disconnect();
			} catch (Throwable ignored) {
			}
		}
	}

	/** Keeps the cookies the server sets and sends them back on the next requests. */
	public void setCookiePot(boolean enable) {
		cookie_pot = enable ? new CookieManager() : null;
	}

	public byte[] getHTTP(String url) {
		return request(url, null, null);
	}

	public byte[] getHTTP(String url, HTTPClientReceiver receiver) {
		return request(url, receiver, null);
	}

	/**
	 * Downloads the first of urls that answers into dest, or into cache_dir under a name made from
	 * the url when dest is null. Returns the file, or null.
	 */
	public File getFile(File cache_dir, String[] urls, File dest) {
		if (urls == null) return null;
		for (String url : urls) {
			if (url == null || isCancelled()) continue;
			File file = dest;
			if (file == null) {
				if (cache_dir == null) return null;
				if (!cache_dir.isDirectory() && !cache_dir.mkdirs()) {
					last_error = "cannot create cache dir " + cache_dir;
					return null;
				}
				file = new File(cache_dir, TextUtil.url2name(url));
			}
			long since = (!no_cache && file.isFile()) ? file.lastModified() : 0L;
			byte[] data = request(url, null, since > 0 ? since : null);
			if (rcode == 304 && since > 0) return file;
			if (data == null || rcode < 200 || rcode >= 300) continue;
			File tmp = new File(file.getPath() + ".tmp");
			try {
				File parent = file.getParentFile();
				if (parent != null && !parent.isDirectory()) parent.mkdirs();
				OutputStream os = new FileOutputStream(tmp);
				try {
					os.write(data);
				} finally {
					os.close();
				}
				if (!tmp.renameTo(file)) {
					file.delete();
					if (!tmp.renameTo(file)) throw new IOException("rename failed: " + file);
				}
				return file;
			} catch (IOException ex) {
				last_error = ex.getMessage();
				log.e("getFile: %s", ex.getMessage());
				tmp.delete();
			}
		}
		return null;
	}

	/** getFile, then the root element of the file's XML, or null. */
	public Element getXML(File cache_dir, String[] urls) {
		File file = getFile(cache_dir, urls, null);
		if (file == null) return null;
		try {
			return TextUtil.xml_document(file);
		} catch (Throwable ex) {
			last_error = "xml parse error: " + ex.getMessage();
			log.e("%s", last_error);
			return null;
		}
	}

	public String getHeaderString(String name, String defval) {
		Map<String, List<String>> map = response_header;
		if (map == null || name == null) return defval;
		for (Map.Entry<String, List<String>> e : map.entrySet()) {
			if (e.getKey() != null && e.getKey().equalsIgnoreCase(name)) {
				List<String> v = e.getValue();
				if (v != null && !v.isEmpty()) return v.get(0);
			}
		}
		return defval;
	}

	public int getHeaderInt(String name, int defval) {
		String v = getHeaderString(name, null);
		return v == null ? defval : TextUtil.parse_int(v.trim(), defval);
	}

	public void dump_res_header(LogCategory log) {
		Map<String, List<String>> map = response_header;
		log.d("response code=%d", rcode);
		if (map == null) return;
		for (Map.Entry<String, List<String>> e : map.entrySet()) {
			if (e.getKey() == null) continue;
			for (String v : e.getValue()) log.d("%s: %s", e.getKey(), v);
		}
	}

	static String formatHttpDate(long time) {
		SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date(time));
	}

	byte[] request(String url, HTTPClientReceiver receiver, Long if_modified_since) {
		rcode = 0;
		last_error = null;
		response_header = null;
		int tries = max_try < 1 ? 1 : max_try;
		for (int nTry = 0; nTry < tries; ++nTry) {
			if (isCancelled()) {
				last_error = "cancelled";
				return null;
			}
			if (nTry > 0) {
				// wait a little before trying again
				for (int i = 0; i < 10 && !isCancelled(); ++i) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException ignored) {
					}
				}
				if (isCancelled()) {
					last_error = "cancelled";
					return null;
				}
			}
			rcode = 0;
			HttpURLConnection conn = null;
			try {
				long t_start = SystemClock.uptimeMillis();
				conn = (HttpURLConnection) new URL(url).openConnection();
				current_conn = conn;
				conn.setInstanceFollowRedirects(true);
				conn.setUseCaches(false);
				int t_connect = timeout_connect;
				int t_read = timeout_read;
				if (timeout_http > 0) {
					if (t_connect <= 0 || t_connect > timeout_http) t_connect = timeout_http;
					if (t_read <= 0 || t_read > timeout_http) t_read = timeout_http;
				}
				if (t_connect > 0) conn.setConnectTimeout(t_connect);
				if (t_read > 0) conn.setReadTimeout(t_read);
				if (bDisableKeepAlive) conn.setRequestProperty("Connection", "close");
				if (if_modified_since != null) conn.setRequestProperty("If-Modified-Since", formatHttpDate(if_modified_since));
				String[] headers = extra_header;
				if (headers != null) {
					for (int i = 0; i + 1 < headers.length; i += 2) {
						if (headers[i] != null && headers[i + 1] != null) conn.setRequestProperty(headers[i], headers[i + 1]);
					}
				}
				URI uri = null;
				CookieManager pot = cookie_pot;
				if (pot != null) {
					uri = new URI(url);
					Map<String, List<String>> cookies = pot.get(uri, Collections.<String, List<String>>emptyMap());
					for (Map.Entry<String, List<String>> e : cookies.entrySet()) {
						for (String v : e.getValue()) conn.addRequestProperty(e.getKey(), v);
					}
				}
				byte[] post = post_content;
				if (post != null) {
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					if (post_content_type != null) conn.setRequestProperty("Content-Type", post_content_type);
					// not in streaming mode: the connection keeps the body, so the reply of a 401
					// (the member API's error) can still be read from the error stream
					OutputStream os = conn.getOutputStream();
					try {
						os.write(post);
					} finally {
						os.close();
					}
				} else {
					conn.connect();
				}
				int code = conn.getResponseCode();
				long t_connected = SystemClock.uptimeMillis();
				if (time_expect_connect > 0 && t_connected - t_start > time_expect_connect) {
					log.w("slow response: %dms %s", t_connected - t_start, url);
				}
				rcode = code;
				// Looked up by lower-case names (AuthManager's x-solvolor-*), as Android's header map allows.
				response_header = new java.util.TreeMap<>(String.CASE_INSENSITIVE_ORDER);
				for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
					if (h.getKey() != null) response_header.put(h.getKey(), h.getValue());
				}
				if (pot != null) pot.put(uri, response_header);

				InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
				byte[] data;
				if (code >= 200 && code < 300 && receiver != null) {
					long len = conn.getContentLengthLong();
					data = receiver.onHTTPClientStream(new CancelChecker() {
						@Override public boolean isCancelled() {
							return HTTPClient.this.isCancelled();
						}
					}, in, len > Integer.MAX_VALUE ? -1 : (int) len);
					if (in != null) in.close();
					if (data == null) {
						last_error = "receiver failed";
						if (isCancelled()) return null;
						continue;
					}
				} else {
					data = readAll(in);
				}
				long t_read_end = SystemClock.uptimeMillis();
				if (time_expect_read > 0 && t_read_end - t_connected > time_expect_read) {
					log.w("slow transfer: %dms %s", t_read_end - t_connected, url);
				}
				if (code >= 200 && code < 300) return data;
				last_error = String.format(Locale.US, "HTTP %d %s", code, conn.getResponseMessage());
				if (code >= 500 && nTry + 1 < tries && !allow_error) continue;
				return allow_error ? data : null;
			} catch (Throwable ex) {
				rcode = 0;
				last_error = ex.getClass().getSimpleName() + ": " + ex.getMessage();
				if (isCancelled()) return null;
				log.d("try %d/%d failed: %s %s", nTry + 1, tries, last_error, url);
				if (quit_network_error) return null;
			} finally {
				current_conn = null;
				if (conn != null) {
					try {
						conn.disconnect();
					} catch (Throwable ignored) {
					}
				}
			}
		}
		return null;
	}

	byte[] readAll(InputStream in) throws IOException {
		if (in == null) return new byte[0];
		try {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (;;) {
				if (isCancelled()) throw new IOException("cancelled");
				int n = in.read(buf);
				if (n < 0) break;
				bao.write(buf, 0, n);
			}
			return bao.toByteArray();
		} finally {
			in.close();
		}
	}
}
