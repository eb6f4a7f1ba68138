/*
 * Finds the host server addresses on a background thread. It downloads a config XML from the
 * primary or secondary host, reads its "origin" entry, downloads JSON from that origin and passes
 * the JSON to the config manager. Both downloads run synchronously, and their listeners fill
 * fields before doInBackground checks them. onPostExecute then reports success or failure to the
 * listener on the main thread.
 */
package jp.solvolor.player;

import android.os.AsyncTask;

import java.io.IOException;

import jp.solvolor.LibBase.SolvolorServiceConfigManager;
import jp.solvolor.player.common.SolvolorMeta1;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GetHostServerUrlTask extends AsyncTask<Void, Void, Boolean> {

    interface GetHostServerUrlListener {
        void onSuccess();

        void onError();
    }

    private final SolvolorMeta1 meta;
    private final OkHttpClient client;
    private final GetHostServerUrlListener listener;
    /**
     * Picks which default host is used when no override property is set.
     */
    private final boolean isPrimary;
    /**
     * Starts as the request address. getConfig replaces it with the address that finally answered
     * after any redirects, and that address is what the config manager receives.
     */
    private String url;
    private byte[] data;
    private JSONObject json;

    public GetHostServerUrlTask(SolvolorMeta1 meta, OkHttpClient client, boolean isPrimary, GetHostServerUrlListener listener) {
        this.meta = meta;
        this.client = client;
        this.listener = listener;
        this.isPrimary = isPrimary;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // aSmartPhone7o.xmlを取得
        // The system property solvolor.config_host (scheme and host, e.g. http://127.0.0.1:8080)
        // points both attempts at another server.
        String configHost = System.getProperty("solvolor.config_host");
        if (isPrimary) {
            this.url = (configHost != null ? configHost : "https://solvolor.jp") + "/res/app/config/aSmartPhone7o.xml";
        } else {
            this.url = (configHost != null ? configHost : "https://api.solvolor.jp") + "/res/app/config/aSmartPhone7o.xml";
        }
        this.getConfig(url, new GetResultListener() {
            @Override
            public void onSuccess(Result result) {
                // Runs synchronously inside getConfig, so url and data are set before the null
                // check below.
                url = result.url;
                data = result.data;
            }

            @Override
            public void onError() {
                data = null;
            }
        }, 0);

        // data starts as null and is nulled on error, so a failed fetch ends the task as
        // unsuccessful.
        if (data == null) {
            return false;
        }

        SolvolorServiceConfigManager util = App1.createSolvolorServiceConfigManager(url, data);
        String origin = util.getConfig().get1("origin");

        if (origin == null) {
            return false;
        }

        this.getJson(origin, new GetResultListener() {
            @Override
            public void onSuccess(Result result) {
                json = result.json;
            }

            @Override
            public void onError() {
                json = null;
            }
        }, 0);

        if (json == null) {
            return false;
        }

        // If the manager rejects the JSON, that also counts as a failure.
        if (!util.setSolvolorHostServerUrl(json)) {
            return false;
        }

        // meta and the app's configuration change only after every step succeeds; any failure
        // leaves them as they were.
        App1.serviceConfigManager = util;
        meta.setHostServerUrl(util.getHostServerUrls());

        return true;

    }

    @Override
    protected void onPostExecute(Boolean isSuccessful) {
        if (isSuccessful) {
            listener.onSuccess();
        } else {
            listener.onError();
        }
    }

    /**
     * Receives the outcome of one synchronous fetch, including any redirects and retries behind
     * it.
     */
    private interface GetResultListener {
        void onSuccess(Result result);
        void onError();
    }

    /**
     * Carries the result of a fetch: getConfig fills url and data, and getJson fills only json.
     */
    private static class Result {
        private final String url;
        private final byte[] data;
        private final JSONObject json;

        public Result(String url, byte[] data, JSONObject json) {
            this.url = url;
            this.data = data;
            this.json = json;
        }
    }

    /**
     * A 2xx status with a body succeeds, and one with no body fails at once. A 3xx status follows
     * the Location header with the retry count reset to 0, or fails if the header is missing. Any
     * other status or an IOException retries the same address, and since the count runs from 0 to
     * 5, an address is tried at most six times before onError.
     */
    private void getConfig(String url, GetResultListener listener, int retry) {
        if (retry > 5) {
            listener.onError();
            return;
        }
        final Request request = new Request.Builder()
                .url(url)
                .build();

        Response response = null;
        try {
            response = this.client.newCall((request)).execute();
            if (response.code() >= 200 && response.code() < 300) {
                if (response.body() != null) {
                    listener.onSuccess(new Result(url, response.body().bytes(), null));
                } else {
                    listener.onError();
                }
            } else if (response.code() >= 300 && response.code() < 400) {
                String result = response.header("location");
                response.close();
                if (result != null) {
                    this.getConfig(result, listener, 0);
                } else {
                    listener.onError();
                }
            } else {
                response.close();
                this.getConfig(url, listener, retry + 1);
            }
        } catch (IOException e) {
            e.printStackTrace();
            this.getConfig(url, listener, retry + 1);
        }
    }

    /**
     * Uses the same status and retry rules as getConfig, except that the body is parsed as a JSON
     * object. A body that is not valid JSON fails at once without a retry.
     */
    private void getJson(String url, GetResultListener listener, int retry) {
        if (retry > 5) {
            listener.onError();
            return;
        }
        final Request request = new Request.Builder()
                .url(url)
                .build();

        Response response = null;
        try {
            response = this.client.newCall((request)).execute();
            if (response.code() >= 200 && response.code() < 300) {
                if (response.body() != null) {
                    listener.onSuccess(new Result(null, null, new JSONObject(response.body().string())));
                } else {
                    listener.onError();
                }
            } else if (response.code() >= 300 && response.code() < 400) {
                String result = response.header("location");
                response.close();
                if (result != null) {
                    this.getJson(result, listener, 0);
                } else {
                    listener.onError();
                }
            } else {
                response.close();
                this.getJson(url, listener, retry + 1);
            }
        } catch (IOException e) {
            e.printStackTrace();
            this.getJson(url, listener, retry + 1);
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onError();
        }
    }
}
