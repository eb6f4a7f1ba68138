/*
 * Wraps a WebView so it can show a URL or inline text, and exposes a JavaScript bridge named
 * "radikoappinfo" that reads preferences, playback delay and visibility. Through the bridge a page
 * can register a script URL, which is loaded again after every resume, pause, hide or content
 * change so the page can react. Loading new content clears that script, so each page has to
 * register it again. When the constructor flag is set, navigation to a different URL (fragments
 * ignored) goes to SolvolorUIConfig.open_browser, and PDF paths ask for confirmation first.
 */
package jp.solvolor.Player.helper;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;

import jp.galdenia.util.Base64;
import jp.solvolor.LibUtil.LifeCycleListener;
import jp.solvolor.LibUtil.TextUtil;
import jp.solvolor.LibBase.SolvolorPref;
import jp.solvolor.LibClient.DataUtil;
import jp.solvolor.Player.ActNowOnAir;
import jp.solvolor.Player.SolvolorUIConfig;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewWrapper {
	static final String TAG = "WebViewWrapper";
	
	class SolvolorJSObject{
		final HelperEnvUISolvolor env;
		public SolvolorJSObject(HelperEnvUISolvolor _env){
			env = _env;
		}
		@JavascriptInterface
		public void setClosing(){
			// Bridge methods run on a WebView background thread, which is why the flag they set is
			// volatile. Only an ActNowOnAir activity gets its parse worker notified.
			bOverlay_closing = true;
			if( env.act instanceof ActNowOnAir ){
				ActNowOnAir a = (ActNowOnAir)env.act;
				a.notifyParseWorker();
			}
		}
		@JavascriptInterface
		public String getDevice(){
			return env.pref().getString("app_type","_");
		}
		@JavascriptInterface
		public String getDeviceName(){
			return env.pref().getString("device_name","_");
		}
		@JavascriptInterface
		public String getAreaID(){
			return env.pref().getString("last_area_id", "OUT");
		}
		@JavascriptInterface
		public String getStationID(){
			return env.pref().getString("last_station_id", "OUT");
		}
		@JavascriptInterface
		public String getUserID() {
			return env.pref().getString("user_id", "OUT");
		}
		@JavascriptInterface
		public String getDelay() {
			// Rounds milliseconds to the nearest second: 1499 gives 1999/1000 = 1, and 1500 gives
			// 2.
			return Integer.toString( (env.solvolor.getDelay()+500)/1000 );
		}
		@JavascriptInterface
		public String getAppID() {
			return env.pref().getString("app_id", "nazo");
		}
		@JavascriptInterface
		public String getAppVersion() {
			return DataUtil.getVersionName(env.context);
		}
		@JavascriptInterface
		public String getExtraHeader(){
			ArrayList<String> list = SolvolorPref.split_list(
				env.pref().getString("app_header",null)
			);
			// Joins the stored header entries with ':', so ["a","b"] becomes "a:b" and an empty
			// list gives "".
			StringBuffer sb = new StringBuffer();
			for(String s : list){
				if( sb.length()>0) sb.append(':');
				sb.append(s);
			}
			return sb.toString();
		}
		@JavascriptInterface
		public String isPageShown(){
			Log.d(TAG,String.format("bResume=%s,hasContent=%s,name=%s,isPageShown"
				,bResume,hasContent,name
			));
			// Gives "YES" only when content is loaded, the activity is resumed and the view is
			// visible.
			return ( hasContent && bResume ) && wv.getVisibility() == View.VISIBLE ? "YES" : "NO" ;
		} 
		@JavascriptInterface
		public void setPageStateScript(String script_url){
			script_page_state_changed = script_url;
		}
		
	}
	//パラメータ
	WebView wv;
	SolvolorJSObject js_obj;
	String name;

	public WebViewWrapper( final HelperEnvUISolvolor env,boolean bOpenExternalBrowser, View new_content,String _name ){
		wv = (WebView)new_content;
		name = _name;
		hasContent = false;
		WebSettings ws = wv.getSettings();
		
		ws.setJavaScriptEnabled(true);
		wv.setVerticalScrollbarOverlay(true);
		
		js_obj = new SolvolorJSObject(env);
		wv.addJavascriptInterface(js_obj,"radikoappinfo");
		if( bOpenExternalBrowser ){
			wv.setWebViewClient(makeWVC(env));
		}else{
			wv.setWebViewClient(new WebViewClient());
		}
		// Registers the listener so the WebView pauses and resumes with the activity.
		env.lifecycle_manager.add(activity_listener);
	}
	public View getView(){
		return wv;
	}
	public void setOverlayClosing(boolean b){
		bOverlay_closing = b;
	}
	public boolean getOverlayClosing(){
		return bOverlay_closing;
	}
	/////////////////////////////////////////////////////
	// activityライフサイクル
	final LifeCycleListener activity_listener = new LifeCycleListener(){
		@Override public void onResume() {
			bResume  =true;
			try{
				// Called through reflection, and any failure is only logged, so the state update
				// below still runs.
				WebView.class.getMethod("onResume").invoke(wv);
			}catch(Throwable ex){
				Log.d(TAG,ex.getMessage());
			}
			checkPageStateUpdate("onResume");
		}
		@Override public void onPause() {
			bResume  = false;
			try{
				WebView.class.getMethod("onPause").invoke(wv);
			}catch(Throwable ex){
				Log.d(TAG,ex.getMessage());
			}
			checkPageStateUpdate("onPause");
		}
	};
	/**
	 * Starts as true, so the page counts as resumed before the first lifecycle callback.
	 */
	boolean bResume = true;
	boolean hasContent = false;
	///////////////////////////////////////////////////
	String script_page_state_changed;
    volatile boolean bOverlay_closing = false;
	private void checkPageStateUpdate(String action){
		Log.d(TAG,String.format("bResume=%s,hasContent=%s,name=%s,action=%s"
			,bResume,hasContent,name,action
		));
		// With no script registered, the call only logs.
		if(script_page_state_changed == null || script_page_state_changed.length()==0 ){
			// スクリプトの設定がない
		}else{
			// スクリプトの設定がある
			wv.loadUrl( script_page_state_changed );
		}
	}
	public void hide(){
		hasContent = false;
		checkPageStateUpdate("hide");
	}
	public void showPage( String sUrl ){
		hasContent = true;
		// Clears the previous page's script before loading. Because of this, the check below only
		// logs and never runs the old script against the new page.
		script_page_state_changed = null;
		wv.loadUrl(sUrl);
		checkPageStateUpdate("showPage");
	}
	public void setContent( String sData,String sMimeType )  {
		hasContent = true;
		script_page_state_changed = null;
		// Encodes the text as UTF-8 and then base64, so non-ASCII characters and characters such
		// as '#' or '%' reach loadData unchanged.
		wv.loadData(
			Base64.encodeToString(TextUtil.encodeUTF8(sData),Base64.NO_WRAP)
			, sMimeType + ";charset=UTF-8"
			, "base64"
		);
		checkPageStateUpdate("setContent");
	}
	public void run_script(String url) {
		wv.loadUrl( url );
	}
	///////////////////////////////////////////////////
	
	// WebViewClient を生成
	private final static WebViewClient makeWVC(final HelperEnvUISolvolor env) {
		return new WebViewClient() {
			@Override 
			public boolean shouldOverrideUrlLoading(WebView view, final String url ) {
				// URLの#以降を取り除いて比較
				String old_url = view.getUrl();
				boolean result;
				// "a.html#x" and "a.html" compare equal, so the WebView handles in-page jumps
				// itself. A null current URL never equals the new one, so that link goes outside.
				if( ! remove_url_fragment( url ).equals( remove_url_fragment( old_url )) ){
					try{
						//PDFリンクの場合は確認ダイアログを出す
						String path = Uri.parse(url).getPath();
						// The path check ignores case. Returning true right away means the browser
						// opens only if the user confirms. If parsing throws, execution falls
						// through and the browser opens directly.
						if( path!=null && path.toLowerCase().endsWith(".pdf") ){
							env.confirm(null, url +" はPDFファイルのようです。ブラウザによってはダウンロードが行われるかもしれません。開きますか？", true, new Runnable(){
								@Override public void run() {
									SolvolorUIConfig.open_browser(env,url);
								}},null);
							return true;
						}
					}catch(Throwable ex){
						ex.printStackTrace();
					}
					SolvolorUIConfig.open_browser(env,url);
					result = true; 
				}else{
					result = false; 
				}
				return result;
			} 
		};
	}

	//デリミタ文字「#」以降を消す
	static final String remove_url_fragment(String url ){
		// Cuts at the first '#': "x#y#z" gives "x". Null is returned unchanged.
		if( url != null ){
			int delm = url.indexOf( '#' );
			if( delm !=- 1 ) url = url.substring( 0, delm );
		}
		return url;
	}
}
