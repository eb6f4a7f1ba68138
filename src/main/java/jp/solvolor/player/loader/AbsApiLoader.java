/*
 * Serves as the base AsyncTaskLoader: it fetches one URL over HTTP and leaves parsing to the
 * subclass. onStartLoading first looks in a process-wide LRU cache under the subclass's cache key,
 * and delivers a valid entry without touching the network. Otherwise it calls forceLoad, which
 * runs loadInBackground, then httpRequest (POST when post params were set, GET otherwise), then
 * parse. deliverResult stores each non-null result under the key the result itself reports. The
 * lookup key therefore comes from the loader, but the stored key comes from the result.
 */
package jp.solvolor.Player.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;
import androidx.collection.LruCache;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.ParseException;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.HttpConnectionParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.solvolor.Player.model.IApiResult;

/**
 * API Call Loader ベースクラス
 * ApiCallLoader for loading data api
 *
 * @param <T> is {@link IApiResult}
 */
public abstract class AbsApiLoader<T extends IApiResult> extends AsyncTaskLoader<T> {

    /**
     * Created fresh in httpRequest and shut down and cleared in loadInBackground's finally block,
     * so it lives for exactly one load.
     */
    private DefaultHttpClient client = null;
    /**
     * Shared by every loader instance and subclass, and holds ten entries because LruCache counts
     * each entry as one by default. Both readers and writers lock on this object.
     */
    private static LruCache<String, IApiResult> caches = new LruCache<String, IApiResult>(10);

    protected abstract String getUrl();

    /**
     * Returning null turns off the cache lookup in onStartLoading.
     */
    protected abstract String getCacheKey(String url);

    /**
     * @see {@link #httpRequest(String)}
     */
    protected abstract T parse(HttpResponse response, String cache_key) throws ParseException;

    public AbsApiLoader(Context context) {
        super(context);
    }

    private HashMap<String, String> postParams;

    {
        // Non-empty post params switch httpRequest from GET to POST. setPostParams with a key that
        // was already set replaces the earlier value.
        postParams = new HashMap<String, String>();
    }

    protected void setPostParams(String key, String value) {
        this.postParams.put(key, value);
    }

    @Override
    public T loadInBackground() {
        // A protocol, IO or parse failure is printed and leaves result null. The null is still
        // returned and delivered to the caller.
        T result = null;
        try {
            String url = getUrl();
            String cache_key = getCacheKey(url);
            HttpResponse response = httpRequest(url);
            // The cache key is handed to parse so the result can carry it; deliverResult later
            // reads it back through data.getCacheKey().
            result = parse(response, cache_key);

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } finally {
            // Shutting down after parse returns means parse must read the response body completely
            // before it returns.
            if (client != null) {
                client.getConnectionManager().shutdown();
                client = null;
            }
        }
        return result;
    }

    /**
     * 読み込み時、キャッシュ
     */
    @Override
    protected void onStartLoading() {
        // A valid cached entry is delivered through super.deliverResult, which skips storing the
        // same object again, and no network load starts. An invalid entry is evicted and the
        // method falls through to a fresh load.
        synchronized (caches) {
            String key = getCacheKey(getUrl());
            if (key != null) {
                IApiResult cache = caches.get(key);
                if (cache != null) {
                    if (cache.isValid()) {
                        try {
                            @SuppressWarnings("unchecked")
                            T t = (T) cache;
                            super.deliverResult(t);
                            return;
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                    } else {
                        caches.remove(key);
                    }
                }
            }
        }
        // Reached whenever there is no key, no cache entry, or no valid entry.
        forceLoad();
    }

    /**
     * 取得した結果をキャッシュに保存
     */
    @Override
    public void deliverResult(T data) {
        // Null results reach the caller but are never cached. A result equal to the cached one
        // leaves the old object in place; a different one replaces it.
        if (data != null) {
            String cache_key = data.getCacheKey();
            if (cache_key != null) {
                synchronized (caches) {
                    IApiResult cache = caches.get(cache_key);
                    if (cache == null) {
                        caches.put(cache_key, data);
                    } else {
                        if (!cache.equals(data)) {
                            caches.remove(cache_key);
                            caches.put(cache_key, data);
                        }
                    }
                }
            }
        }
        super.deliverResult(data);
    }

    /**
     * HTTP接続を行う。postParams があれば POST、なければ GET
     */
    private HttpResponse httpRequest(String url) throws ClientProtocolException, IOException {
        client = new DefaultHttpClient();
        // Connection setup and socket reads each give up after 3000 ms.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 3000);
        HttpConnectionParams.setSoTimeout(client.getParams(), 3000);

        HttpUriRequest request = null;
        // The params come from a HashMap, so their order in the form body is not fixed. The body
        // is URL-encoded as UTF-8.
        if (postParams.size() > 0) {
            request = new HttpPost(url);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            for (Map.Entry<String, String> e : postParams.entrySet()) {
                params.add(new BasicNameValuePair(e.getKey(), e.getValue()));
            }
            ((HttpPost) request).setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        } else {
            request = new HttpGet(url);
        }

        return client.execute(request);
    }
}
