/*
 * Fragment that shows app information. It sends a view event and fills the version and update
 * labels. It then fetches a text file named by the app ID from a meta-supplied base URL and shows
 * it as plain text in a WebView. The fetch runs in an AsyncTask, so network I/O stays off the main
 * thread, and its result is applied only if the fragment still has a view. The close button goes
 * back through the activity.
 */
package jp.solvolor.player;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.player.common.SolvolorMeta1;

public class V6FragmentAppDetail extends SolvolorFragmentBase {

	SolvolorMeta1 app_meta;
	WebView webView_appDetail;

	ImageButton button_CloseDetail;

	private final String VERSION_CODE_STR ="Version: ";
	private final String LAST_UPDATE_STR = "Last updated: ";
	private static final String TAG = "V6FragmentAppDetail";

	public static V6FragmentAppDetail create() {
		Bundle args = new Bundle();
        V6FragmentAppDetail instance = new V6FragmentAppDetail();
		instance.setArguments(args);
		return instance;
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.v6_frag_detail_app, container, false);
	}

	@Override public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);

		KarteManager.getInstance().sendViewEvent("mypage_app_info", "アプリ情報");
		// These labels are looked up on the activity, not on the fragment's view v.
		TextView versionCode = env.act.findViewById(R.id.detail_app_versioncode);
		TextView lastUpdate = env.act.findViewById(R.id.detail_app_lastupdate);

		versionCode.setText(VERSION_CODE_STR + "7.5.6");
		lastUpdate.setText(LAST_UPDATE_STR + "2023/1/10");



		webView_appDetail = v.findViewById(R.id.webView_appDetail);
		button_CloseDetail = v.findViewById(R.id.button_CloseDetail);
		app_meta = env.getMeta();
		// With base URL B and app ID A, the file fetched is B/v2/appinfo/A.txt.
		final String fileURL = String.format("%s/v2/appinfo/%s.txt",env.getMeta().getURL(50),  app_meta.getAppID());
		WebSettings webSettings = webView_appDetail.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView_appDetail.setVerticalScrollBarEnabled(false);
		webView_appDetail.setHorizontalScrollBarEnabled(false);

		AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... voids) {
				// On any exception the text read so far is returned. If the stream never opened,
				// that text is empty and the WebView shows an empty page.
				String contentData = "";
				BufferedReader reader = null;
				try {
					URL contentUrl = new URL(fileURL);
					reader = new BufferedReader(new InputStreamReader(contentUrl.openStream()));
					String line = null;
					while ((line = reader.readLine()) != null) {
						// readLine strips line terminators, so each line gets its "\n" back here.
						contentData += line + "\n";
					}
				}catch (Exception e){
					Log.e(TAG, String.valueOf(e.getMessage()), e);
				}finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (Exception ignored) {
						}
					}
				}
				return contentData;
			}

			@Override
			protected void onPostExecute(String s) {
				super.onPostExecute(s);
				// The task may finish after the view was destroyed. A null getView means the
				// WebView must not be touched.
				if (getView() == null) {
					return;
				}
				// The content is shown as plain UTF-8 text with no base URL, so it is not parsed
				// as HTML.
				webView_appDetail.loadDataWithBaseURL(null, s, "text/plain", "UTF-8", null);
			}
		}.execute();

		button_CloseDetail.setOnClickListener((View view)->{
			env.act.onBackPressed();
		});

	}
}
