package jp.solvolor.LibUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** One shared OkHttp client; callers derive their own clients from it. */
public class OkHttpManager {
	static final LogCategory log = new LogCategory("OkHttpManager");
	static OkHttpManager instance;

	final OkHttpClient client = new OkHttpClient();

	public static synchronized OkHttpManager getInstance() {
		if (instance == null) instance = new OkHttpManager();
		return instance;
	}

	/** A builder sharing the shared client's connection pool and dispatcher. */
	public OkHttpClient.Builder createCustomClient() {
		return client.newBuilder();
	}

	/** Sends a tracking GET in the background; the answer is only logged. */
	public void requestTetAsync(OkHttpClient okHttpClient, String url) {
		if (url == null || url.isEmpty()) return;
		final Request request;
		try {
			request = new Request.Builder().url(url).get().build();
		} catch (IllegalArgumentException ex) {
			log.e("bad url: %s", url);
			return;
		}
		(okHttpClient != null ? okHttpClient : client).newCall(request).enqueue(new Callback() {
			@Override public void onFailure(Call call, IOException e) {
				log.d("tracking failed: %s %s", url, e.getMessage());
			}

			@Override public void onResponse(Call call, Response response) {
				log.d("tracking %d %s", response.code(), url);
				response.close();
			}
		});
	}
}
