/*
 * Shows the app information screen: a header with a back button, the version name, legal text read
 * from a raw resource, and a description fetched with getInfoXML(301). The description is read
 * again in onResume and whenever the event listener, registered in onCreate and removed in
 * onDestroy, receives event 301.
 */
package jp.solvolor.Player.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import jp.solvolor.LibBase.DataUtil;
import jp.solvolor.LibClient.InfoDataStatus;
import jp.solvolor.LibClient.SolvolorEventListener;
import jp.solvolor.Player.R;
import jp.solvolor.Player.SolvolorActivityBase;

public class ActAppInfo extends SolvolorActivityBase{
	TextView tvAppDesc;
	void initUI(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_app_info);
        TextView tv=(TextView)findViewById(R.id.tvHeaderTitle);
        if(tv!=null)tv.setText("アプリ情報");
        View btn = findViewById(R.id.btnBack);
        if(btn != null)btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

        TextView tvAppVersion = (TextView)findViewById(R.id.AppVersion);
        tvAppVersion.setText(String.format(getString(R.string.AppVersionHeader),DataUtil.getVersionName(this)));
		tvAppDesc = (TextView)findViewById(R.id.app_desc);
		// Starts empty; update_desc replaces it only when data is available.
		tvAppDesc.setText("");
		InputStream in = null;
		try {
	        in = getResources().openRawResource(R.raw.legal_info);
	        ByteArrayOutputStream bao = new ByteArrayOutputStream();
	        byte[] buf = new byte[2048];
	        // Reads the whole resource into memory in 2048-byte chunks until read returns -1.
	        for(;;){
		        int delta = in.read(buf);
		        if(delta < 0)break;
		        bao.write(buf,0,delta);
	        }
	        TextView tvLegalInfo = (TextView)findViewById(R.id.LegalInfo);
	        // Carriage returns are removed, so CRLF line ends display as single line breaks.
	        tvLegalInfo.setText(DataUtil.decodeUTF8(bao.toByteArray()).replace("\r",""));
		} catch ( Throwable ex ){
			ex.printStackTrace();
		} finally {
			if( in != null ) try{ in.close(); }catch(Throwable ignored){}
		}
	}
	SolvolorEventListener solvolor_listener = new SolvolorEventListener() {
		@Override
		public void onEvent(int mode) {
			switch(mode){
			// 301 is the same id that update_desc passes to getInfoXML, so this event reloads the
			// description.
			case 301:
				update_desc();
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
	        initUI();
	        env.solvolor.addEventListener(solvolor_listener);
		} catch ( Throwable ex ){
			ex.printStackTrace();
		}
	}
	@Override
	protected void onDestroy() {
		try {
			env.solvolor.removeEventListener(solvolor_listener);
		} catch ( Throwable ex ){
			ex.printStackTrace();
		}
		super.onDestroy();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		try {
			super.onNewIntent(intent);
		} catch ( Throwable ex ){
			ex.printStackTrace();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		update_desc();
	}
	/**
	 * A null result keeps whatever text is already shown.
	 */
	void update_desc() {
        InfoDataStatus status = env.solvolor.getInfoXML(301);
        String data = status.getData();
        if(data != null){
        	tvAppDesc.setText(data);
        }
	}
}
