/*
 * Builds a share screen that posts user-edited text to Twitter, mixi or Facebook, or posts a
 * Facebook link and then likes it. The screen is chosen by the integer intent extra "share_type".
 * onCreate and onNewIntent both run init_page, which reads the intent, fills the editor and sets a
 * character limit for each service; updateTextLimit keeps the remaining count and the send button
 * in step with the text. send dispatches to a service method that either starts authentication or
 * runs an AsyncTask behind a cancelable ProgressDialog through progress_start. Each task result of
 * "OK" closes the activity, and any other non-null result is shown as a toast.
 */
package jp.solvolor.Player;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.util.concurrent.atomic.AtomicBoolean;

import jp.galdenia.social.MixiClient;
import jp.galdenia.social.TwitterClient;
import jp.solvolor.Player.helper.Share;

import org.json.JSONObject;

public class ActShare extends SolvolorActivityBase {
	/**
	 * Kept so anonymous listeners and tasks can pass the activity (for example to
	 * MixiClient.refresh_token or the logout calls), since "this" inside them is the inner object.
	 */
	ActShare self = this;
	/**
	 * 1 is Twitter, 2 mixi, 3 a Facebook wall post, 4 a Facebook link plus like; for any other
	 * value init_page configures nothing and send does nothing.
	 */
	int share_type;
	Share.ShareItem share_item;
	/**
	 * Overwritten by init_page for each service. It only drives the counter: text past the limit
	 * turns the counter red but does not by itself disable sending.
	 */
	int text_limit = 140;
	EditText text_input;
	TextView tvTextLimit;
	Button btnSend;
	TextView tvLinkInfo;
	/**
	 * Must run before init_page, which uses these views; requestWindowFeature has to come before
	 * setContentView or Android rejects it.
	 */
	void initUI(){
        requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView( R.layout.act_share );
		text_input = (EditText)findViewById(R.id.text_input);
		tvTextLimit = (TextView)findViewById( R.id.tvTextLimit);
		btnSend =(Button)findViewById( R.id.btnSend);
		tvLinkInfo=(TextView)findViewById( R.id.tvLinkInfo);
		text_input.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Recounts after every edit so the counter and send button follow typing and the
				// programmatic setText calls in init_page.
				updateTextLimit();
			}
		});
		Button btnEtc =(Button)findViewById( R.id.btnEtc);
		// The button is hidden, but its listener still opens the logout and token-expiry actions
		// listed in etc_dialog_caption if it is shown.
		btnEtc.setVisibility(View.GONE);
		btnEtc.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				env.show_dialog(
					new AlertDialog.Builder(env.context)
						.setCancelable(true)
						.setNegativeButton( R.string.cancel,null)
						.setItems( etc_dialog_caption , etc_dialog_click)
				);
			}
		});
		btnSend.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				send();
			}});
		
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Any failure during setup is printed and swallowed, so the activity stays open even if
    	// views or the intent could not be set up.
    	try{
    		super.onCreate(savedInstanceState);
    		initUI();
    		init_page();
    	}catch(Throwable ex){
    		ex.printStackTrace();
    	}
    }

    @Override
    protected void onNewIntent( Intent intent ){
    	try{
    		super.onNewIntent( intent );
    		// Re-runs page setup so a reused instance resets its labels, visibilities and editor
    		// text.
    		init_page();
    	}catch(Throwable ex){
    		ex.printStackTrace();
    	}
    }
    
    /**
     * Also re-entered from facebook_auth after login completes and from send_mixi after a token
     * refresh, so the retry follows share_type again.
     */
    void send(){
		switch( share_type ){
		case 1:
			send_twitter();
			break;
		case 2:
			send_mixi();
			break;
		case 3:
			facebook_send();
			break;
		case 4:
			facebook_link();
			break;
		}
    }
    //////////////////////////////////////////////////
    // ユーザUI
    
	void init_page(){
		Intent intent=getIntent();
		// A missing extra defaults to 1, the Twitter screen.
		share_type= intent.getIntExtra("share_type",1);
		share_item = new Share.ShareItem( intent  );
		// Visibilities are reset first because init_page can run again and case 4 hides the editor
		// and counter.
		tvLinkInfo.setVisibility(View.GONE);
		text_input.setVisibility(View.VISIBLE);
		tvTextLimit.setVisibility(View.VISIBLE);
		switch( share_type ){
		case 1:
			text_limit = 140;
			TwitterClient.setup( getApplicationContext(), false );
			setHeader2( R.drawable.back_back_state, "Twitterで\nツイートする" );
			btnSend.setText("ツイートする");
			if( share_item.url_share == null ){
				// リンクがない場合
				text_input.setText( String.format("%s\n%s", share_item.text, share_item.hashtag != null ? share_item.hashtag : "#solvolor" ) );
			}else{
				// Twitter text is the body, then the link, then the hashtag, which falls back to
				// "#solvolor".
				text_input.setText( String.format("%s\n%s %s", share_item.text, share_item.url_share, share_item.hashtag != null ? share_item.hashtag : "#solvolor" ) );
			}
			break;
		case 2:
			// mixi allows 150 characters; its text is the body, plus the link on a second line
			// when one exists.
			text_limit = 150;
			MixiClient.setup( getApplicationContext() ,false);
			setHeader2( R.drawable.back_back_state, "mixiでつぶやく" );
			btnSend.setText("つぶやく");
			if( share_item.url_share == null ){
				// リンクがない場合
				text_input.setText( String.format("%s", share_item.text ) );
			}else{
				// リンクがある場合
				text_input.setText( String.format("%s\n%s", share_item.text, share_item.url_share  ) );
			}
			break;
		case 3:
			// Facebook starts with an empty editor; the link's name and caption are shown
			// separately and sent as post fields, not typed text.
			text_limit = 420;
			setHeader2( R.drawable.back_back_state, "Facebookに投稿する" );
			btnSend.setText("ウォールに投稿");
			text_input.setText("");
			if( share_item.url_share != null ){
				tvLinkInfo.setVisibility( View.VISIBLE );
				tvLinkInfo.setText( String.format("%s\n%s" , share_item.link_name  ,share_item.link_caption ) );
			}
			break;
		case 4:
			text_limit = 420;
			setHeader2( R.drawable.back_back_state, "Facebookで\nいいね!する" );
			btnSend.setText("いいね!");
			text_input.setText("");
			tvLinkInfo.setVisibility( View.VISIBLE );
			if( share_item.url_share != null ){
				tvLinkInfo.setVisibility( View.VISIBLE );
				tvLinkInfo.setText( String.format("%s\n%s" , share_item.link_name  ,share_item.link_caption ) );
			}
			// With the counter hidden, updateTextLimit skips the enable check, so the like button
			// does not depend on the empty editor.
			text_input.setVisibility( View.GONE);
			tvTextLimit.setVisibility( View.GONE);
			break;
		}
		
		TextView tv = (TextView) findViewById( R.id.tvHeaderTitle );
		// Header text scales with screen density, e.g. 12 × 2.0 gives 24.
		if( tv != null ) tv.setTextSize(  12f * env.density );
		
		updateTextLimit();
	}
	void updateTextLimit(){
		// Remaining count can go negative: with a limit of 140 and 150 typed characters it shows
		// -10 in red.
		int text_len = text_limit - text_input.getText().length();
		tvTextLimit.setText( String.format("残り%s文字", text_len ) );
		tvTextLimit.setTextColor( text_len >= 0 ? Color.BLACK : Color.RED );
		// Only checked while the counter is visible; an empty editor disables sending.
		if( tvTextLimit.getVisibility() == View.VISIBLE ){
			btnSend .setEnabled( text_input.getText().length() != 0 );
		}

	}
	ProgressDialog makeProgressDialog(String msg){
		// A null message falls back to the generic posting text; facebook_link and facebook_like
		// pass their own.
		if( msg == null )  msg  = "投稿中です…";
		ProgressDialog pd = new ProgressDialog( this ); 
		pd.setCancelable(true);
		pd.setIndeterminate(true);
		pd.setMessage( msg  );
		return pd;
		
	}
	void progress_start(final ProgressDialog d,final AsyncTask<Void,Void,String> task){
		// Cancelling the dialog cancels the task with interruption, after which AsyncTask skips
		// onPostExecute, so neither finish nor a toast happens.
		d.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				task.cancel(true);
			}
		});
		// The dialog is shown before execute so it is already up when onPostExecute dismisses it.
		env.show_dialog( d );
		task.execute();
		
	}
	// twitter
	void send_twitter(){
		// Without a token the auth screen opens with share_type forwarded so it knows which
		// service to sign into.
		if( ! TwitterClient.hasAccessToken() ){
			// 認証から
			Intent intent = env.makeNextIntent(ActTwitterAuth.class);
			intent.putExtra("share_type",share_type);
			env.moveScreen( intent  );
		}else{
			// 投稿
			final String text = text_input.getText().toString().trim();
			final ProgressDialog dialog = makeProgressDialog(null);
			AsyncTask<Void,Void,String> task = new AsyncTask<Void,Void,String>(){
				@Override
				protected String doInBackground(Void... params) {
					return TwitterClient.post( text );
				}
				protected void onPostExecute(String result){
					super.onPostExecute( result ); 
					try{
						dialog.dismiss();
						// A null result dismisses the dialog silently; only "OK" is treated as
						// success.
						if( result != null ){
							if( result.equals("OK") ){
								finish();
							}else{
								log.d( result );
								env.show_toast( true, "投稿に失敗しました。"+result);
							}
						}
					}catch(Throwable ex){
						ex.printStackTrace();
					}
				}
			};
			progress_start(dialog, task);
		}
	}
	// mixi
	void send_mixi(){
		if( ! MixiClient.hasAccessToken() ){
			// 認証から
			Intent intent = env.makeNextIntent(ActTwitterAuth.class);
			intent.putExtra("share_type",share_type);
			env.moveScreen( intent  );
		}else{
			// アクセストークンの期限が切れていれば、まず更新をかける
			final AtomicBoolean cancelled = new AtomicBoolean(false);
			final ProgressDialog dialog = makeProgressDialog( null );
			
			// With a valid token it posts directly; otherwise it refreshes first and posts on a
			// later pass.
			if( ! MixiClient.isAccessTokenExpired()){
				log.d("post");
				// 投稿
				final String text = text_input.getText().toString().trim();
				AsyncTask<Void,Void,String> task = new AsyncTask<Void,Void,String>(){
					@Override
					protected String doInBackground(Void... params) {
						return MixiClient.post(text,cancelled );
					}
					protected void onPostExecute(String result){
						super.onPostExecute( result ); 
						try{
							dialog.dismiss();
							if( result != null ){
								if( result.equals("OK") ){
									finish();
								}else{
									log.d("MixiClient.post failed: %s",result );
									env.show_toast( true, "ボイスの投稿に失敗しました。"+result);
								}
							}
						}catch(Throwable ex){
							ex.printStackTrace();
						}
					}
				};
				progress_start(dialog, task);
			}else{
				// refresh_token
				log.d("MixiClient.isAccessTokenExpired");
				AsyncTask<Void,Void,String> task = new AsyncTask<Void,Void,String>(){
					@Override
					protected String doInBackground(Void... params) {
						return MixiClient.refresh_token(self,cancelled);
					}
					protected void onPostExecute(String result){
						super.onPostExecute( result ); 
						try{
							dialog.dismiss();
							if( result != null ){
								if( result.equals("OK") ){
									// After a successful refresh, send re-enters send_mixi, where
									// the expiry check now leads to the post branch.
									send();
								}else{
									log.d("MixiClient.refresh_token failed: %s",result );
									env.show_toast( true, "認証トークンの更新に失敗しました。"+result);
								}
							}
						}catch(Throwable ex){
							ex.printStackTrace();
						}
					}
				};
				progress_start(dialog, task);
				
			}
		}
	}
	// Facebook
	Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	/**
	 * Requested by facebook_auth when the session is not valid.
	 */
	static final String[] facebook_permissions = new String[]{
			"offline_access",
		    "publish_stream"
		};
    // 認証後のコールバックを受け取る
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results so the Facebook SDK can finish the login that authorize
        // started.
        facebook.authorizeCallback(requestCode, resultCode, data);
    }
    void facebook_auth(){
    	// On success the listener calls send, which retries facebook_send or facebook_link
    	// according to share_type; error and cancel callbacks do nothing.
    	facebook.authorize( this , facebook_permissions
    			,14
    			,new Facebook.DialogListener(){
					@Override
					public void onComplete(Bundle values) {
						  // 認証完了したら送信してみる
						send();
					}
					@Override
					public void onFacebookError(FacebookError e) {
						 
					}
					@Override
					public void onError(DialogError e) {
					}
					@Override
					public void onCancel() {
					}
    			}
        );
    }
    void facebook_send(){
    	if( ! facebook.isSessionValid() ){ // アクセストークンが無効なら認証を求める
    		facebook_auth();
    	}else{
    		log.d("facebook_send");
    		final ProgressDialog dialog = makeProgressDialog(null);
    		// Parameters for the me/feed POST; link, name and caption are added only when a link
    		// exists, and name and caption only when set.
    		final Bundle b = new Bundle();
    		b.putString("message", text_input.getText().toString().trim()  );
    		b.putString("picture", "http://media.example/res/feed/3070_228s.jpg" );
    		if( share_item.url_share != null){
    			b.putString("link" ,share_item.url_share );
        		if( share_item.link_name != null   ) b.putString("name"    ,share_item.link_name   );
        		if( share_item.link_caption != null) b.putString("caption" ,share_item.link_caption);
    		}
    		AsyncTask<Void,Void,String> task = new AsyncTask<Void,Void,String>(){
				@Override
				protected String doInBackground(Void... params) {
					String s;
					try {
				        // Any exception from the request or from parsing its response becomes the
				        // result message instead of "OK".
				        String res_json = facebook.request("me/feed", b ,"POST");
						Util.parseJson( res_json );
						s="OK";
					} catch (Throwable ex) {
						ex.printStackTrace();
						s=ex.getMessage();
					}
					return s;
				}
				protected void onPostExecute(String result){
					super.onPostExecute( result ); 
					try{
						dialog.dismiss();
						if( result != null ){
							if( result.equals("OK") ){
								finish();
							}else{
								log.d("facebook_send failed: %s",result );
								env.show_toast( true, "投稿に失敗しました。"+result);
							}
						}
					}catch(Throwable ex){
						ex.printStackTrace();
					}
				}
    		};
    		progress_start(dialog, task);
		}
    }
    void facebook_link(){
    	// Without a link there is nothing to like, so the call returns without any UI change.
    	if( share_item.url_share == null){
    		// リンクがない場合は何もしない
    	}else if( ! facebook.isSessionValid() ){ // アクセストークンが無効なら認証を求める
    		facebook_auth();
    	}else{
    		log.d("facebook_link");
    		final ProgressDialog dialog = makeProgressDialog("リンクを投稿中です…");
    		final Bundle b = new Bundle();
    		b.putString("link" ,share_item.url_share );
    		if( share_item.link_name != null   ) b.putString("name"    ,share_item.link_name   );
    		if( share_item.link_caption != null) b.putString("caption" ,share_item.link_caption);
    		AsyncTask<Void,Void,String> task = new AsyncTask<Void,Void,String>(){
				@Override
				protected String doInBackground(Void... params) {
					String s;
					try {
				        String res_json = facebook.request("me/feed", b ,"POST");
						JSONObject res = Util.parseJson( res_json );
						// Prefixed with "id:" so onPostExecute can tell the new post's id from an
						// error message; "id:123_456" leads to facebook_like("123_456").
						s = "id:"+res.getString("id");
					} catch (Throwable ex) {
						ex.printStackTrace();
						s=ex.getMessage();
					}
					return s;
				}
				protected void onPostExecute(String result){
					super.onPostExecute( result ); 
					try{
						dialog.dismiss();
						if( result != null ){
							if( result.equals("OK") ){
								finish();
							}else if( result.startsWith("id:")  ){
								facebook_like( result.substring(3) );
							}else {
								log.d("facebook.request failed: %s",result );
								env.show_toast( true, "投稿に失敗しました。"+result);
							}
						}
					}catch(Throwable ex){
						ex.printStackTrace();
					}
				}
    		};
    		progress_start(dialog, task);
		}
    }
    /**
     * Likes the object just posted by facebook_link with a POST to its "likes" edge, carrying no
     * parameters.
     */
    void facebook_like(final String obj_id){
		log.d("facebook_link");
		final ProgressDialog dialog = makeProgressDialog("イイネ！に設定しています");
		final Bundle b = new Bundle();
		AsyncTask<Void,Void,String> task = new AsyncTask<Void,Void,String>(){
			@Override
			protected String doInBackground(Void... params) {
				String s;
				try {
			        // Exceptions become the toast message just as in the other Facebook tasks;
			        // success closes the screen.
			        String res_json = facebook.request( obj_id +"/likes", b ,"POST");
					Util.parseJson( res_json );
					s="OK";
				} catch (Throwable ex) {
					ex.printStackTrace();
					s=ex.getMessage();
				}
				return s;
			}
			protected void onPostExecute(String result){
				super.onPostExecute( result ); 
				try{
					dialog.dismiss();
					if( result != null ){
						if( result.equals("OK") ){
							finish();
						}else {
							log.d("facebook.request failed: %s",result );
							env.show_toast( true, "投稿に失敗しました。"+result);
						}
					}
				}catch(Throwable ex){
					ex.printStackTrace();
				}
			}
		};
		progress_start(dialog, task);
    }
    
    
    
    /////////////////////////////////////////////////////////////
	static final String[] etc_dialog_caption = new String[]{
		"Twitterのログアウト" ,
		"Mixiのログアウト",
		"Mixiのアクセストークンを期限切れにする",
		"Facebookのログアウト" ,
		"Facebookのアクセストークンを期限切れにする" ,
	}; 
	/**
	 * Indexes match etc_dialog_caption order: 0 and 1 log out of Twitter and mixi, 2 expires the
	 * mixi token, 3 and 4 act on the Facebook session.
	 */
	final DialogInterface.OnClickListener etc_dialog_click = new DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch(which){
			case  0: TwitterClient.logout( self ); break;
			case  1: MixiClient.logout( self );break;
			case  2:  MixiClient.setExpire(self );break;
			case  3: {
				try{
					// Facebook logout performs a network request and can throw, so its failure is
					// printed rather than closing the dialog handler.
					facebook.logout(self);
				}catch(Throwable ex){
					ex.printStackTrace();
				}
			}break;
			// Sets the expiry one second in the past so isSessionValid reports false and the next
			// Facebook send starts facebook_auth.
			case  4: facebook.setAccessExpires( System.currentTimeMillis() - 1000 )  ;break;
			}
		}
	};
	
}
