/*
 * Serves as a translucent entry screen that reads a startup URI from the launching intent and, on
 * each resume, routes to the alarm form, to area checking, or to the main screen. onCreate and
 * onNewIntent store the intent's data URI, or URI_DEFAULT when there is none, in startup_uri, and
 * onResume dispatches on it. Saved state marks the instance as recreated and keeps any pending
 * URI. After handing the alarm form a "reg" URI, it swaps in URI_AFTER_REGIST so the next resume
 * finishes or exits instead of reopening the form.
 */
package jp.solvolor.Player;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import jp.solvolor.LibBase.AreaAuthError;
import jp.solvolor.Player.CustomURLSpec;
import jp.solvolor.Player.activity.ActAlarmForm;
import jp.solvolor.Player.activity.ActMain;
import jp.solvolor.Player.helper.ProgramListManager;

public class ActRoot extends SolvolorActivityBase {
	
	static final String EXTRA_CALLER_TASK_ID = "caller_task_id";
	static final String EXTRA_CALLER_TASK_ROOT = "caller_taskroot";
	/** Root Activity が破棄後、復元されたかを示すフラグ */
	boolean is_restored = false;
	boolean is_root = false;
	/** 起動時引数 */
	Uri startup_uri;
	
	/** アラーム登録画面からの復帰を示すダミーURI */
	public static final Uri URI_AFTER_REGIST = Uri.parse("exit://");
	public static final Uri URI_DEFAULT = Uri.parse("default://");
	
	/** Root Activity が破棄後、復元されたかを示すフラグを保存するキー名 */
	final static String STATE_IS_RESTORED = "is_restored";
	/** 起動時引数を保存するキー名 */
	final static String STATE_STARTUP_URI = "startup_uri";
	
	@Override public void onCreate(final Bundle savedInstanceState){
		// Runs before the is_restored check below, so a recreated instance knows not to parse its
		// original intent again.
		restore(savedInstanceState);
		
		super.onCreate(savedInstanceState);
		// 背景を透明にして起動
		setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// A recreated instance keeps the URI restored from its bundle instead of replaying the
		// launch intent's URI.
		if(!is_restored){
			parseIntent(getIntent());
		}
	}
	
	/**
	 * startActivityの結果遷移してきた場合も、受け取ったIntentから起動時引数を取得する
	 * @param intent
	 */
	@Override protected void onNewIntent(final Intent intent){
		super.onNewIntent(intent);
		parseIntent(intent);
	}
	public boolean checkAppLaunched(){
		// A caller can flag itself as task root through this extra, which counts the same as
		// isTaskRoot().
		boolean new_taskroot = getIntent().getBooleanExtra(EXTRA_CALLER_TASK_ROOT, false);
		log.d("ActRoot restore=%s,TaskRoot=%s",is_restored,isTaskRoot()||new_taskroot);
		// アプリ起動＆起動時、かつRootのとき
		return !is_restored && (isTaskRoot() || new_taskroot);
	}
	
	void parseIntent(final Intent intent){
		// A null intent leaves startup_uri null, which skips the setUri step in onResume. An
		// intent without data gets URI_DEFAULT, so a start parameter is still set.
		startup_uri = null;
		if(null != intent){
			final Uri uri = intent.getData();
			if(null != uri){
				startup_uri = uri;
			} else{
				startup_uri = URI_DEFAULT;
			}
		}
	}
	
	@Override protected void onResume(){
		super.onResume();
		{
			final CustomURLSpec spec = new CustomURLSpec(startup_uri);
			if("reg".equals(spec.action)){
				// アラーム登録からの呼び出し
				final Intent next = env.makeNextIntent(ActAlarmForm.class);
				next.putExtra("reg", startup_uri);
				env.moveScreen(next);
				// アラーム登録画面からの復帰を示す
				startup_uri = URI_AFTER_REGIST;
				return;
			} else if(URI_AFTER_REGIST.equals(spec.uri)){
				// アラーム登録画面からの復帰
				{
					log.d("ActRoot: return from alarm register.");
					// If the app is already initialized, only this activity is finished and its
					// task moved back. Otherwise the whole app exits.
					if(env.solvolor.isInitialized()){ // 既存起動時からの遷移はここを通過
						log.d("ActRoot: AppState already initialized. moveTaskToBack.");
						// このActivityの終了（アプリ終了ではない）
						moveTaskToBack(true);
						finish();
						return;
					}
					log.d("ActRoot: also app is not initialized. exit_app.");
					// app未初期化から遷移していた場合、アプリ終了
					env.exit_app("alarm registration complete.");
					return;
				}
			} else if(env.solvolor.isExitMode()){
				log.d("ActRoot: exit mode");
				return;
			}
		}
		// Also reached after a failed area check. The toast appears only when the error's text is
		// non-empty, then the cache is cleared and authentication restarts.
		if(!env.solvolor.isInitialized() || env.solvolor.hasAreaAuthError()){
			// 初期化されていなければ、遷移(ActAreaCheck.class)
			// エリア認証失敗は、再度認証に入る。
			// 認証失敗の場合は不可を説明するトーストを表示
			AreaAuthError error = env.solvolor.getAreaAuthResult().getErrorReason();
			String msg = env.getMeta().getText(error.getStringId(env.context));
			if(msg.length() > 0){
				env.show_toast(true, msg);
			}
			
			log.d("ActRoot: this app is not initialized. start ActAreaCheck.");
			ProgramListManager.clearCache();
			env.solvolor.startAreaAuth(true); // エリア認証を開始
			env.moveScreen(ActAreaCheck.class);
			return;
		}
		// エリアチェックOKの場合
		if(null != startup_uri){
			log.d("ActRoot: setUri %s",startup_uri);
			env.solvolor.getStartupParam().setUri(startup_uri);
			// Cleared so a later resume does not apply the same URI again. ActMain is still
			// started.
			startup_uri = null;
		}
		startActivity(new Intent(this, ActMain.class));
	}
	
	@Override
	protected void onSaveInstanceState(final Bundle outState){
		super.onSaveInstanceState(outState);
		//保存するデータは、なるべくコンパクトに(ParcelableやSerializableで渡すと遅くなってしまう)
		outState.putBoolean(STATE_IS_RESTORED, true);
		if(null == startup_uri){
			outState.remove(STATE_STARTUP_URI);
		} else{
			outState.putString(STATE_STARTUP_URI, startup_uri.toString());
		}
	}
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		restore(savedInstanceState);
	}
	

	void restore(final Bundle savedInstanceState){
		if(null != savedInstanceState){
			// Falls back to the current value when the key is absent.
			is_restored = savedInstanceState.getBoolean(STATE_IS_RESTORED, is_restored);
			if(is_restored) log.d("ActRoot: restored");
			String uri = savedInstanceState.getString(STATE_STARTUP_URI);
			// With no saved URI, startup_uri keeps its current value.
			if(null != uri){
				startup_uri = Uri.parse(uri);
			}
		}
	}
}
