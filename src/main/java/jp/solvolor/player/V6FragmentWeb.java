/*
 * Shows a web page in a wrapped WebView below a styled close header. The URL, title and blue flag
 * come in as arguments from create, are written to the saved state and read back in onCreate,
 * where saved state wins over the arguments. onViewCreated builds the header and the wrapper, and
 * onViewStateRestored then loads the URL, so the wrapper must exist before the load. onDestroyView
 * disposes the header and the wrapper.
 */
package jp.solvolor.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import jp.solvolor.LibClient.ui_helper.WebViewWrapper;

public class V6FragmentWeb extends SolvolorFragmentBase {
	static final String STATE_URL = "url";
	static final String STATE_TITLE = "title";
	static final String STATE_IS_BLUE = "is_blue";
	
	/**
	 * The values go into the arguments Bundle so the fragment can be rebuilt by the framework
	 * without this factory.
	 */
	public static V6FragmentWeb create(String url, String title, boolean is_blue) {
		Bundle args = new Bundle();
		args.putString(STATE_URL, url);
		args.putString(STATE_TITLE, title);
		args.putBoolean(STATE_IS_BLUE, is_blue);

		V6FragmentWeb f = new V6FragmentWeb();
		f.setArguments(args);
		return f;
	}
	WebViewWrapper wvwContent;
	String url;
	String title;
	boolean is_blue;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(STATE_URL, url);
		outState.putString(STATE_TITLE, title);
		outState.putBoolean(STATE_IS_BLUE, is_blue);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state exists only after a recreation and holds the same three keys as the
		// arguments.
		if (savedInstanceState != null) {
			url = savedInstanceState.getString(STATE_URL);
			title = savedInstanceState.getString(STATE_TITLE);
			is_blue = savedInstanceState.getBoolean(STATE_IS_BLUE);
		} else {
			Bundle args = getArguments();
			// The arguments fill url and title only while they are still null, but is_blue is
			// always overwritten.
			if (url == null)
				url = args.getString(STATE_URL);
			if (title == null)
				title = args.getString(STATE_TITLE);
			is_blue = args.getBoolean(STATE_IS_BLUE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.v6_frag_web, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The header is drawn from the restored title and blue flag, so onCreate must have run
		// first.
		V6Styler.updateHeaderClose(env, view, is_blue, title, 1);
		wvwContent = new WebViewWrapper(env.act.env, env.getSolvolor(),
				env.getMeta(), false, view.findViewById(R.id.wvContent),
				"frag_web", new WebViewWrapper.Callback() {
					// Only openBrowser acts; title updates and close requests from the page are
					// ignored.
					@Override
					public void openBrowser(String uri) {
						env.act.open_browser(uri);
					}

					@Override
					public void updateTitle(String title) {
					}

					@Override
					public void onRequestClosing() {
					}
				});

		// Wide viewport together with overview mode zooms the page out to fit the screen width.
		WebSettings webSettings = wvwContent.getView().getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// This runs after every view creation, even with no saved state, so the page is reloaded
		// each time the view is rebuilt.
		wvwContent.showPage(url);
	}

	@Override
	public void onDestroyView() {
		// The header is disposed before super.onDestroyView, while getView still returns this
		// view.
		V6Styler.disposeHeaderClose(getView());

		super.onDestroyView();
		// The field is cleared after disposal so the wrapper is not kept past the view's life.
		wvwContent.dispose();
		wvwContent = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
