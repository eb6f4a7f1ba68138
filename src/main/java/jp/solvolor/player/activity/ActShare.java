/*
 * Shows an editor for posting a share message to Twitter, mixi or Facebook, picked by an intent
 * extra, and then sends it. onCreate builds the Facebook helper with its callbacks and lays out
 * the views. init_page then reads the share type and item from the intent, fills in the text and
 * sets the character limit. Every edit recounts the characters and enables the send button only
 * for non-empty text within the limit. send routes by share type and login state: a logged-in user
 * posts through the app's server API, and otherwise each service's client posts directly, with
 * background tasks behind a cancellable progress dialog; success closes the activity.
 */
package jp.solvolor.Player.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import android.app.Dialog;

import com.facebook.Profile;
import com.twitter.Validator;

import java.util.concurrent.atomic.AtomicBoolean;

import jp.galdenia.social.FacebookActivityHelper;
import jp.galdenia.social.MixiClient;
import jp.galdenia.social.TwitterClient;
import jp.solvolor.LibBase.LoginAPIResponse;
import jp.solvolor.LibClient.LoginState;
import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.TextUtil;
import jp.solvolor.Player.ActBrowser;
import jp.solvolor.Player.R;
import jp.solvolor.Player.SolvolorActivityBase;
import jp.solvolor.Player.helper.Share;

import org.json.JSONObject;

public class ActShare extends SolvolorActivityBase{
	public static final String EXTRA_REPORT_SOLVOLOR_API = "report_solvolor_api";
	/**
	 * Intent extra key. init_page reads the share type from it, and the auth screen receives the
	 * type under the same key.
	 */
	public static final String EXTRA_SHARE_TYPE = "share_type";
	//////////////////////////////////////////////////////////
	// インテントによる設定
	Share.Type share_type;
	/**
	 * Built from the current intent in init_page. It supplies the text, share URL, hashtag, link
	 * name and caption, and station id that the send paths use.
	 */
	Share.ShareItem share_item;
	//////////////////////////////////////////////////////////
	// UI
	EditText text_input;
	TextView tvTextLimit;
	TextView tvLinkInfo;
	Button btnSend;
	/**
	 * Maximum characters for the current type; init_page resets it to 140, 150 or 420 and
	 * updateTextLimit counts against it.
	 */
	int text_limit = 140;
	/**
	 * Only used for Twitter, where the count comes from the library's tweet length rather than
	 * from String.length.
	 */
	protected Validator validator = new Validator();
	
	/**
	 * The helper is created before initUI and init_page because every lifecycle override forwards
	 * to it. Any failure in setup is only printed, so the activity stays open. Status, profile and
	 * sign-out callbacks all just refresh the Facebook UI.
	 */
	@Override public void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			facebook_helper = new FacebookActivityHelper(
					this,
					savedInstanceState,
					new FacebookActivityHelper.Callback(){
						@Override public void onStatus(boolean has_access_token,Exception exception) {
							facebook_ui_update();
						}
						@Override public void showDialog(Dialog dialog) {
							env.show_dialog(dialog);
						}
						@Override public void onProfileChanged(Profile profile_current) {
							facebook_ui_update();
						}
						@Override public void onSignOut() {
							facebook_ui_update();
						}
						// A non-null post id means the post succeeded, so a toast is shown and the
						// editor closes. Otherwise the error message is shown in a dialog and the
						// text stays for another try.
						@Override public void onPostComplete(FacebookActivityHelper.PostResult pr) {
							if( pr.id != null ){
								env.show_toast(true,"投稿が完了しました");
								finish();
							}else{
								env.show_dialog(
									new AlertDialog.Builder( env.act )
									.setMessage( pr.error_message )
									.setPositiveButton("閉じる", null)
								);
							}
						}
					}
			);
			initUI();
			init_page();
		}catch(Throwable ex){
			ex.printStackTrace();
		}
	}
	@Override protected void onNewIntent(Intent intent) {
		try{
			super.onNewIntent(intent);
			// Reruns the whole page setup, which takes its values from getIntent().
			init_page();
		}catch(Throwable ex){
			ex.printStackTrace();
		}
	}
	////////////////////////////////////////////////////////////////
	// called by ui thread	
	@Override public void onDestroy(){
		// Each lifecycle event is forwarded to facebook_helper so its session follows the
		// activity; onResume also refreshes the Facebook UI.
		super.onDestroy();
		facebook_helper.onDestroy();
	}
	@Override protected void onResume() {
		super.onResume();
		facebook_helper.onResume();
		facebook_ui_update();
	}
	@Override public void onPause(){
		super.onPause();
		facebook_helper.onPause();
	}
	@Override protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		facebook_helper.onSaveInstanceState(outState);
	}
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		// Results of the Facebook login and permission screens started from facebook_share arrive
		// here and must reach the helper.
		facebook_helper.onActivityResult(requestCode, resultCode, data);
	}
	
	void initUI(){
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_share);
		text_input = (EditText)findViewById(R.id.text_input);
		tvTextLimit = (TextView)findViewById(R.id.tvTextLimit);
		btnSend = (Button)findViewById(R.id.btnSend);
		tvLinkInfo = (TextView)findViewById(R.id.tvLinkInfo);
		//////////////////////////////////////////
		text_input.addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s,int start,int count, int after) {
			}
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override public void afterTextChanged(Editable s) {
				// Runs after every edit, including the setText calls in init_page.
				updateTextLimit();
			}
		});
		//////////////////////////////////////////
		Button btnEtc = (Button)findViewById(R.id.btnEtc);
		// Hidden, but its menu still maps each row index to etc_dialog_click.
		btnEtc.setVisibility(View.GONE);
		btnEtc.setOnClickListener( new View.OnClickListener() {
			@Override public void onClick(View v) {
				env.show_dialog( 
					new AlertDialog.Builder( env.context )
					.setCancelable(true).setNegativeButton(R.string.cancel, null)
					.setItems( etc_dialog_caption, etc_dialog_click)
				);
			}
		});
		btnSend.setOnClickListener( new View.OnClickListener() {
			@Override public void onClick(View v) {
				ActShare.this.send();
			}
		});
	}
	//////////////////////////////////////////////////////////
	// facebook
	public FacebookActivityHelper facebook_helper;
	/**
	 * The body is empty, so the callbacks and onResume that call it change no views.
	 */
	void facebook_ui_update(){
	}

	//////////////////////////////////////////////////////////
	// メインの送信処理
	void send(){
		// A solvolor login sends Twitter and Facebook posts through the solvolor API. mixi always goes
		// direct with its own token.
		LoginState ls = env.solvolor.getLoginState();
		// A share type outside these three cases sends nothing.
		switch( share_type ){
			case MixiVoice:
				send_mixi();
				break;
			case TwitterTweet:
				if( ls.isLogin() ) send_login("twitter");
				else send_twitter();
				break;
			case FacebookShare:
				if( ls.isLogin() ) send_login("facebook");
				else facebook_share();
				break;
		}
	}
	
	
	/////////////////////////////////////////////////////////////////////
	// 操作系UI
	static final String[] etc_dialog_caption = new String[]{
		"Twitterのログアウト"
		,"Mixiのログアウト"
		,"Mixiのアクセストークンを期限切れにする"
		,"Facebookのログアウト"
	};
	/**
	 * Acts by row position, so the cases must match the order of etc_dialog_caption: 0 Twitter
	 * logout, 1 mixi logout, 2 mixi token expiry, 3 Facebook session close.
	 */
	final DialogInterface.OnClickListener etc_dialog_click = new DialogInterface.OnClickListener() {
		@Override public void onClick(DialogInterface dialog, int which) {
			switch(which){
			case 0:
				TwitterClient.logout(env.context);
				break;
			case 1:
				MixiClient.logout(env.context);
				break;
			case 2:
				MixiClient.setExpire(env.context);
				break;
			case 3:
				facebook_helper.closeActiveSession();
				break;
			}
		}
	};
	
	/////////////////////////////////////////////////////////////
	void init_page(){
		Intent intent = getIntent();
		
		// Falls back to a tweet when the intent carries no share type.
		share_type = Share.Type.getIntentExtra(intent, EXTRA_SHARE_TYPE,Share.Type.TwitterTweet );
		share_item = new Share.ShareItem(intent);
		
		// UIの初期化的なもの
		tvLinkInfo.setVisibility(View.GONE);
		text_input.setVisibility(View.VISIBLE);
		tvTextLimit.setVisibility(View.VISIBLE);

		switch(share_type){
		case TwitterTweet:
			text_limit = 140;
			setHeader2(R.drawable.back_back_state,"Twitterで\nツイートする");
			btnSend.setText("ツイートする");
			// Tweet text is the item text, a newline, the share URL if any, then the hashtag, with
			// "#solvolor" as the default.
			if( share_item.url_share == null ){
				text_input.setText(String.format("%s\n%s"
					,share_item.text
					,share_item.hashtag != null ? share_item.hashtag : "#solvolor"
				));
			}else{
				text_input.setText(String.format("%s\n%s %s"
					,share_item.text
					,share_item.url_share
					,share_item.hashtag != null ? share_item.hashtag : "#solvolor"
				));
			}
			break;
		case MixiVoice:
			// TODO 文字列制限は?
			text_limit = 150;
			// Sets up the mixi client with the application context before send_mixi checks or uses
			// its token.
			MixiClient.setup(this.getApplicationContext(),false);
			setHeader2(R.drawable.back_back_state,"mixiでつぶやく");
			btnSend.setText("つぶやく");
			if( share_item.url_share == null ){
				text_input.setText(String.format("%s"
					,share_item.text
				));
			}else{
				text_input.setText(String.format("%s\n%s"
					,share_item.text
					,share_item.url_share
				));
			}
			break;
		case FacebookShare:
			// TODO 文字列制限は?
			text_limit = 420;
			setHeader2(R.drawable.back_back_state,"Facebookに投稿する");
			btnSend.setText("ウォールに投稿");
			// For Facebook the editor starts empty. The item text is shown as link info only when
			// there is a URL, and facebook_share sends that link as a separate field.
			text_input.setText("");
			if( share_item.url_share != null ){
				tvLinkInfo.setVisibility(View.VISIBLE);
				tvLinkInfo.setText( share_item.text );
			}
			break;
		}
		TextView tv = (TextView)findViewById(R.id.tvHeaderTitle);
		// The header title view may be absent from the layout, hence the null check.
		if( tv != null ) tv.setTextSize(20);
		// Runs once so the counter and button reflect the prefilled text.
		updateTextLimit();
	}
	/**
	 * The remaining count is text_limit minus the length. For a tweet with limit 140 and length
	 * 150, it shows 残り-10文字 in red and disables send. Empty text leaves 140 remaining, but send
	 * stays disabled because the length is 0.
	 */
	void updateTextLimit(){
		String text = text_input.getText().toString();
		int length = text.length();
		if( share_type == Share.Type.TwitterTweet ){
			length = validator.getTweetLength(text);
		}
		int remain = text_limit - length;
		tvTextLimit.setText(String.format("残り%s文字",remain));
		tvTextLimit.setTextColor( remain >= 0 ? Color.BLACK : Color.RED);
		if( share_type.equals(Share.Type.MixiVoice ) || share_type.equals(Share.Type.TwitterTweet) || share_type.equals(Share.Type.FacebookShare )){
			btnSend.setEnabled( length > 0 && remain >= 0 );
		}
	}
	
	/////////////////////////////////////////////////////////
	// progress関係ヘルパ
	ProgressDialog makeProgressDialog(String message){
		// A null message falls back to the default posting text. The dialog is cancellable, so
		// pressing back fires the cancel listener that progress_start attaches.
		if( message == null ) message = "投稿中です…";
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setCancelable(true);
		dialog.setIndeterminate(true);
		dialog.setMessage(message);
		return dialog;
	}
	void progress_start(final ProgressDialog dialog,final AsyncTask<Void,Void,String> task ){
		// The cancel listener is attached before the dialog is shown and the task runs, so an
		// early cancel still stops the task.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override public void onCancel(DialogInterface dialog) {
				task.cancel(true);
			}
		});
		env.show_dialog(dialog);
		task.execute();
	}
	/////////////////////////////////////////////////////
	// ラジコユーザのプロフィールに共有
	void send_login(final String sns_type){
		// Posts through the solvolor API on the user's behalf, so no SNS token is needed on this
		// device. The body is form-encoded with each value escaped, then sent as UTF-8 bytes.
		final AtomicBoolean bCancelled = new AtomicBoolean();
		final HTTPClient client = new HTTPClient(30000,10,"sns_post",bCancelled);
		StringBuffer sb = new StringBuffer();
		sb.append("solvolor_session=");
		sb.append(Uri.encode( env.solvolor.getLoginState().getSolvolorSession() ) );
		sb.append("&type=");
		sb.append(Uri.encode( sns_type ) );
		sb.append("&message=");
		sb.append(Uri.encode( text_input.getText().toString().trim() ) );
		// Facebook posts through the API also carry the item text as name and the station id.
		if( "facebook".equals(sns_type)){
			sb.append("&name=");
			sb.append(Uri.encode( share_item.text ) );
			sb.append("&station_id=");
			sb.append(Uri.encode( share_item.station_id ) );
		}
		// The form body is percent-encoded per value above, then sent as UTF-8 bytes.
		client.post_content = TextUtil.encodeUTF8(sb.toString());
		client.allow_error = true;

		final String url = env.getMeta().getURL(50) + "/v4/api/sns/post";
		final ProgressDialog dialog = makeProgressDialog(null);
		final AsyncTask<Void,Void,LoginAPIResponse> task = new AsyncTask<Void,Void,LoginAPIResponse>(){
			@Override protected LoginAPIResponse doInBackground(Void... params) {
				byte[] data = client.getHTTP(url);
				// Runs off the UI thread. Parsing may yield null, which onPostExecute turns into
				// an error.
				return LoginAPIResponse.parseLoginResponse(client,data,"sns-post");
			}
			@Override protected void onPostExecute(LoginAPIResponse result) {
				super.onPostExecute(result);
				// The dialog is dismissed before the cancel check, so it closes even when the
				// result is ignored.
				dialog.dismiss();
				if( bCancelled.get() ) return;
				// A null result becomes an error with status -1, so it goes down the failure path
				// below.
				if( result == null ) result = LoginAPIResponse.makeError(-1,"内部エラー");
				if( result.status != 200 ){
					// need_reconnect adds a button that opens the connection page in the in-app
					// browser with the session, so the user can relink the account.
					if( "need_reconnect".equals(result.cause)){
						env.show_dialog(
							new AlertDialog.Builder( env.context )
							.setMessage(result.error_message)
							.setNegativeButton("閉じる",null)
							.setPositiveButton("連携設定", new DialogInterface.OnClickListener() {
								@Override public void onClick(DialogInterface dialog, int which) {
									String tmp_url = env.getMeta().getURL(50)
										+"/mobile/app_sns_connect.html?solvolor_session="+Uri.encode(env.solvolor.getLoginState().getSolvolorSession());
									Intent intent = env.makeNextIntent(ActBrowser.class);
									intent.putExtra("url", tmp_url );
									env.moveScreen(intent);
								}
							})
						);
					}else{
						env.show_dialog(
							new AlertDialog.Builder( env.context )
							.setMessage(result.error_message)
							.setNegativeButton("閉じる",null)
						);
					}
				}else{
					// Status 200 closes the editor without a message.
					finish();
				}
			}
		};
		// The same wiring as progress_start is written out here because progress_start accepts
		// only tasks with a String result.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override public void onCancel(DialogInterface dialog) {
				task.cancel(true);
			}
		});
		env.show_dialog(dialog);
		task.execute();
	}
	///////////////////////////////////////////////////////////////////
	// Twitterに共有

	void send_twitter(){
		// ログインしていない場合
		if( ! TwitterClient.hasAccessToken(this) ){
			// Without a token, the auth screen opens with the share type passed along, and nothing
			// is sent.
			Intent intent = env.makeNextIntent( ActTwitterAuth.class );
			share_type.putIntentExtra(intent,EXTRA_SHARE_TYPE);
			env.moveScreen( intent );
			return;
		}
		// ログインしている場合の送信処理
		final String text = text_input.getText().toString().trim();
		final ProgressDialog dialog = makeProgressDialog(null);

		final AsyncTask<Void,Void,String> task = new AsyncTask<Void,Void,String>(){
			@Override protected String doInBackground(Void... params) {
				// Returns "OK" on success and otherwise an error text. A null result just closes
				// the dialog with no message.
				return TwitterClient.post(ActShare.this,text);
			}
			@Override protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if( result == null ){
					dialog.dismiss();
				}else{
					try{
						if( result.equals("OK") ){
							finish();
						}else{
							log.d(result);
							env.show_toast(true,"投稿に失敗しました。" + result );
						}
					}catch ( Throwable ex ){
						ex.printStackTrace();
					}finally{
						// finally closes the dialog even if finish or the toast throws.
						dialog.dismiss();
					}
				}
			}
		};
		progress_start(dialog,task);
	}
	
	////////////////////////////////////////////////////////////////
	// Mixiに共有
	void send_mixi(){
		// ログインしていない場合、認証画面に移動
		if( ! MixiClient.hasAccessToken() ){
			Intent intent = env.makeNextIntent( ActTwitterAuth.class );
			share_type.putIntentExtra(intent,EXTRA_SHARE_TYPE);
			env.moveScreen( intent );
			return;
		}

		// ログインしている場合の送信処理
		final AtomicBoolean cancelled = new AtomicBoolean(false);
		final ProgressDialog dialog = makeProgressDialog(null);
		// An expired token is refreshed first. On "OK", send() is called again, which re-enters
		// send_mixi and now takes the posting branch. Any other text shows a toast and opens the
		// auth screen.
		if( MixiClient.isAccessTokenExpired() ){
			log.d("MixiClient.isAccessTokenExpired");
			final AsyncTask<Void,Void,String> task = new AsyncTask<Void,Void,String>(){
				@Override protected String doInBackground(Void... params) {
					return MixiClient.refresh_token(ActShare.this.env.context,cancelled);
				}
				@Override protected void onPostExecute(String result) {
					super.onPostExecute(result);
					try{
						dialog.dismiss();
						if( result != null ){
							if( result.equals("OK") ){
								// リフレッシュ成功
								send();
							}else{
								// リフレッシュ失敗
								log.d( "MixiClient.refresh_token failed: %s" , result );
								env.show_toast(true,"mixiアプリ連携をやり直す必要があります。 refresh_token failed:"+ result );
								Intent intent = env.makeNextIntent( ActTwitterAuth.class );
								share_type.putIntentExtra(intent,EXTRA_SHARE_TYPE);
								env.moveScreen( intent );
								env.moveScreen( ActTwitterAuth.class );
							}
						}
					}catch ( Throwable ex ){
						ex.printStackTrace();
					}
				}
			};
			progress_start(dialog,task);
		}else{
			log.d("post");
			final String text = text_input.getText().toString().trim();
			// A valid token posts the trimmed text at once; "OK" closes the editor and any other
			// text is shown in a toast.
			final AsyncTask<Void,Void,String> task = new AsyncTask<Void,Void,String>(){
				@Override protected String doInBackground(Void... params) {
					return MixiClient.post(text,cancelled);
				}
				@Override protected void onPostExecute(String result) {
					super.onPostExecute(result);
					try{
						dialog.dismiss();
						if( result != null ){
							if( result.equals("OK") ){
								finish();
							}else{
								log.d( "MixiClient.post failed: %s" , result );
								env.show_toast(true,"ボイスの投稿に失敗しました。" + result );
							}
						}
					}catch ( Throwable ex ){
						ex.printStackTrace();
					}
				}
			};
			progress_start(dialog,task);
		}
	}
	///////////////////////////////////////////////////////
	// Facebookに共有
	void facebook_share(){
		// Posting happens in three stages: open a session, then get publish permission, then post.
		// When either of the first two stages runs, nothing is posted in this call.
		if( ! FacebookActivityHelper.isSessionOpen()){
			facebook_helper.openActiveSession();
		}else if(! FacebookActivityHelper.hasPublishPermission()){
			facebook_helper.requestPublishPermission();
		}else{
			try{
				// The post carries the message, a fixed picture URL, the optional link and name,
				// and the caption copied into both caption and description. The outcome arrives in
				// onPostComplete.
				JSONObject src = new JSONObject();
				src.put("message", text_input.getText().toString().trim());
				final String url_picture = "http://solvolor.jp/images/solvolor-icon-circle.png";
				src.put("picture", url_picture );
				if( share_item.url_share != null ){
					src.put("link", share_item.url_share );
				}
				if( share_item.link_name != null ){
					src.put("name", share_item.link_name );
				}
				if( share_item.link_caption != null  ){
					src.put("caption", share_item.link_caption );
					src.put("description", share_item.link_caption );
				}
				facebook_helper.startShare(src);
			}catch( Throwable ex){
				ex.printStackTrace();
			}
		}
	}
}
