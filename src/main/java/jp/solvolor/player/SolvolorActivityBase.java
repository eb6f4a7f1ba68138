/*
 * Base class for the app's screens: every subclass shares one process-wide background worker, gets
 * its own UI environment built in onCreate, and registers a listener on the shared manager. Each
 * lifecycle callback is forwarded to env.lifecycle_manager. onStart and onResume also check
 * whether the app is exiting or not yet initialized, and finish the activity in those cases.
 * Manager events can finish the activity when the stack must be cleared, or can raise the
 * unpaid-account warning. Back and menu keys are captured on their first press and handed to env
 * on release.
 */
package jp.solvolor.Player;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.TimeZone;

import com.google.firebase.analytics.FirebaseAnalytics;

import jp.solvolor.LibClient.FirebaseEventManager;
import jp.solvolor.LibClient.LoginState;
import jp.solvolor.LibClient.SolvolorEventListener;
import jp.solvolor.LibClient.SolvolorUIBackground;
import jp.solvolor.LibClient.ui_helper.HelperEnvUISolvolor;
import jp.solvolor.LibUtil.HelperEnv;
import jp.solvolor.LibUtil.HelperEnvUI;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.Player.activity.ActAlarmForm;
import jp.solvolor.player.App1;
import jp.solvolor.player.UnpaidWarning;
import jp.solvolor.player.common.SolvolorMeta1;

public abstract class SolvolorActivityBase extends FragmentActivity {
	
	private final static boolean debug=true;
	protected final static LogCategory log = new LogCategory("RkAct");

	/**
	 * Key codes whose first press was consumed by onKeyDown; onKeyUp dispatches only codes found
	 * here, so a release without a recorded press gets default handling.
	 */
	SparseBooleanArray pressed_key=new SparseBooleanArray();
	public String my_name;

	/**
	 * Shared by all activities; it is created lazily on first use and replaced only when a reset
	 * is requested.
	 */
	private static SolvolorUIBackground background_worker=null;
	protected static SolvolorUIBackground prepareBackground(Context context,boolean bReset){
		// A reset disposes the current worker, and the new one is built with bReset passed
		// through.
		if(bReset && background_worker!=null){
			background_worker.dispose();
			background_worker=null;
		}
		if(background_worker==null){
			try{
				// Uses the application context so the shared worker does not keep the first
				// activity alive.
				// The area check reports the user's profile to Firebase, which the current
				// launcher hands on; the old screens start without it.
				if(!FirebaseEventManager.getInstance().hasFirebaseAnalytics())
					FirebaseEventManager.getInstance().setFirebaseAnalytics(FirebaseAnalytics.getInstance(context.getApplicationContext()));
				HelperEnv env=new HelperEnv(context.getApplicationContext());
				SolvolorMeta1 meta=new SolvolorMeta1(env);
				background_worker=new SolvolorUIBackground(env.context, env.handler, meta,bReset, false, false, App1.serviceConfigManager);
			}catch(Throwable ex){
				throw new Error(ex);
			}
		}
		return background_worker;
		
	}

	

	public HelperEnvUISolvolor env;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set first because the log lines and the stack-clear check in the listener use it.
		my_name=this.getClass().getSimpleName();

		log.d("%s onCreate", my_name);
		
		super.onCreate(savedInstanceState);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		boolean bResetBackground=false;
		// Only the old launcher (ActRoot) can request a reset, depending on checkAppLaunched.
		if(this instanceof ActRoot)
			bResetBackground=((ActRoot)this).checkAppLaunched();
		// The worker must exist before env is built; the text callback reads env only when it is
		// called, which is after this constructor has returned.
		this.env=new HelperEnvUISolvolor(this
			,prepareBackground(this, bResetBackground)
			, new HelperEnvUI.Callback() {
				
				@Override
				public String getText(int id, Object... args) {
					return env.getMeta().getText(id, args);
				}
			});
		// From here on, manager events reach solvolor_listener for this activity.
		env.solvolor.addEventListener(solvolor_listener);

	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override public View onCreateView(View parent, String name, Context context,
			AttributeSet attrs) {
		// Honeycomb and later have the parent-aware overload; older versions fall back to the
		// three-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return super.onCreateView(parent, name, context, attrs);
		} else {
			return super.onCreateView(name, context, attrs);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {

		log.d("%s onNewIntent", my_name);
		super.onNewIntent(intent);
		// Replacing the stored intent lets later getIntent calls, including those made by
		// lifecycle listeners, see the new one.
		setIntent(intent);

		env.lifecycle_manager.fire_onNewIntent();
	}

	@Override
	protected void onDestroy() {
		
		// Listeners are notified before super.onDestroy, while the activity is still intact.
		env.lifecycle_manager.fire_onDestroy();
		
		log.d("%s onDestroy", my_name);
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		env.lifecycle_manager.fire_onRestart();
	}

	@Override
	protected void onStart() {
		log.d("%s onStart", my_name);
		super.onStart();
		env.lifecycle_manager.fire_onStart();
		
		// The result is not used further; the exit or the finish is the effect that matters here.
		if(checkExitMode()) return;
	}

	@Override
	protected void onStop() {
		log.d("%s onStop", my_name);
		super.onStop();
		env.lifecycle_manager.fire_onStop();
	}


    @Override
    protected void onResume() {
		log.d("%s onResume", my_name);
    	super.onResume();
		// When the app is exiting or this screen is finishing, the resume listeners and the
		// manager's resume hook are skipped.
		if(checkExitMode()) return;

    	env.lifecycle_manager.fire_onResume();
		env.solvolor.onActivityResume();
    }
	
    /**
     * Returns true after starting app exit or finishing this activity, and false when the screen
     * may continue. ActAreaCheck, ActRoot, ActAlarmForm and ActLogin may run before the manager is
     * initialized; any other screen finishes in that state.
     */
    boolean checkExitMode(){
		if(env.solvolor.isExitMode())	env.exit_app("app_state.isExitMode() detected at checkExitMode()");
		else if(!env.solvolor.isInitialized() 
				&& !(this instanceof ActAreaCheck)
				&& !(this instanceof ActRoot)
        		&& !(this instanceof ActAlarmForm)
        		&& !(this instanceof ActLogin)
		){
			log.d("%s app is not initialized at checkExitMode()", my_name);
			finish();
		}else{
			return false;
		}
		return true;
    }


    @Override
    protected void onPause() {
		log.d("%s onPause", my_name);
    	super.onPause();
    	env.lifecycle_manager.fire_onPause();

		env.solvolor.onActivityPause();
    }
    
	private SolvolorEventListener solvolor_listener=new SolvolorEventListener(){

		@Override
		public void onEvent(int event_type) {
			
			// ActAreaCheck and ActLogin never finish on a stack-clear request; any other screen
			// finishes when the manager, given this screen's name and the event, says so.
			if(!(SolvolorActivityBase.this instanceof ActAreaCheck)
			&& !(SolvolorActivityBase.this instanceof ActLogin)
			&& env.solvolor.isStackClearRequired(my_name,event_type)){
				finish();
			}else{

				switch(event_type){
				// For these two event codes, the warning appears only if the manager reports an
				// unpaid state and no other dialog is showing; its empty callback means nothing
				// follows it.
				case 1: case 503:
					if(env.solvolor.pollBackgroundUnpaid()){
						if(!env.dialog_manager.isShowing()){
							LoginState ls=env.solvolor.getLoginState();
							UnpaidWarning.showUnpaidWarning(env, 
									ls.mail_address, ls.account_data, 
									new UnpaidWarning.Callback(){@Override public void onComplete() {}});
						}
					}
					break;
				}
			}
		}
	};

	
	@Override
	public boolean onKeyDown(int code, KeyEvent event) {
		// Only the first down event of back or menu is consumed; auto-repeat events from a held
		// key go to default handling.
		if(event.getAction() == KeyEvent.ACTION_DOWN
			&& event.getRepeatCount()==0){
			switch(code){
			case KeyEvent.KEYCODE_MENU: case KeyEvent.KEYCODE_BACK:
				try{
					// Records that this press began here, so the matching release is dispatched.
					pressed_key.append(code,true);
					return true;
				}catch(Throwable ex){
					ex.printStackTrace();
				}
			}
		}
		return super.onKeyDown(code, event);
	}

	@Override
	public boolean onKeyUp(int code, KeyEvent event) {
		if( event.getAction() == KeyEvent.ACTION_UP){
			try{
				if(pressed_key.get(code)){
					pressed_key.delete(code);
					// The flag is removed before dispatch, so each press dispatches at most once.
					env.dispatchSpecialKey(code);
					return true;
				}
			}catch(Throwable ex){
				ex.printStackTrace();
			}
		}
		return super.onKeyUp(code, event);
	}

    @SuppressLint("NewApi")
	public void dumpDisplayMetrics(){
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		String strDDPI="?";
		// Only low, medium and high density get a label; any other density logs as "?".
		switch(metrics.densityDpi){
		case DisplayMetrics.DENSITY_LOW:strDDPI="LOW";break;
		case DisplayMetrics.DENSITY_MEDIUM:strDDPI="MEDIUM";break;
		case DisplayMetrics.DENSITY_HIGH:strDDPI="HIGH";break;
		}

		log.i("%s: wh(%d,%d),dpi(%f,%f),dDPI=%d(%s),density=%.2f,sd=%.2f"
				,Build.DEVICE
				, metrics.widthPixels, metrics.heightPixels 
				, metrics.xdpi, metrics.ydpi 
				,metrics.densityDpi,strDDPI
				, metrics.density
				, metrics.scaledDensity
		);
		
		log.i("Build.VERSION.CODENAME=%s", Build.VERSION.CODENAME);
		log.i("Build.VERSION.SDK_INT=%s", Build.VERSION.SDK_INT);
		log.i("Build.BRAND=%s", Build.BRAND);
		// SUPPORTED_ABIS exists from Lollipop; earlier versions only have the two CPU_ABI fields.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			for(String sv:Build.SUPPORTED_ABIS){
				log.i("Build.SUPPORTED_ABIS=%s", sv);
			}
		}else{
			log.i("Build.CPU_ABI=%s", Build.CPU_ABI);
			log.i("Build.CPU_ABI2=%s", Build.CPU_ABI2);
		}
		log.i("Build.DEVICE=%s", Build.DEVICE);
		log.i("Build.DISPLAY=%s", Build.DISPLAY);
		log.i("Build.FINGERPRINT=%s", Build.FINGERPRINT);
		log.i("Build.ID=%s", Build.ID);
		log.i("Build.MANUFACTURER=%s", Build.MANUFACTURER);
		log.i("Build.MODEL=%s", Build.MODEL);
		log.i("Build.PRODUCT=%s", Build.PRODUCT);
		log.i("Build.TAGS=%s", Build.TAGS);
		log.i("Build.TYPE=%s", Build.TYPE);
		
		TimeZone tz=TimeZone.getTimeZone("Asia/Tokyo");
		// The expected raw offset is 9 hours in milliseconds (1000*60*60*9 = 32,400,000). Any
		// other value, such as 0 when the ID is unknown and GMT is returned, causes every
		// available zone to be logged at debug level.
		if(tz.getRawOffset()!=1000*60*60*9){
			for(String id:TimeZone.getAvailableIDs()){
				TimeZone zone=TimeZone.getTimeZone(id);
				log.d("timezone id=%s offset=%s", id, zone.getRawOffset());
			}
		}
}

    /**
     * Both views are optional, and a missing one is skipped. The on-screen back button sends the
     * same special-key dispatch as the hardware back key.
     */
    protected void setHeader2(int back_bg,String title){
        TextView tv=(TextView)findViewById(R.id.tvHeaderTitle);
        if(tv!=null)tv.setText(title);

        View back=findViewById(R.id.btnBack);
        if(back!=null){
        	((ImageButton)back).setImageResource(back_bg);
        	back.setOnClickListener(new View.OnClickListener(){
        		@Override public void onClick(View v){
        			env.dispatchSpecialKey(KeyEvent.KEYCODE_BACK);
        		}
        	});
        }
    }

	public SolvolorMeta1 getMeta(){
		// The cast relies on the metadata in env being a SolvolorMeta1, which is the type
		// prepareBackground creates.
		return (SolvolorMeta1)env.getMeta();
	}


    
}
