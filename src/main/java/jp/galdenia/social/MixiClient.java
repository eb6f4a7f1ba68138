// Stand-in for the app library's mixi client (the real one talks to the
// mixi Graph API, a sign-in and posting service outside this build). Like TwitterClient it keeps the
// linked account's tokens in the app's preferences; nothing here links one, and with no mixi service
// to reach, refresh_token and post answer with the reason they did not succeed, never "OK".
package jp.galdenia.social;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class MixiClient{

	static final String PREF_NAME = "mixi_client";
	static final String KEY_ACCESS_TOKEN = "access_token";
	static final String KEY_EXPIRE = "expire";

	static SharedPreferences pref;

	/**
	 * Loads the stored account; must run before the other calls.
	 */
	public static void setup(Context context, boolean bForce){
		if( pref == null || bForce ) pref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static boolean hasAccessToken(){
		return pref != null && ! TextUtils.isEmpty(pref.getString(KEY_ACCESS_TOKEN, null));
	}

	public static boolean isAccessTokenExpired(){
		return pref == null || pref.getLong(KEY_EXPIRE, 0) < System.currentTimeMillis();
	}

	public static void setExpire(Context context){
		setup(context, false);
		pref.edit().putLong(KEY_EXPIRE, 0).commit();
	}

	public static void logout(Context context){
		setup(context, false);
		pref.edit().remove(KEY_ACCESS_TOKEN).remove(KEY_EXPIRE).commit();
	}

	/**
	 * Returns "OK" once the token is renewed, otherwise the reason.
	 */
	public static String refresh_token(Context context, AtomicBoolean cancelled){
		if( ! hasAccessToken() ) return "mixiアカウントが連携されていません";
		return "mixiに接続できません";
	}

	/**
	 * Posts a voice; returns "OK" on success, otherwise the reason shown to the user.
	 */
	public static String post(String text, AtomicBoolean cancelled){
		if( ! hasAccessToken() ) return "mixiアカウントが連携されていません";
		return "mixiに接続できません";
	}
}
