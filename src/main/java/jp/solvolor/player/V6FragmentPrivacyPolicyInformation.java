/*
 * Shows a policy page in a WebView under a header title, with a close button that acts as the back
 * key. Links tapped in the page go through openUrlHandling. The policy page itself reloads in
 * place over https, other http and https links open in the external browser, and links of the
 * app's custom scheme can switch a stored data-transfer flag and show an alert with the result.
 */
package jp.solvolor.player;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.IOException;

import jp.solvolor.LibClient.DataUtil;
import jp.solvolor.LibUtil.ConfigurationFileSP;

/*
    インフォマティブデータに関するポリシー
 */
public class V6FragmentPrivacyPolicyInformation extends SolvolorFragmentBase {

	private final static String LOAD_HTTPS_URL =
			"https://solvolor.jp/rg/app/sp_informative_data.html";
	private final static String LOAD_URL =
			"http://solvolor.jp/rg/app/sp_informative_data.html";

	private TextView textView_Privacy;
	private ImageButton button_ClosePrivacy;
	private WebView webView_privacyPolicy;

	public static V6FragmentPrivacyPolicyInformation create() {
		Bundle args = new Bundle();
		V6FragmentPrivacyPolicyInformation frag = new V6FragmentPrivacyPolicyInformation();
		frag.setArguments(args);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		return inflater.inflate(R.layout.v6_frag_city_information, container, false);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		textView_Privacy = v.findViewById(R.id.textView_CurrentTime);
		webView_privacyPolicy = v.findViewById(R.id.view_topic_type);
		button_ClosePrivacy = v.findViewById(R.id.buttonPanel);
		textView_Privacy.setText("インフォマティブデータに関するポリシー");
		// getDimension already returns pixels, so the size is applied in COMPLEX_UNIT_PX to avoid
		// scaling it a second time.
		textView_Privacy.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.header_footer_left_right_padding));

		webView_privacyPolicy.getSettings().setJavaScriptEnabled(true);
		webView_privacyPolicy.setWebViewClient(webViewClient);
		webView_privacyPolicy.loadUrl(LOAD_HTTPS_URL);
		webView_privacyPolicy.getSettings().setFixedFontFamily(DataUtil.font_taisaku("", true));
		button_ClosePrivacy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				env.act.onBackPressed();
			}
		});
	}

	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return openUrlHandling(view, request.getUrl().toString());
		}


		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return openUrlHandling(view, url);
		}

		private boolean openUrlHandling(WebView view, String url) {

			// The exact policy URLs are checked before the http prefix, because they also start
			// with http and would otherwise open outside the app; either form is reloaded over
			// https. Returning true stops the WebView from loading the URL itself, and false lets
			// it load anything unmatched.
			if (url.equals(LOAD_HTTPS_URL) || url.equals(LOAD_URL)){
				view.loadUrl(LOAD_HTTPS_URL);
				return true;
			}else if (url.startsWith("http")) {
				env.act.open_browser(url);
				return true;
			} else if(url.contains("solvolor://")) {
				schemeAction(Uri.parse(url));
				return true;
			}

			return false;
		}
	};

	private void schemeAction(Uri uri) {
		//solvolor://solvolor.jp/treasuredata
		if("solvolor.jp".equalsIgnoreCase(uri.getHost()) && "solvolor".equals(uri.getScheme())) {
			String path = uri.getPath();
			if (!TextUtils.isEmpty(path) && path.equals("/treasuredata")) {
				setTDEventEnable(uri);
			}
		}
	}

	private void setTDEventEnable(Uri uri) {
		String send_status = uri.getQueryParameter("send_status");
		// A missing send_status does nothing; enable or disable writes the flag, and any other
		// value still shows an alert with an empty message.
		if(send_status != null) {
			String  msg = "";
			if(send_status.equals("enable")) {
				setDMPEnable("td_event_disable", true);
				msg = "Arm Treasure Data CDPへのデータ転送を有効にしました。";
			} else if (send_status.equals("disable")){
				setDMPEnable("td_event_disable", false);
				msg = "Arm Treasure Data CDPへのデータ転送を無効にしました。";
			}
			AlertDialog.Builder alertDlg = new AlertDialog.Builder(getContext());
			alertDlg.setMessage(msg);
			alertDlg.setPositiveButton("OK", null);
			alertDlg.create().show();
		}
	}

	/**
	 * Writes straight into a configuration file in the app's files directory; an IOException is
	 * only printed, so the alert is still shown even if the write failed.
	 */
	private void setDMPEnable(String key, boolean isEnable) {
		try {
			String path = env.act.getFileStreamPath("solvolor_pref.jp.solvolor.player").getPath();
			ConfigurationFileSP.getInstance(path, false).edit()
					.putBoolean(key, isEnable)
					.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
