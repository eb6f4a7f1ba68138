/*
 * Shows one station's programme timetable for a chosen day. The user can step between stations
 * with the arrow buttons or a horizontal fling, pick one of seven days, open a programme's detail,
 * or start playing the shown station. ProgramListManager fills the list and reports back through
 * program_list_callback. When it asks for a reload, a bit is set in parse_flags, and a ParseWorker
 * started in onResume fetches over HTTP and then posts a date check to the UI thread. parse_flags
 * is the state shared between the UI thread and the worker.
 */
package jp.solvolor.Player;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibBase.SolvolorTime;
import jp.solvolor.LibClient.SolvolorProgram;
import jp.solvolor.LibUtil.CancelChecker;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.WorkerBase;
import jp.solvolor.Player.helper.ProgramListManager;

public class ActProgramList extends SolvolorActivityBase {

	final static boolean debug=false;

	ActProgramList self=this;

	GestureDetector detector;
	final static int flick_distance_min=20;

	/**
	 * Receives updates from ProgramListManager; requestReload only marks the load bit and leaves
	 * the fetch itself to ParseWorker.
	 */
	ProgramListManager.ProgramListCallback program_list_callback=new ProgramListManager.ProgramListCallback() {
		public void setStationLogo(String station_id, Bitmap logo_image) {
			if(logo_image!=null)	ivStationLogo.setImageBitmap(logo_image);
		}
		// While the shown station is already playing, the button is disabled so the same station
		// cannot be started again.
		public void setListenButton(boolean bPlaying) {
			btnProgramListen.setText( bPlaying ? "　　現在放送中　　" : "　この放送局に切り替える　");
			btnProgramListen.setEnabled( ! bPlaying );
		}
		public void setDisplayDate(String date_spec) {
			tvDate.setText( SolvolorTime.formatDateCaption( SolvolorTime.parseProgramDateSpec(date_spec) ));
		}
		public void requestReload() {
			parse_flags.setBitMask( PARSE_REQ_LOADINFO , "requestReload");
		}
		public void onProgramClick(SolvolorStation station, SolvolorProgram.Item item) {
			ActProgramDetail.open(env, station, item);
		}
	};

	// リスト更新要求フラグ
	final static int PARSE_REQ_LOADINFO=1;
	/**
	 * Holds pending work as bits; the callback wakes the current worker, if one exists, so a newly
	 * set bit is handled without waiting out the worker's timeout.
	 */
	private AtomicBitmask parse_flags=new AtomicBitmask("ActProgList",log,0,new Runnable() {
		public void run() {
			if(parse_worker!=null)	parse_worker.notifyEx();
		}
	});
	ParseWorker parse_worker;

	void initUI(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_program_list);

		setHeader2(R.drawable.back_back_state,"");

		ivStationLogo =(ImageView)findViewById(R.id.ivStationLogo );
		lvTimeTable   =(ListView )findViewById(R.id.lvProgramList);
		tvDate        =(TextView )findViewById(R.id.tvHeaderTitle );
		btnProgramListen=(Button )findViewById(R.id.btnProgramListen);

		findViewById(R.id.btnStationLeft).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	moveLeft();	}
		});
		findViewById(R.id.btnStationRight).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	moveRight();	}
		});

		// フリックイベント用のdetctor
		detector = new GestureDetector( self, new GestureDetector.OnGestureListener(){
			public boolean onDown(MotionEvent e) {return false;}
			public void onShowPress(MotionEvent e) {}
			public boolean onSingleTapUp(MotionEvent e) {	return false;	}
			public void onLongPress(MotionEvent e) {}
			public boolean onScroll(MotionEvent e1, MotionEvent e2,float distanceX, float distanceY) {	return false;	}
			public boolean onFling(MotionEvent e1,MotionEvent e2, float velocityX, float velocityY) {
				float density = getResources().getDisplayMetrics().density;
				boolean bStop=false;
				// The swipe length is converted from pixels to density-independent units, so on a
				// density 2.0 screen a 60 px swipe counts as 30 and passes the threshold of 20.
				int dist_x=(int)( (e2.getX()-e1.getX())/density );
				// Only a fling that is long enough and more horizontal than vertical switches
				// station, and only then is the event reported as consumed.
				if( Math.abs(dist_x) > flick_distance_min   && Math.abs(velocityX) > Math.abs(velocityY) ) {
					// A rightward fling (positive velocity) goes to the previous station, a
					// leftward one to the next.
					if(velocityX>0f){
						moveLeft();
					}else{
						moveRight();
					}
					bStop=true;
				}
				return bStop;
			}
		});


		findViewById(R.id.btnDate).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openDateChooser();
			}
		});


		btnProgramListen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Nothing happens when no station is shown; otherwise playback starts for that
				// station in its area and the now-playing screen opens.
				String station_id=program_list_manager.getStation() == null ? null : program_list_manager.getStation().id;
				if(station_id!=null){
					env.solvolor.play_start(env.solvolor.findAreaForStation(station_id,false),env.solvolor.findStationFromID(station_id),null,0,0,0,0);
					env.moveScreen(  ActNowOnAir.class );
				}
			}
		});
		
		program_list_manager=new ProgramListManager(env,lvTimeTable,program_list_callback,true);
	}

	ImageView ivStationLogo;
	ListView lvTimeTable;
	TextView tvDate;
	Button btnProgramListen;
	
	ProgramListManager program_list_manager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			initUI();
		}catch(Throwable ex){
			ex.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try{
			// Clears the logo and date left over from the previous use of this screen.
			ivStationLogo.setImageDrawable(new ColorDrawable(0));
			tvDate.setText("");
		}catch(Throwable ex){
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		// The date check is skipped while the player is not in its normal state.
		if(env.solvolor.isNormalState()){
			program_list_manager.checkDate(false,true);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A new worker is created on every resume, and onPause passes it to joinLoop.
		parse_worker=new ParseWorker();
		parse_worker.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		parse_worker.joinLoop(log,"parser");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The gesture detector sees every touch first; the default handling runs only when the
		// detector did not consume the event.
		return  detector.onTouchEvent(event) ||  super.onTouchEvent(event);
	}

	
	class ParseWorker extends WorkerBase {

		/**
		 * Volatile so that a cancel() made from another thread is seen by both the loop and the
		 * client's CancelChecker.
		 */
		volatile boolean bCancelled;

		HTTPClient client=new HTTPClient(30000,10,"proglist",new CancelChecker(){
			public boolean isCancelled() {
				return bCancelled;
			}
		});

		@Override
		public void cancel(){
			bCancelled=true;
			client.cancel();
			notifyEx();
		}

		public void run() {
			while( ! bCancelled){
				int flags=parse_flags.get();
				if(flags!=0){
					// Bits are cleared before loading, so a reload requested during the fetch sets
					// them again and causes another pass.
					parse_flags.resetBitMask(flags);

					if( ! program_list_manager.load_info(client, env.solvolor.getLocalArea()) ){
						// On failure the same bits are restored and the loop retries after at most
						// 10000 ms, or earlier if woken.
						parse_flags.setBitMask(flags,"load_info failed");
						waitEx( 10000 );
						continue;
					}
					// The date check runs on the UI thread through the handler and is skipped once
					// the activity is finishing.
					env.handler.post(new Runnable(){
						public void run() {
							if(isFinishing())return;
							program_list_manager.checkDate(false,false);
						}});
				}else{
					// Idle wait of 24*60*60*1000 = 86,400,000 ms, ended early when a new bit or
					// cancel() wakes the worker.
					waitEx( 24*60*60*1000 );
				}
			}
		}
	}
	
	
	
	void moveLeft(){
		program_list_manager.setStation(env.getPrevStation(program_list_manager.getStation()));
	}
	void moveRight(){
		program_list_manager.setStation(env.getNextStation(program_list_manager.getStation()));
	}
	
	void openDateChooser(){
		final ArrayList<String> list_spec=new ArrayList<String>();
		ArrayList<String> list_caption=new ArrayList<String>();
		// Today is taken from the current time minus the playback delay, so listening with a delay
		// shifts the day back by that delay.
		GregorianCalendar now=SolvolorTime.getCurrentDate(System.currentTimeMillis()-env.solvolor.getPlayStatus().getDelay());
		// Builds seven consecutive days from that date, keeping each day's spec and caption at the
		// same index.
		for(int i=0; i<7; ++i){
			GregorianCalendar cal=(GregorianCalendar)now.clone();
			cal.add(Calendar.DATE,i);
			list_spec.add(SolvolorTime.formatDateSpec(cal));
			list_caption.add(SolvolorTime.formatDateCaption(cal));
		}
		// Cancel becomes an eighth caption with no matching spec.
		list_caption.add( getString(R.string.cancel) );

		env.show_dialog(new AlertDialog.Builder(self)
			.setTitle("日付を選択")
			.setItems( list_caption.toArray(new String[]{}), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int idx) {
					// Choosing cancel at index 7 fails idx < 7, so it only closes the dialog.
					if(idx>=0 && idx<list_spec.size()){
						program_list_manager.setTimeTableDay(list_spec.get(idx));
					}
				}
			})
		);
	}


}
