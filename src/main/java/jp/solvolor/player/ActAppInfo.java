/*
 * Shows app information: a version line, the app description from downloaded app info, and license
 * text read from a raw resource. onCreate builds the UI and then registers an event listener. On
 * resume, or when app info arrives, the listener posts update_desc to env.handler, which copies in
 * the description when there is one. onDestroy removes the listener.
 */
package jp.solvolor.Player;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import jp.solvolor.LibClient.DataUtil;
import jp.solvolor.LibClient.SolvolorEventListener;

public class ActAppInfo extends SolvolorActivityBase {


	@Override
	public void onCreate( Bundle savedInstanceState){
		// Setup failures are printed rather than thrown, so the screen still opens when part of it
		// fails.
		try{
			super.onCreate(savedInstanceState);
			initUI();
			// The listener fills in the description on resume and once the app info has arrived.
			env.solvolor.addEventListener(solvolor_listener);
		}catch( Throwable ex ){
			ex.printStackTrace();
		}
	}

	@Override
	protected void onDestroy(){
		try{
			env.solvolor.removeEventListener(solvolor_listener);
		}catch( Throwable ex ){
			ex.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent){
		try{
			super.onNewIntent(intent);
		}catch( Throwable ex ){
			ex.printStackTrace();
		}
	}

	TextView tvAppDesc;

	void initUI(){
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView(R.layout.act_app_info);
		setHeader2( R.drawable.back_back_state , "アプリ情報" );

		TextView tvAppVersion = (TextView)findViewById(R.id.AppVersion);
		{
			String s = getString(R.string.AppVersionHeader);
			// The header resource is a format string with one slot for the version name.
			s = String.format(s, DataUtil.getVersionName(this) );
			tvAppVersion.setText( s);
		}


		// アプリ説明
		tvAppDesc = (TextView)findViewById(R.id.app_desc);
		// Left blank until update_desc finds the downloaded description.
		tvAppDesc.setText( "" );

		// ライセンス
		InputStream in = null;
		try{
			in = getResources().openRawResource(R.raw.legal_info);
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			byte[] buf = new byte[2048];
			// Reads the resource in 2048-byte chunks until read returns -1; the bytes are decoded
			// as UTF-8 and carriage returns are dropped, so CRLF line ends show as single breaks.
			for(;;){
				int delta = in.read(buf);
				if( delta < 0 ) break;
				bao.write(buf,0,delta);
			}
			TextView tvLegalInfo = (TextView)findViewById(R.id.LegalInfo);
			tvLegalInfo.setText(
				DataUtil.decodeUTF8(bao.toByteArray()).replace("\r","")
			);
		}catch(Throwable ex){
			ex.printStackTrace();
		}finally{
			if( in != null ) try{ in.close(); }catch(Throwable ignored){}
		}
	}

	SolvolorEventListener solvolor_listener = new SolvolorEventListener(){
		@Override
		public void onEvent(int eventID) {
			switch( eventID ){
			case ACTIVITY_RESUME:
			case DL_APP_INFO: // the old service's info 100 (DL_AppInfo), the app info
				// Posted so the view update runs on the handler's thread, whatever thread raised
				// the event.
				env.handler.post(new Runnable(){
					@Override
					public void run() {
						update_desc();
					}
				});
				break;
			}
		}
	};

	void update_desc(){
		// アプリ説明
		String desc = env.solvolor.getInfoXML(SolvolorEventListener.DL_APP_INFO).getData();
		// The text is replaced only when the info has arrived; until then the current text stays.
		if(desc != null){
			tvAppDesc.setText(desc);
		}
	}

}
