/*
 * Wraps an Android WebView so that loaded pages can query app state through a JavaScript bridge
 * object and can react when they are shown or hidden. The constructor enables JavaScript,
 * registers the bridge and a WebViewClient, and subscribes to lifecycle events, which dispose must
 * later unsubscribe. Visibility is shared state: hasContent (set by showPage and setContent,
 * cleared by hide), bResume (set by the lifecycle listener) and the view's visibility. Each change
 * re-runs the script the page registered. Link clicks either stay in the view, with the bridge
 * limited to the page's own host, or go to the callback.
 */
package jp.solvolor.LibClient.ui_helper;

import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Method;
import java.util.ArrayList;

import jp.solvolor.LibBase.SolvolorArea;
import jp.solvolor.LibBase.SolvolorMeta;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibClient.DataUtil;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibUtil.HelperEnvUI;
import jp.solvolor.LibUtil.LifeCycleListener;
import jp.solvolor.LibUtil.RkBase64;
import jp.solvolor.LibUtil.TextUtil;

public class WebViewWrapper {
	static final String TAG = "WebViewWrapper";
	public interface Callback {
		void updateTitle(String new_title);
		void openBrowser(String uri);
		void onRequestClosing();
	}
	final HelperEnvUI env;
	final Callback callback;
	final WebView wv;
	String name;
	String script_page_state_changed;
	boolean bResume = true;
	boolean hasContent = false;
	class SolvolorJSObject {
		final SolvolorManager solvolor;
		final SolvolorMeta meta;
		public SolvolorJSObject(final SolvolorManager solvolor, final SolvolorMeta meta) {
			this.solvolor = solvolor; this.meta = meta;
		}
		@JavascriptInterface
		public void setClosing() {
			// The flag is set before the callback runs, so a callback that reads getOverlayClosing
			// sees true; it is volatile because bridge methods run on a WebView thread rather than
			// the UI thread.
			bOverlay_closing = true;
			callback.onRequestClosing();
		}
		@JavascriptInterface
		public String getDevice() {
			return solvolor.getAppType();
		}
		@JavascriptInterface
		public String getDeviceName() {
			return meta.getDeviceName();
		}
		@JavascriptInterface
		public String getAreaID() {
			SolvolorArea area = solvolor.getLocalArea();
			// "OUT" stands in for no local area here and for no station below.
			return area != null ? area.id : "OUT";
		}
		@JavascriptInterface
		public String getStationID() {
			SolvolorStation station = solvolor.getPlayStatus().getStation();
			return station != null ? station.id : "OUT";
		}
		@JavascriptInterface
		public String getUserID() {
			return meta.getInstallID();
		}
		@JavascriptInterface
		public String getDelay() {
			// Adding 500 before the integer division by 1000 rounds half up for non-negative
			// values: 1499 gives "1" and 1500 gives "2".
			return Integer.toString((solvolor.getPlayStatus().getDelay() + 500) / 1000);
		}
		@JavascriptInterface
		public String getAppID() {
			return meta.getAppID();
		}
		@JavascriptInterface
		public String getAppVersion() {
			return DataUtil.getVersionName(env.context);
		}
		@JavascriptInterface
		public String getExtraHeader() {
			// Items are joined with ':'; an empty list gives "".
			final ArrayList<String> list = solvolor.getAppHeader();
			StringBuilder sb = new StringBuilder();
			for(final String item : list) {
				if(sb.length() > 0) sb.append(':');
				sb.append(item);
			}
			return sb.toString();
		}
		@JavascriptInterface
		public String isPageShown() {
			Log.d(TAG, String.format("bResume=%s,hasContent=%s,name=%s,isPageShown", bResume, hasContent, name));
			// Returns "YES" only when content is loaded, the activity is resumed and the view is
			// VISIBLE; the answer is a string because it goes back to JavaScript.
			if(hasContent && bResume) {
				if(wv.getVisibility() == View.VISIBLE) {
					return "YES";
				}
			}
			return "NO";
		}
		@JavascriptInterface
		public void setPageStateScript(final String js) {
			// The script is passed to loadUrl on each later state change until showPage or
			// setContent clears it.
			script_page_state_changed = js;
		}
	}
	public WebViewWrapper(final HelperEnvUI env, final SolvolorManager solvolor, final SolvolorMeta meta, final boolean bOpenExternalBrowser, final View view, final String name, Callback callback) {
		this.env = env;
		this.callback = callback;
		wv = (WebView)view;
		this.name = name;
		hasContent = false;
		WebSettings settings = wv.getSettings();
		settings.setJavaScriptEnabled(true);
		wv.setVerticalScrollbarOverlay(true);
		// The bridge is kept in js_obj so it can be added again after shouldOverrideUrlLoading
		// removes it for pages on another host.
		final Object obj = js_obj = new SolvolorJSObject(solvolor, meta);
		wv.addJavascriptInterface(obj, "radikoappinfo");
		wv.setWebViewClient(makeWVC(bOpenExternalBrowser));
		env.lifecycle_manager.add(activity_listener);
	}
	public void dispose() {
		env.lifecycle_manager.remove(activity_listener);
	}
	public WebView getView() {
		return wv;
	}
	SolvolorJSObject js_obj;
	String page_host;
	volatile boolean bOverlay_closing = false;
	public void setOverlayClosing(final boolean bClosing) {
		bOverlay_closing = bClosing;
	}
	public boolean getOverlayClosing() {
		return bOverlay_closing;
	}
	final LifeCycleListener activity_listener = new LifeCycleListener(){
		@Override
		public void onResume() {
			bResume = true;
			try {
				// WebView.onResume is found by reflection, and any failure is only logged; the
				// page state script still runs afterwards.
				Method onResume = WebView.class.getMethod("onResume");
				onResume.invoke(wv);
			} catch(Throwable t) {
				Log.d(TAG, t.getMessage());
			}
			checkPageStateUpdate("onResume");
		}
		@Override
		public void onPause() {
			bResume = false;
			try {
				Method onPause = WebView.class.getMethod("onPause");
				onPause.invoke(wv);
			} catch(Throwable t) {
				Log.d(TAG, t.getMessage());
			}
			checkPageStateUpdate("onPause");
		}
	};
	private void checkPageStateUpdate(final String action) {
		Log.d(TAG, String.format("bResume=%s,hasContent=%s,name=%s,action=%s", bResume, hasContent, name, action));
		if(script_page_state_changed != null && script_page_state_changed.length() != 0) {
			wv.loadUrl(script_page_state_changed);
		}
	}
	public void hide() {
		hasContent = false;
		checkPageStateUpdate("hide");
	}
	public void showPage(final String url) {
		// Clearing the script stops the previous page's handler from running for the new page.
		// page_host is recorded for isPageHost, and the bridge is added again in case navigation
		// removed it.
		hasContent = true; script_page_state_changed = null;
		page_host = Uri.parse(url).getHost();
		wv.addJavascriptInterface(js_obj, "radikoappinfo");
		wv.loadUrl(url);
		wv.clearHistory();
		checkPageStateUpdate("showPage");
	}
    public void setContent(final String data, final String type) {
		hasContent = true; script_page_state_changed = null;
		// With no page_host, isPageHost is false for every link, so in-place navigation from
		// inline content removes the bridge.
		page_host = null;
		wv.addJavascriptInterface(js_obj, "radikoappinfo");
		wv.clearHistory();
		// The text is encoded as UTF-8 and then base64, so characters such as '#' or '%' reach the
		// view intact; the charset is appended to the given MIME type.
		wv.loadData(RkBase64.encodeBytes(TextUtil.encodeUTF8(data)), type + ";charset=UTF-8", "base64");
		checkPageStateUpdate("setContent");
    }
    public void run_script(final String js) {
    	wv.loadUrl(js);
    }
    private final WebViewClient makeWVC(final boolean bOpenExternalBrowser) {
    	return new WebViewClient() {
    		@Override
    		public void onPageFinished(WebView view, String url) {
    			super.onPageFinished(view, url);
    			if(callback != null) callback.updateTitle(view.getTitle());
    		}

    		@Override
    		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
    			final String current_url = view.getUrl();
    			// Links that differ from the current URL only in the fragment, such as
    			// "a.html#top" and "a.html", stay in the view without any bridge change.
    			if(remove_url_fragment(url).equals(remove_url_fragment(current_url))) {
    				return false;
    			}
				// When links stay in the view, only pages on the original host keep the bridge.
				if(!bOpenExternalBrowser) {
					if(isPageHost(url)) wv.addJavascriptInterface(js_obj, "radikoappinfo");
					else wv.removeJavascriptInterface("radikoappinfo");
					return false;
				}
				// If parsing the URL throws, the error is printed and the link still goes to
				// openBrowser without asking.
				try {
					final Uri uri = Uri.parse(url);
					final String path = uri.getPath();
					// PDF links may trigger a download, so ask before opening them
					if(path != null && path.toLowerCase().endsWith(".pdf")) {
						env.confirm(null, url + " はPDFファイルのようです。ブラウザによってはダウンロードが行われるかもしれません。開きますか？", true, new Runnable() {
							public void run() {
		    					callback.openBrowser(url);
							}
						}, null);
	    				return true;
					}
				} catch(Throwable th) {th.printStackTrace();}
				callback.openBrowser(url);
    			return true;
    		}
    	};
    }
    private boolean isPageHost(final String url) {
    	// The host comparison ignores case, and a null page_host or url counts as a different
    	// host.
    	if(page_host == null || url == null) return false;
    	return page_host.equalsIgnoreCase(Uri.parse(url).getHost());
    }
    /**
     * A null url is returned unchanged; "x#y" becomes "x".
     */
    static final String remove_url_fragment(final String url) {
    	if(url == null) return url;
    	int i = url.indexOf('#');
    	if(i == -1) return url;
    	return url.substring(0, i);
    }

}
