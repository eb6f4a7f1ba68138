/*
 * Fetches an update-info JSON document and picks the first entry that fits this device and app,
 * then makes the worker thread wait for the user's answer to an update dialog. check downloads the
 * file through HTTPClient and filters entries with matchOSVersion and matchAppVersion, which uses
 * compareVersionString and VersionStringReader. It stores the chosen entry in update_info and
 * reports progress through aa_env. It then polls actionAfterDialog until code outside this class
 * stores ACTION_EXIT or ACTION_START, or the cancel flag is raised. Every outcome is reported as
 * an AreaAuthError value.
 */
package jp.solvolor.player.common;

import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import jp.solvolor.LibBase.AreaAuthEnv;
import jp.solvolor.LibBase.AreaAuthError;
import jp.solvolor.LibBase.SolvolorServiceConfig;
import jp.solvolor.LibClient.DataUtil;
import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.HelperEnv;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.TextUtil;
import jp.solvolor.LibUtil.WorkerBase;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateCheckerBG {

	final LogCategory log = new LogCategory("UpdateChecker");

	/**
	 * Entry chosen by the last check call, or null when no entry matched or the check failed
	 * early; it is reset to null at the start of each check.
	 */
	public JSONObject update_info = null;

	public final static int ACTION_NOT_SET=0,ACTION_EXIT=1,ACTION_START=2;
	/**
	 * Reset to ACTION_NOT_SET before the wait; check keeps polling until another caller stores
	 * ACTION_EXIT or ACTION_START here.
	 */
	public final AtomicInteger actionAfterDialog = new AtomicInteger(ACTION_NOT_SET);
	/**
	 * Holds the worker thread of aa_env while the dialog is pending and is set back to null when
	 * the wait is cancelled.
	 */
	private final AtomicReference<WorkerBase> auth_thread = new AtomicReference<>();


	HelperEnv env;

	public UpdateCheckerBG(HelperEnv env){
		this.env = env;
	}


	/**
	 * Errors come back in this order: UpdateInfoUrlMissing when the config has no "update" URLs, a
	 * network or response error when the download fails, UpdateInfoDataError when reading or
	 * parsing throws, and NoError when no entry matches.
	 */
	public AreaAuthError check(AreaAuthEnv aa_env,SolvolorServiceConfig config){

		AtomicBoolean cancel_checker = aa_env.getCancelChecker();
		update_info = null;


		//アップデート情報の取得
		HTTPClient http_client = new HTTPClient(30*1000,10,"update-info",cancel_checker);
		String[] url_list = config.get("update");
		if(url_list==null || url_list.length==0)
			return AreaAuthError.UpdateInfoUrlMissing;

		http_client.allow_error=false;
		http_client.extra_header=null;

		// The download goes to the app-private "areaauth-cache" path; a null result means every
		// URL in url_list failed.
		File file = http_client.getFile(env.context.getFileStreamPath("areaauth-cache"),url_list,null);
		if(file ==null) {

			// A value below 100 is not an HTTP status code, so it is reported as a network failure
			// rather than a bad server response.
			if(http_client.rcode<100){
				return AreaAuthError.UpdateInfoNetworkError;
			}

			return AreaAuthError.UpdateInfoResponseError;
		}

		try {
			String json = TextUtil.decodeUTF8(TextUtil.loadFile(file));
			JSONObject jo = new JSONObject(json);

			// getJSONArray throws when "update_info" is missing or is not an array, which ends in
			// UpdateInfoDataError.
			JSONArray ja = jo.getJSONArray("update_info");
			int ja_len=ja.length();

			String app_ver = DataUtil.getVersionName(env.context);
			int os_ver = Build.VERSION.SDK_INT;

			for(int i=0;i<ja_len;i++){
				JSONObject info = ja.optJSONObject(i);
				if(info==null)continue;

				String store = TextUtil.optString(info,"store");
				// An empty or absent store accepts every store; any other value must be exactly
				// "googleplay".
				if(!TextUtils.isEmpty(store)){
					if(!TextUtils.equals(store,"googleplay")){
						log.d("[%d] store not match. %s", i, store);
						continue;
					}
				}

				String os_min = TextUtil.optString(info,"os_min");
				String os_max = TextUtil.optString(info,"os_max");
				if(!matchOSVersion(os_ver,os_min,os_max)){

					log.d("[%d] os ver not match. %s %s %s", i, os_ver, os_min, os_max);

					continue;
				}

				String app_min = TextUtil.optString(info,"app_min");
				String app_max = TextUtil.optString(info,"app_max");
				if(!matchAppVersion(app_ver,app_min,app_max)){

					log.d("[%d] app ver not match. %s %s %s", i, app_ver, app_min, app_max);

					continue;
				}

				// Only the key's presence is checked here, so an entry with "allow_start": false
				// still qualifies; the value itself is read after the loop.
				Object allow_start = info.opt("allow_start");
				if(allow_start ==null){

					log.d("[%d] allow start is not have.", i);

					continue;
				}

				String caption = TextUtil.optString(info,"ok_button_text");
				String uri = TextUtil.optString(info,"ok_button_link");
				if(TextUtils.isEmpty(caption) || TextUtils.isEmpty(uri)){

					log.d("[%d] ok button is not have.", i);

					continue;
				}

				// 条件に合う最初のエントリを採用する
				update_info = info;
				break;
			}

		} catch (Throwable th) {
			th.printStackTrace();
			return AreaAuthError.UpdateInfoDataError;
		}

		if(update_info ==null){
			return AreaAuthError.NoError;
		}

		// optBoolean falls back to false when the value is missing or cannot be read as a boolean.
		boolean allow_start = update_info.optBoolean("allow_start",false);

		actionAfterDialog.set(ACTION_NOT_SET);
		auth_thread.set(aa_env.getWorkerThread());
		// Progress is set to AREAAUTH_UPDATE_DIALOG just before the wait begins.
		aa_env.setProgress(AREAAUTH_UPDATE_DIALOG);

		KarteManager.getInstance().sendViewEvent("dialog_forced_update",
				"（ダイアログ）強制アップデート");

		// Each pass checks the cancel flag first and then calls waitEx(1000) on the worker, so
		// cancellation is noticed between waits.
		while ( actionAfterDialog.get()== ACTION_NOT_SET){

			if(cancel_checker.get()){
				log.d("update check cancelled.");
				auth_thread.set(null);
				return AreaAuthError.ModuleCancelled;
			}

			aa_env.getWorkerThread().waitEx(1000);
		}

		// When the entry forbids starting, the user's choice is ignored and the result is always
		// UpdateRequired.
		if(!allow_start){
			return AreaAuthError.UpdateRequired;
		}

		// ACTION_EXIT gives UpdateRequired; ACTION_START or any other stored value gives NoError.
		switch (actionAfterDialog.get()) {
		case ACTION_EXIT:
			return AreaAuthError.UpdateRequired;
		default:
		case ACTION_START:
			return AreaAuthError.NoError;
		}
	}

	public static final String AREAAUTH_UPDATE_DIALOG = "アップデート情報があります";



	/**
	 * Both bounds are inclusive and an empty bound is skipped. For example, os_ver 30 with os_min
	 * "26" and os_max "29" fails because 29 < 30.
	 */
	private boolean matchOSVersion(int os_ver, String os_min, String os_max){

		if(!TextUtils.isEmpty(os_min)){
			int min = TextUtil.parse_int(os_min,Integer.MIN_VALUE);
			if(min>os_ver)return false;
		}

		if(!TextUtils.isEmpty(os_max)){
			int max = TextUtil.parse_int(os_max,Integer.MAX_VALUE);
			if(max<os_ver)return false;
		}

		return true;
	}

	private boolean matchAppVersion(String app_ver, String app_min, String app_max){

		if(!TextUtils.isEmpty(app_min)){
			int r = compareVersionString(app_min,app_ver);
			if(r>0)return false;
		}

		if(!TextUtils.isEmpty(app_max)){
			int r = compareVersionString(app_ver,app_max);
			if(r>0)return false;
		}

		return true;
	}

	/**
	 * VersionNameを数値部分ごとに比較する
	 * 4.8.0.1 < 4.8.6.55
	 * 4.8.0.1 < 4.8.0.5
	 * 4.8.0.1 = 4.8.0.1
	 */
	private int compareVersionString(String a,String b){

		VersionStringReader va = new VersionStringReader(a);
		VersionStringReader vb = new VersionStringReader(b);

		// Both strings are walked in step, and any non-digit text is treated as a separator. A
		// string that runs out of numbers first is smaller, so "4.8" < "4.8.1". Text after the
		// last number is ignored, so "4.8-beta" equals "4.8", and "4.08" equals "4.8".
		for(;;){

			va.skipNonNumber();
			vb.skipNonNumber();

			if(va.isEnd() && vb.isEnd())return 0;

			if(va.isEnd())return -1;

			if(vb.isEnd())return 1;

			int na = va.readNumber();
			int nb = vb.readNumber();

			if(na<nb)return -1;
			if(na>nb)return 1;

		}

	}


	/**
	 * Forward-only cursor over a version string; pos never moves back and stays between 0 and len.
	 */
	class VersionStringReader {

		String s;
		int len;
		int pos;

		VersionStringReader(String s){
			this.s=s;
			len=s.length();
			pos=0;
		}

		void skipNonNumber(){
			while(pos<len){
				char c=s.charAt(pos);
				if(Character.isDigit(c))return;
				pos++;
			}
		}

		boolean isEnd(){
			return pos>=len;
		}

		/**
		 * Consumes one run of digits starting at pos and parses it with 0 as the fallback value
		 * passed to parse_int.
		 */
		int readNumber(){
			int start=pos;
			while(pos<len){
				char c=s.charAt(pos);
				if(!Character.isDigit(c))break;
				pos++;
			}

			String num_str = s.substring(start,pos);
			return TextUtil.parse_int(num_str,0);
		}

	}






}
