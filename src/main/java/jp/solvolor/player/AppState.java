/*
 * Persists two flags, exit and initialized, in SharedPreferences. Each transition reloads them
 * first and writes only when a flag changes. A launch after exit clears both, and initialization
 * is recorded only while not exiting, so isNormalState holds from on_initialize until on_exit.
 */
package jp.solvolor.Player;

import android.content.SharedPreferences;

public class AppState{

	private static final String APPSTATE_KEY_EXIT = "appstate_exit";
	private static final String APPSTATE_KEY_INIT = "appstate_init";

	private SharedPreferences pref;
	private boolean bExit;
	private boolean bInit;
	public AppState( SharedPreferences pref ){
		this.pref = pref;
	}
	public void load(){
		// The current fields serve as defaults, so keys never written read as false.
		bExit = pref.getBoolean(APPSTATE_KEY_EXIT,bExit);
		bInit = pref.getBoolean(APPSTATE_KEY_INIT,bInit);
	}
	private void save(){
		final SharedPreferences.Editor e = pref.edit();
		e.putBoolean(APPSTATE_KEY_EXIT, this.bExit );
		e.putBoolean(APPSTATE_KEY_INIT, this.bInit );
		e.commit();
	}
	public final boolean isExitMode(){
		return this.bExit;
	}
	public final boolean isInitialized(){
		return this.bInit;
	}
	// 終了状態ではなく、初期化済みである
	public boolean isNormalState(){
		load();
		return !bExit && bInit;
	}

	// 起動時
	public void on_launch(){
		load();
		if( this.bExit ){
			this.bExit = false;
			this.bInit = false;
			this.save();
		}
	}
	// 終了時
	public void on_exit(){
		load();
		if( !this.bExit ){
			this.bExit = true;
			this.save();
		}
	}
	// 初期化完了時
	public void on_initialize(){
		load();
		if( !this.bExit && !this.bInit ){
			this.bInit = true;
			this.save();
		}
	}
}
