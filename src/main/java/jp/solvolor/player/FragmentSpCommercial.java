/*
 * Shows a full-screen page in a WebView with JavaScript enabled, with its address built from the
 * service metadata, plus a close button that acts as a back press. Navigation started from the
 * page is routed by createWebViewClient: web links leave the app through a view intent, links with
 * the app's own scheme go to the activity's browser helper, and anything else loads in place.
 */
package jp.solvolor.player;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import io.karte.android.visualtracking.internal.VTHook;

import jp.solvolor.LibClient.DataUtil;

public class FragmentSpCommercial extends SolvolorFragmentBase {

	public static FragmentSpCommercial create() {
		Bundle args = new Bundle();

		FragmentSpCommercial fragment = new FragmentSpCommercial();
		fragment.setArguments(args);
		return fragment;
	}

	WebView webView;
	ImageButton button;

	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_sp_commercial, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		String url = env.getSolvolor().getMeta().getURL(50) + "/rg/app/sp_transactions.html";

		webView = view.findViewById(R.id.webView_sp_commercial);
		button = view.findViewById(R.id.button_CloseSpCommercial);
		webView.getSettings().setJavaScriptEnabled(true);
		// The client is installed before loadUrl so that every navigation the loaded page starts
		// is already routed through openUrlHandling.
		webView.setWebViewClient(createWebViewClient());
		webView.loadUrl(url);

		webView.getSettings().setFixedFontFamily(DataUtil.font_taisaku("", true));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports the click to the tracking hook first. The close then goes through the
				// activity's back handling, so the activity's back logic decides how this screen
				// leaves.
				VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{v});
				env.act.onBackPressed();
			}
		});
	}

	private WebViewClient createWebViewClient() {
		return new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				String url = request.getUrl().toString();

				return openUrlHandling(url);
			}

			@SuppressWarnings("deprecation")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return openUrlHandling(url);
			}

			private boolean openUrlHandling(String url) {
				if (url.contains("http") && !url.startsWith("solvolor://")) {
					try {
						getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Throwable throwable) {
						throwable.printStackTrace();
						getActivity()
								.runOnUiThread(() -> new AlertDialog.Builder(getActivity())
										.setMessage(getString(R.string.not_available_browser_dialog))
										.setPositiveButton("OK", null)
										.create()
										.show());
					}
					return true;
				}

				if (url.contains("solvolor://")) {
					env.act.open_browser(url);
					return true;
				}

				return false;
			}
		};
	}
}
