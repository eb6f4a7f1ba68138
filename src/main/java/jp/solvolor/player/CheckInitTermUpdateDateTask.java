package jp.solvolor.player;

import android.os.AsyncTask;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the server when the terms page at url was last updated (its Last-Modified header). The
 * listener gets that date on the UI thread, or an empty string when the page gives none; a
 * failed request or a status other than 2xx goes to onError.
 */
public class CheckInitTermUpdateDateTask extends AsyncTask<Void, Void, String> {

    interface RequestInitTermUrlListener {
        void onRequestFinished(String updateDate);

        void onError();
    }

    private final String url;
    private final RequestInitTermUrlListener listener;

    public CheckInitTermUpdateDateTask(String url, RequestInitTermUrlListener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        final Request request = new Request.Builder()
                .url(url)
                .head()
                .build();

        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (response.code() >= 200 && response.code() < 300) {
                String updateDate = response.header("Last-Modified");
                return updateDate != null ? updateDate : "";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String updateDate) {
        if (updateDate != null) {
            listener.onRequestFinished(updateDate);
        } else {
            listener.onError();
        }
    }
}
