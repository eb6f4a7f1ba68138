package jp.solvolor.player;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import dagger.android.support.HasSupportFragmentInjector;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.valnerio.manager.BbManager;
import jp.solvolor.LibBase.LoginAPIResponse;
import jp.solvolor.LibClient.AudienceOne;
import jp.solvolor.LibClient.DataUtil;
import jp.solvolor.LibClient.LoginState;
import jp.solvolor.LibClient.PreferencesUtils;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibUtil.HelperEnvUI;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.contract.ExchangeSolvolorSessionContract;
import jp.solvolor.contract.InAppBillingContract;
import jp.solvolor.contract.LocalStationContract;
import jp.solvolor.contract.MainContract;
import jp.solvolor.contract.SessionContract;
import jp.solvolor.player.common.SolvolorMeta1;
import jp.solvolor.player.helper.V6StationLogoLoader;
import jp.solvolor.player.util.MyListUtils;
import org.json.JSONObject;

/**
 * カスタムスキーマ受付用ActivityBase
 */
public class ActCustomSchema extends BaseActivity implements
								  HasSupportFragmentInjector, MainContract.MainView, ExchangeSolvolorSessionContract.SessionExchangeView,
								  SessionContract.ActCustomSchemaSessionCallback, LocalStationContract.LocalStationView,
								  InAppBillingContract.InAppBillingView {

	static final LogCategory log = new LogCategory("RkAct");

	public SolvolorManager solvolor;
	public HelperEnvUI env;
	public boolean is_created;
	public boolean is_resumed;
	public HashMap<String, Bitmap> station_logo_1;
	public HashMap<String, Bitmap> station_logo_2;
	Bitmap program_fallback_live;
	Bitmap program_fallback_timefree;
	ArrayList<Uri> uri_list;

	String play_service_error;
	boolean play_service_location_ok;
	boolean state_permission_requesting;
	boolean background_start;
	int page_dispatch_busy;

	public String oneLinkStationID;
	public long oneLinkTargetTime;

	/**
	 * A null intent or one without data adds nothing.
	 */
	private void addIntentUri(Intent intent){
		if(null != intent){
			Uri uri = intent.getData();
			int flags = intent.getFlags();

			if (null != uri) {
				log.d("addIntentUri: uri=%s, flags=0x%x", uri, flags);
				/*
				Intentフラグ FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY の確認。URLスキームからactivityを新しく開いた際、以下のフラグがあるものは下位のactivityにintentがリレーされたものなので破棄する。
				*/
				if (0 != (flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)) {
					log.d("addIntentUri: skip. FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY detected.");
				} else {
					addIntentUri(uri);
				}
			}
		}
	}

	void initialize_or_restore(Bundle savedInstanceState, Intent intent){
		/**
		 * URLスキームの初期化をここで行う
		 */

		if (null != savedInstanceState) {
			// 復帰情報あり。
			uri_list = savedInstanceState.getParcelableArrayList("uri_list");
			// Restored state takes the place of reading the intent, so its URI is not queued a
			// second time.
			state_permission_requesting = savedInstanceState.getBoolean("permission_requesting");
			play_service_location_ok = savedInstanceState.getBoolean("play_service_location_ok");
			play_service_error = savedInstanceState.getString("play_service_error");
		} else {
			// 復帰情報なし。URLスキームを記録
			if (null == uri_list) uri_list = new ArrayList<>();

			Uri uri = intent.getData();
			if (null != uri) {
				// Debug settings URIs are honored only in developer mode, are never queued, and
				// show a non-cancelable dialog after saving the domains.
				if (SolvolorMeta1.DEVELOPER_MODE && "debug".equals(uri.getHost())) {
					if ("/settings".equals(uri.getPath())) {
						if (null != uri.getQueryParameter("solvolor_domain"))
							PreferencesUtils.putString(this, "KEY_DEBUG_SELECT_DOMAIN", uri.getQueryParameter("solvolor_domain"));
						if (null != uri.getQueryParameter("api_solvolor_domain"))
							PreferencesUtils.putString(this, "KEY_DEBUG_SELECT_API_DOMAIN", uri.getQueryParameter("api_solvolor_domain"));
						if (null != uri.getQueryParameter("account_solvolor_domain"))
							PreferencesUtils.putString(this, "KEY_DEBUG_SELECT_ACCOUNT_DOMAIN", uri.getQueryParameter("account_solvolor_domain"));

						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setMessage(R.string.dialog_debug_scheme_change_host_message);
						builder.setCancelable(false);
						builder.create().show();
					}

				} else {
					addIntentUri(intent);
				}
			} else if (null != intent.getExtras() && null != intent.getExtras().get("BB_Content")){
				BbManager.getInstance(getApplicationContext()).onReceiveNotificationIntentExtras(intent.getExtras());

			}

		}

		// Runs even after a restore; "play_last" is queued only when the intent has no URI of its
		// own.
		if (null != intent && "jp.solvolor.player.ACTION_BACKGROUND_START".equals(intent.getAction())) {
			background_start = true;
			if (null == intent.getData())
				addIntentUri(Uri.parse("solvolor://solvolor.jp/play_last"));
		}

		// Logos and fallbacks need an initialized state without an area error; each is loaded only
		// while still null.
		if (solvolor.isInitialized() && ! solvolor.hasAreaAuthError()) {
			if (null == station_logo_1) station_logo_1 = V6StationLogoLoader.loadStationLogoMap(solvolor, getMeta(), env.context, 1);
			if (null == station_logo_2) station_logo_2 = V6StationLogoLoader.loadStationLogoMap(solvolor, getMeta(), env.context, 2);
			if (null == program_fallback_live) program_fallback_live = V6StationLogoLoader.loadProgramFallback(solvolor, getMeta(), env.context, ((SolvolorMeta1) solvolor.getMeta()).getProgramImageFilenameLive());
			if (null == program_fallback_timefree) program_fallback_timefree = V6StationLogoLoader.loadProgramFallback(solvolor, getMeta(), env.context, ((SolvolorMeta1) solvolor.getMeta()).getProgramImageFilenameTimeFree());
		}
	}

	private FragmentController fragmentController;

	void page_dump(){
		FragmentManager fm = getSupportFragmentManager();

		int count = fm.getBackStackEntryCount();
		log.d("backstack: count=%s", count);

		for(int i = 0; i < count; i++) {
			FragmentManager.BackStackEntry bse = fm.getBackStackEntryAt(i);
			log.d("backstack[%s]: %s", i, bse.getName());
		}

		List<Fragment> fragments = fm.getFragments();
		if (null != fragments) {
			for (Fragment fragment : fragments) {
				log.d("getFragments: %s", fragment);
			}
		}
		SolvolorFragmentBase rfb = page_get();
		log.d("findFragmentById: %s", rfb);
	}

	FragmentTransaction createFragmentTransaction(int trans_index){
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Index 0 or one past the table means no custom animation. Each row holds enter, exit,
		// pop-enter and pop-exit ids in that order.
		if (1 <= trans_index && trans_index < page_animation_list.length) {
			int[] next_anim = page_animation_list[trans_index];
			transaction.setCustomAnimations(next_anim[0], next_anim[1], next_anim[2], next_anim[3]);
		}
		return transaction;
	}

	// 現在のメインフラグメントを入れ替え。Stackはつかわない。
	void page_replace(SolvolorFragmentBase fragment, int trans_index) {
		SolvolorFragmentBase current = page_get();
		log.d("replace %s => %s", current, fragment);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			createFragmentTransaction(trans_index)
					.replace(R.id.fragment_container, fragment, fragment.toString())
					.commit();
		}else{
			createFragmentTransaction(trans_index)
					.replace(R.id.fragment_container, fragment, fragment.toString())
					.commit();
			getSupportFragmentManager().executePendingTransactions();

		}
		// Running pending transactions makes page_get return the new fragment as soon as this
		// returns.
		getSupportFragmentManager().executePendingTransactions();
	}

	public void page_push(SolvolorFragmentBase fragment, int trans_index) {
		SolvolorFragmentBase current = page_get();
		// 前の画面とstack_nameの組み合わせを登録
		String stack_name = (null == current) ? "null" : current.toString() + "=>" + fragment.toString();

		createFragmentTransaction(trans_index)
				.replace(R.id.fragment_container, fragment, fragment.toString())
				.addToBackStack(stack_name)
				.commit();

		// Runs the commit now so the next page_get and stack count see the pushed fragment.
		getSupportFragmentManager().executePendingTransactions();
	}

	public boolean page_pop(int trans_index) {
		FragmentManager fm = getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();

		FragmentManager.BackStackEntry bse = (0 == count) ? null : fm.getBackStackEntryAt(count-1);
		if (null == bse) {
			log.d("page_pop: back stack is empty.");
			// False tells the caller nothing was popped, so back handling can go on elsewhere.
			return false;
		}
		// When the name does not match, canceling and next stay null, no pop animation is set, and
		// the entry is still popped below.
		Matcher m = reBackStackName.matcher(bse.getName());
		SolvolorFragmentBase canceling = null;
		SolvolorFragmentBase next = null;
		if (m.find()) {
			canceling = getFragmentByName(m.group(1));
			next = getFragmentByName(m.group(2));
			log.d("page_pop: back stack[%s]: %s=>%s", (count -1), canceling, next);
		}
		int[] next_anim = page_animation_list[trans_index];
		if (1 <= trans_index && trans_index < page_animation_list.length) {
			if (null != canceling) canceling.setNextAnimation(next_anim[2]);
			if (null != next) next.setNextAnimation(next_anim[3]);
		}
		// 入力された履歴と現在の画面の整合性が取れていない場合、無理やり画面を流してcurrentをactivityから削除する。
		SolvolorFragmentBase current = page_get();
		// A shown fragment that differs from the one the entry expects is removed first, so the
		// pop does not leave it in the container.
		if (null != current && current != next) {
			log.d("page_pop: mismatch current fragment. found=%s stack=%s (stack entry:%s)", current, next, bse.getName());
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			if (1 <= trans_index && trans_index < page_animation_list.length) {
				transaction.setCustomAnimations(next_anim[3], next_anim[3], next_anim[3], next_anim[3]);
			}
			transaction.remove(current).commit();
			getSupportFragmentManager().executePendingTransactions();
		}
		fm.popBackStackImmediate();

		return true;
	}

	private SolvolorFragmentBase endStackFragment;
	/**
	 * One-shot check: true only once for the fragment recorded by page_pop_to_main, after which
	 * the record is cleared.
	 */
	public boolean isBackStacking(SolvolorFragmentBase fragment) {
		boolean isStacking = false;
		if(null != endStackFragment)
			isStacking = endStackFragment.equals(fragment);

		if(isStacking) endStackFragment = null;

		return isStacking;
	}

	private SolvolorFragmentBase page_pop_to_main(int trans_index) {
		if(solvolor.isInitialized() && solvolor.getPlayStatus().isPlaying()){
			// 再生中ならストッパーを設定する
			solvolor.setStopper(0L);
		}
		// エリア認証画面・メイン画面(先頭の番組詳細を含む)の位置までバックスタックを戻す
		FragmentManager fm = getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();

		// Walks from the bottom entry upward; POP_BACK_STACK_INCLUSIVE drops the matching entry
		// and everything above it. popBackStack is asynchronous, so the pop has not happened yet
		// when this returns.
		for(int i = 0; i < count; i++) {
			FragmentManager.BackStackEntry bse = fm.getBackStackEntryAt(i);
			Matcher m = reBackStackName.matcher(bse.getName());
            if(m.find()){
                SolvolorFragmentBase canceling = getFragmentByName(m.group(1));

                if (null == canceling
                        || canceling instanceof V6FragmentAreaCheck
                        || canceling instanceof V6MainMenuDirectionalFragment) {
                    fm.popBackStack(bse.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    endStackFragment = canceling;
					return canceling;
                }
				// A home program detail counts as a stop point only when it is the bottom entry.
				if (canceling instanceof V6FragmentHomeDetailProgram && i == 0) {
					fm.popBackStack(bse.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
					endStackFragment = canceling;
					return canceling;
				}
            }
		}
		// Null means no entry qualified and nothing was popped.
		endStackFragment = null;

		return null;
	}

	public FragmentController getFragmentController() {
		return fragmentController;
	}

	void page_dispatch(String caller){
		// Dispatch is re-entered from the AudienceOne callbacks, so this counter can exceed one;
		// the finally block undoes it on every early return.
		page_dispatch_busy++;
		try{
			log.d("page_dispatch: caller=%s", caller);
			if(isFinishing()) {
				log.d("proc_dispatch: activity is finishing.");
				return;
			}
			if ( ! is_created){
				log.d("proc_dispatch: activity is destroyed.");
				return;
			}

			if (solvolor.isExitMode()) {
				// Any failure from exit_app is dropped so dispatch still returns here.
				try{
					exit_app("page_dispatch: isExitMode() detected.");
				}catch(Throwable ee){
				}
				return;
			}
			if (isDialogShown()){
				log.d("proc_dispatch: abort. dialog is showing.");
				return;
			}

			// 初回起動処理中
			if(App1.ui_backend.audience_one.procStartUp(solvolor, is_resumed, new AudienceOne.StartUpCallback() {
				@Override
				public void onAAIDComplete(){
					page_dispatch("onAAIDComplete");
				}
				@Override
				public void openBrowser(String url){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

					// The browser version is recorded only when some activity can handle the URL;
					// otherwise startup is skipped by dispatching again.
					if (checkImplicitIntent(getApplicationContext(),intent)){
						// ブラウザを開いたバージョンを記録
						int VerCode = DataUtil.getVersionCode(getApplicationContext());
						solvolor.pref().edit().putInt("audienceone_last_browser_version",VerCode).commit();
						//ブラウザ起動
						open_browser(url);
					}else{
						page_dispatch("skip AudienceOne"); // ブラウザないなら無視へ
					}
				}

				@Override
				public String getAAID(final Context context){
					try{
						log.d("get AAID start!");

						// Any failure while reading the advertising ID, or limited ad tracking,
						// yields null.
						AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
						if(null != adInfo && ! adInfo.isLimitAdTrackingEnabled()){
							String s = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
							log.d("get AAID end! %s" , s);
							return s;
						}
						return null;
					}catch(Throwable err){
						log.d("get AAID failed!");
						err.printStackTrace();
						return null;
					}
				}
			})){
				// openBrowser() かAAID取得完了を待つ
				log.d("proc_dispatch: audience_one.procStartUp returns true. waiting aaid or browser action...");
				return;
			}

			// セッション更新が必要ならトークンを更新する
			LoginState state = solvolor.getLoginState();
			// Dispatch stops here and resumes only when the token refresh calls it again.
			if(state.isSessionUpdateRequired()){
				state.setAppStartSessionUpdateRequired(false);
				initRefreshToken();
				return ;
			}

			// 画面がアクティブなときバックグラウンドログイン時のエラーをここで出す。
			if(is_resumed) {
				try {
					getSupportFragmentManager().executePendingTransactions();
				}catch(Throwable ignore){
					ignore.printStackTrace();
				}
				page_dump();
				solvolor.dispatchBackgroundLoginError(env);
			}

			// 未初期化 or areacheckエラーの場合、areacheckを開く。
			if ( ! solvolor.isInitialized() || solvolor.hasAreaAuthError()) {
				log.d("proc_dispatch: area check required.");
				screen_restore_info = null;
				// Posted rather than called directly, so the area check opens after this dispatch
				// has unwound.
				env.handler.post(proc_openAreaCheck);
				return;
			}else{
				BbManager bbManager = BbManager.getInstance(getApplicationContext());
				// The install ID is handed over only once area authentication has succeeded.
				bbManager.setExtraInfo(solvolor.getAreaAuthResult().getInstallID(),"");
			}

			cancelBackgroundBoot();

			// 局ロゴ取得
			if (null == station_logo_1) station_logo_1 = V6StationLogoLoader.loadStationLogoMap(solvolor, getMeta(), env.context, 1);
			if (null == station_logo_2) station_logo_2 = V6StationLogoLoader.loadStationLogoMap(solvolor, getMeta(), env.context, 2);
			if (null == program_fallback_live) program_fallback_live = V6StationLogoLoader.loadProgramFallback(solvolor, getMeta(), env.context, ((SolvolorMeta1) solvolor.getMeta()).getProgramImageFilenameLive());
			if (null == program_fallback_timefree) program_fallback_timefree = V6StationLogoLoader.loadProgramFallback(solvolor, getMeta(), env.context, ((SolvolorMeta1) solvolor.getMeta()).getProgramImageFilenameTimeFree());

			// 旧マイリストの同期
			MyListUtils.getInstance().syncOldMyListProgram(solvolor, getContentResolver());
			MyListUtils.getInstance().syncOldMyListOnAirSong();

			// URLスキームの処理
			while (0 < uri_list.size()) {
				Uri uri = uri_list.remove(0);
				log.d("proc_dispatch: handle uri %s", uri);
				open_browser(uri.toString(), false);
			}

			//　すでにエリア認証画面の場合、OneLinkで飛んでいるので画面遷移も行う
			Fragment rf = fragmentController.fullScreenFragment();
			// The OneLink target is used once, only with a station ID and a positive time, and is
			// cleared afterward.
			if(rf instanceof V6FragmentAreaCheck && !TextUtils.isEmpty(oneLinkStationID) && oneLinkTargetTime > 0){
				openTimeShiftDetailFromSchema(10,oneLinkStationID,null,oneLinkTargetTime,true,"");
				oneLinkStationID = null;
				oneLinkTargetTime = 0;
			}

			// Everything below changes the visible screen and needs the activity in the
			// foreground.
			if(!is_resumed)
				return ;

			if(restoreNewScreen())
				return;

			SolvolorFragmentBase rfb = page_get();
	        // The first screen is built only when nothing is shown or the area check is still
	        // shown.
	        if(null == rfb || rfb instanceof V6FragmentAreaCheck){
				// 初期画面展開
				log.d("proc_dispatch: open live top..");
	            // Logged-in users see the unpaid warning first; prepareData runs as its callback.
	            if(state.isLogin()){// 未払いの警告を表示してから初期画面を展開する
	            	if(page_get() == null || (page_get().env != null && page_get().env.act != null)) {
						LoginAPIResponse data = state.account_data;
						UnpaidWarning.showUnpaidWarning(this, solvolor.getLoginState().account_data.email, data, this::prepareData);
					}
				}else{
					prepareData();
	            }
            }

		}finally{
			page_dispatch_busy--;
		}
	}

	boolean checkImplicitIntent(Context aContext, Intent aIntent) {
		PackageManager packageManager = aContext.getPackageManager();
		List<ResolveInfo> activities = packageManager.queryIntentActivities(aIntent, 0);

		// True when at least one activity can resolve the intent.
		if (activities.size() > 0) {
			return true;
		} else {
			return false;
		}
	}


	public SolvolorFragmentBase page_get(){
		return (SolvolorFragmentBase)mFragmentManager.findFragmentById(R.id.fragment_container);
	}

	/**
	 * Returns the first attached SolvolorFragmentBase whose toString() equals the name, or null when
	 * none is attached.
	 */
	private SolvolorFragmentBase getFragmentByName(String tag_name){
		List<Fragment> listfragments = getSupportFragmentManager().getFragments();
		if(listfragments != null){
			for(Fragment f : listfragments){
				if(f instanceof SolvolorFragmentBase && f.toString().equals(tag_name)){
					return (SolvolorFragmentBase)f;
				}
			}
		}
		return null;
	}

	/**
	 * Stack entry names are written by page_push as "previous=>pushed"; page_pop and
	 * page_pop_to_main parse them with this pattern. An entry named "null" has no "=>", so it
	 * never matches and both fragments stay unresolved.
	 */
	static final Pattern reBackStackName = Pattern.compile("(.+?)=>(.+?)");

	public FragmentManager mFragmentManager;

	/**
	 * Static, so it is shared across activity instances and outlives this one; opening the area
	 * check clears it.
	 */
	static JSONObject screen_restore_info;

	public final Runnable proc_openAreaCheck;

}
