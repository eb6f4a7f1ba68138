/*
 * Shows a web page in a WebViewWrapper, taking the URL, header title and optional title size from
 * intent extras. onCreate builds the UI first, because showPage needs the wrapper, then loads the
 * url extra. A new intent loads its url into the same view. The wrapper's callbacks send external
 * links to the browser helper and close this screen when asked.
 */
package jp.solvolor.Player;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import jp.solvolor.LibClient.ui_helper.WebViewWrapper;

public class ActBrowser extends SolvolorActivityBase {

	WebViewWrapper wvw;

	@Override
	public void onCreate( Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		try{
			initUI();
			wvw.showPage( getIntent().getStringExtra("url") );
		}catch( Throwable ex ){
			ex.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		try{
			wvw.showPage( intent.getStringExtra("url") );
		}catch( Throwable ex ){
			ex.printStackTrace();
		}
	}

	void initUI(){

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		// A missing title shows as an empty header.
		if(title==null) title = "";
		int title_size = intent.getIntExtra("title_size",0);

		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView(R.layout.act_browser);

		setHeader2( R.drawable.back_back_state , title );

		// A title_size of 0, the default when the extra is absent, keeps the layout's size; a
		// positive value is multiplied by env.density, so 12 at density 2 gives 24.
		if( title_size > 0){
			TextView tv = (TextView)findViewById(R.id.tvHeaderTitle);
			if( tv != null ) tv.setTextSize( title_size * env.density );
		}

		wvw = new WebViewWrapper( env, env.solvolor, env.getMeta(), false, findViewById(R.id.webview), "ActBrowser", new WebViewWrapper.Callback(){
			@Override public void updateTitle(String new_title){}
			@Override public void openBrowser(String uri){ SolvolorUIConfig.open_browser(env, uri); }
			@Override public void onRequestClosing(){ finish(); }
		});
	}

}
