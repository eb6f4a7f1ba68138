// Stand-in for the app library's Twitter client (the first commit lacks it; the real one talks to
// the Twitter API, a sign-in and posting service outside this build). It keeps the linked
// account (access token and screen name) in the app's preferences; nothing in this generation of
// the app links one (V6FragmentTwitterAuth is not in the first commit), and with no Twitter
// service to post to, post answers with the reason it did not post, never "OK".
package jp.galdenia.social;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class TwitterClient{

	static final String PREF_NAME = "twitter_client";
	static final String KEY_ACCESS_TOKEN = "access_token";
	static final String KEY_SCREEN_NAME = "screen_name";

	static String screen_name;

	static SharedPreferences pref(Context context){
		return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * True when an account is linked; also loads its screen name for getScreenName.
	 */
	public static boolean hasAccessToken(Context context){
		SharedPreferences pref = pref(context);
		String token = pref.getString(KEY_ACCESS_TOKEN, null);
		if( TextUtils.isEmpty(token) ){
			screen_name = null;
			return false;
		}
		screen_name = pref.getString(KEY_SCREEN_NAME, null);
		return true;
	}

	/**
	 * Unlinks the account.
	 */
	public static void logout(Context context){
		pref(context).edit().remove(KEY_ACCESS_TOKEN).remove(KEY_SCREEN_NAME).commit();
		screen_name = null;
	}

	/**
	 * The screen name of the account that the last hasAccessToken found, or null.
	 */
	public static String getScreenName(){
		return screen_name;
	}

	/**
	 * Posts a tweet; returns "OK" on success, otherwise the reason shown to the user.
	 */
	public static String post(Context context, String text){
		if( ! hasAccessToken(context) ) return "Twitterアカウントが連携されていません";
		return "Twitterに接続できません";
	}
}
