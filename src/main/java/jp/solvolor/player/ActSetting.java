/*
 * Settings screen with dialogs for buffer time and the off-timer, an area-check option dialog and
 * a link to the alarm list. The buffer and off-timer buttons do nothing until the listener
 * registered in onCreate receives event code 1. They stop working again after code 2, and
 * onDestroy removes the listener. Each dialog lists captions from a paired table, marks the
 * current value and sends the picked value to env.solvolor.
 */
package jp.solvolor.Player;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;

import jp.solvolor.LibClient.SolvolorEventListener;
import jp.solvolor.player.DlgAreaOption;

public class ActSetting extends SolvolorActivityBase {


	/**
	 * Flat pairs of value and caption string resource: each even index holds a value and the next
	 * odd index its caption, so dialog item n maps to index n*2.
	 */
	final static int buffertime_choice[]={
		15,R.string.BufferTimeChoice15,
		30,R.string.BufferTimeChoice30,
		60,R.string.BufferTimeChoice60,
		180,R.string.BufferTimeChoice180,
	};

	/**
	 * Same pair layout; the values are minutes times 60, from 0 up to 90*60 = 5400.
	 */
	final static int offtimer_choice[]={
		 0,R.string.OffTimerChoice0,
		 15*60,R.string.OffTimerChoice15,
		 30*60,R.string.OffTimerChoice30,
		 60*60,R.string.OffTimerChoice60,
		 90*60,R.string.OffTimerChoice90,
	};

	ActSetting self=this;

	// 初期化完了フラグ
	volatile boolean bInitialized=false;

	/**
	 * Only codes 1 and 2 change the flag; other codes are ignored.
	 */
	SolvolorEventListener solvolor_listener =new SolvolorEventListener(){
		public void onEvent(int code) {
			switch(code){
			case 1:
				bInitialized=true;
				break;
			case 2:
				bInitialized=false;
				break;
			}
		}
	};
	void initUI(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_setting);

		setHeader2(R.drawable.back_back_state,"設定");

		// OFFタイマー
		findViewById(R.id.btnOffTimer).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(bInitialized)	procOffTimer();
			}
		});

		// バッファ時間
		findViewById(R.id.btnBufferTime).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(bInitialized)	procBufferTime();
			}
		});

		// 地域判定エリア設定
		findViewById(R.id.btnAreaCheckOption).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The area option is only confirmed to the user with a note that it takes effect
				// after the app restarts.
				env.show_dialog(DlgAreaOption.create(env.act,new DlgAreaOption.Callback(){
					public void onFinish(boolean bOK) {
						if(bOK){
							env.show_toast(true,"地域判定の設定はアプリ再起動後に反映されます");
						}
					}
				}));
			}
		});

		// アラーム一覧
		findViewById(R.id.btnAlarmList).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				env.moveScreen( ActAlarmList.class );
			}
		});


	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			initUI();
			// Registered after the UI is built; the matching removal in onDestroy keeps the
			// listener from outliving the screen.
			env.solvolor.addEventListener(solvolor_listener);
		}catch(Throwable ex){
			ex.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		try{
			super.onNewIntent(intent);
		}catch(Throwable ex){
			ex.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		try{
			// Errors from the removal are only logged, so super.onDestroy() still runs.
			env.solvolor.removeEventListener(solvolor_listener);
		}catch(Throwable ex){
			ex.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * バッファ時間変更
	 */
	void procBufferTime(){
		// 現在値の取得
		int curval=env.solvolor.getPlayStatus().getBufferDuration();

		// A value below the smallest choice is shown as that choice, so 10 marks the 15 entry; a
		// value between choices marks no entry.
		if( curval < buffertime_choice[0] )  curval=buffertime_choice[0];

		// Dialog内選択肢の作成
		ArrayList<String> list=new ArrayList<String>();
		for(int i=0; i<buffertime_choice.length; i+=2){
			String s=getString(buffertime_choice[i+1]);
			if(curval==buffertime_choice[i])s+="(選択中)";
			list.add(s);
		}

		// Dialog表示
		env.show_dialog(new AlertDialog.Builder(self)
			.setTitle("バッファ時間変更")
			.setNegativeButton(R.string.cancel,null)
			.setItems( list.toArray(new String[]{}), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int idx) {
					// Item idx maps to buffertime_choice[idx*2]; for example idx 2 gives 60.
					if(idx>=0 && idx*2<buffertime_choice.length){

						env.solvolor.setBufferDuration(buffertime_choice[idx*2]);
					}
				}
			})
		);
	}



	/**
	 * OFFタイマー設定
	 */
	void procOffTimer(){
		// 現在値の取得
		int curval=env.solvolor.getPlayStatus().getOffTimerDuration();
		// A negative duration is treated as 0, which marks the first entry.
		if( curval < 0 )  curval=0;

		// Dialog内選択肢の作成
		ArrayList<String> list=new ArrayList<String>();
		for(int i=0; i<offtimer_choice.length; i+=2){
			String s=getString(offtimer_choice[i+1]);
			if(curval==offtimer_choice[i])s+="(選択中)";
			list.add(s);
		}

		// Dialog表示
		env.show_dialog(new AlertDialog.Builder(self)
			.setTitle("オフタイマー設定")
			.setNegativeButton(R.string.cancel,null)
			.setItems( list.toArray(new String[]{}), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int idx) {
					if(idx>=0 && idx*2<offtimer_choice.length){
						// For example idx 3 gives offtimer_choice[6], which is 60*60 = 3600.
						env.solvolor.setOffTimerDuration(offtimer_choice[idx*2]);
					}
				}
			})
		);
	}

}
