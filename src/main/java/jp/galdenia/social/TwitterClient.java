// Stand-in for the app library's Twitter client (the real one talks to
// the Twitter API, a sign-in and posting service outside this build). It keeps the linked
// account (access token and screen name) in the app's preferences; nothing in this generation of
// the app links one (it has no V6FragmentTwitterAuth), and with no Twitter
// service to post to, post answers with the reason it did not post, never "OK".
package jp.galdenia.social;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import twitter4j.DirectMessage;
import twitter4j.QueryResult;
import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;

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
		for( Runnable r : new ArrayList<Runnable>(auth_runnables) ) r.run();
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

	public enum AuthorizeResult{ Success, Cancel, Error }

	public interface OnAuthorizeResultListener{
		void onTwitterAuthorizeResult(AuthorizeResult result);
	}

	static final java.util.ArrayList<OnAuthorizeResultListener> auth_listeners = new java.util.ArrayList<OnAuthorizeResultListener>();

	public static void addAuthListener(OnAuthorizeResultListener listener){
		auth_listeners.add(listener);
	}

	public static void removeAuthListener(OnAuthorizeResultListener listener){
		auth_listeners.remove(listener);
	}

	/**
	 * Tells the listeners how the authorization screen ended; a listener may remove itself.
	 */
	public static void notifyAuthorizeResult(AuthorizeResult result){
		for( OnAuthorizeResultListener listener : new java.util.ArrayList<OnAuthorizeResultListener>(auth_listeners) ){
			listener.onTwitterAuthorizeResult(result);
		}
	}

	// the now-on-air panel's timelines

	static Context app_context;

	/** Keeps the application context for the calls that take none. */
	public static void setup(Context context, boolean bDebug){
		app_context = context.getApplicationContext();
	}

	public static boolean hasAccessToken(){
		return app_context != null && hasAccessToken(app_context);
	}

	static final ArrayList<Runnable> auth_runnables = new ArrayList<Runnable>();

	/** Run when the account is linked or unlinked. */
	public static void addAuthListener(Runnable listener){
		auth_runnables.add(listener);
		addAuthListener(new OnAuthorizeResultListener(){
			@Override public void onTwitterAuthorizeResult(AuthorizeResult result){
				if( ! auth_runnables.contains(listener) ) removeAuthListener(this);
				else if( result == AuthorizeResult.Success ) listener.run();
			}
		});
	}

	public static void removeAuthListener(Runnable listener){
		auth_runnables.remove(listener);
	}

	/** A timeline: 1 home (and the default), 2 mentions, 3 direct messages, 4 a user's tweets, 5 a search. */
	public static class TimelineSpec{
		public int tl_type;
		public String title;
		public String query;
		public String add_prefix;
		public String add_suffix;

		/** Opens the timeline on the Twitter site (or the app that takes its links). */
		public void open_app(Context context){
			String url = tl_type == 4 ? "https://twitter.com/" + Uri.encode(query)
				: tl_type == 5 ? "https://twitter.com/search?q=" + Uri.encode(query)
				: "https://twitter.com/";
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	/**
	 * The home, mentions and message timelines are the account's; a user's tweets and a search
	 * are read without one unless the service refused them (bRefused).
	 */
	public static boolean canRead(TimelineSpec spec, boolean bRefused){
		if( hasAccessToken() ) return true;
		return ( spec.tl_type == 4 || spec.tl_type == 5 ) && ! bRefused;
	}

	public interface RequestProc<T>{
		T proc(Twitter tw) throws TwitterException;
	}

	/** Runs proc on the library's client with this machine's configuration (no keys: it refuses). */
	public static <T> T request(RequestProc<T> proc) throws TwitterException{
		return proc.proc(TwitterFactory.getSingleton());
	}

	public static class TwitterItem{
		public long id;
		public String user;
		public String user_thumb;
		public String text;
		/** text with its links, @names and #tags coloured */
		public SpannableString text_colored;
		public long created_at;
		public String source;
	}

	/** Newest first. */
	public static final Comparator<TwitterItem> tweet_comparator = new Comparator<TwitterItem>(){
		@Override public int compare(TwitterItem a, TwitterItem b){
			return Long.compare(b.id, a.id);
		}
	};

	static final Pattern reJump = Pattern.compile("https?://\\S+|[@\uFF20#\uFF03]\\w+");

	static TwitterItem item(ConcurrentHashMap<Long,TwitterItem> map, long id, String user, String thumb, String text, java.util.Date created_at, String source){
		TwitterItem item = map.get(id);
		if( item != null ) return item;
		item = new TwitterItem();
		item.id = id;
		item.user = user;
		item.user_thumb = thumb;
		item.text = text;
		item.created_at = created_at == null ? 0L : created_at.getTime();
		item.source = source == null ? "" : source;
		item.text_colored = new SpannableString(text);
		Matcher m = reJump.matcher(text);
		while( m.find() ){
			item.text_colored.setSpan(new ForegroundColorSpan(Color.BLUE), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return item;
	}

	public static ArrayList<TwitterItem> decode_result(ConcurrentHashMap<Long,TwitterItem> map, ResponseList<Status> result){
		ArrayList<TwitterItem> list = new ArrayList<TwitterItem>();
		for( Status st : result ){
			list.add(item(map, st.getId(), st.getUser().getScreenName(), st.getUser().getProfileImageURL(), st.getText(), st.getCreatedAt(), st.getSource()));
		}
		return list;
	}

	public static ArrayList<TwitterItem> decode_result(ConcurrentHashMap<Long,TwitterItem> map, QueryResult result){
		ArrayList<TwitterItem> list = new ArrayList<TwitterItem>();
		for( Status st : result.getTweets() ){
			list.add(item(map, st.getId(), st.getUser().getScreenName(), st.getUser().getProfileImageURL(), st.getText(), st.getCreatedAt(), st.getSource()));
		}
		return list;
	}

	public static ArrayList<TwitterItem> decode_result_dm(ConcurrentHashMap<Long,TwitterItem> map, ResponseList<DirectMessage> result){
		ArrayList<TwitterItem> list = new ArrayList<TwitterItem>();
		for( DirectMessage dm : result ){
			list.add(item(map, dm.getId(), dm.getSenderScreenName(), dm.getSender() == null ? null : dm.getSender().getProfileImageURL(), dm.getText(), dm.getCreatedAt(), null));
		}
		return list;
	}

	public static String formatTime(Context context, long time){
		return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
	}
}
