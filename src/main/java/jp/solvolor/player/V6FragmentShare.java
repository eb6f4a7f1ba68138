/*
 * A screen that posts a share text to Twitter, or prepares one for Facebook. create puts the
 * ShareInfo and ShareType into the arguments. onCreate restores them from saved state, or
 * onViewStateRestored reads them from the arguments on a first start, then sets the title, the
 * character limit and the default text. Send and the account button are driven by shared state.
 * updateTextLimit enables send only when the text fits the limit. check_account and
 * set_screen_name read the login state and keep the input and send disabled while no user name is
 * known. Sending runs the post on an AsyncTask behind a cancellable progress dialog.
 */
package jp.solvolor.player;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.twitter.Validator;

import io.karte.android.visualtracking.internal.VTHook;

import java.util.List;

import jp.galdenia.social.TwitterClient;
import jp.solvolor.player.helper.ShareInfo;
import jp.solvolor.player.helper.ShareType;

public class V6FragmentShare extends SolvolorFragmentBase implements View.OnClickListener,TextWatcher{
	/**
	 * Handed to V6FragmentTwitterAuth by openAuthPage. Its implementation re-reads the account and
	 * restyles the send button.
	 */
	interface AuthCompleteCallback{
		void authComplete();
	}
	/**
	 * Used only for Twitter, to count the text by tweet-length rules rather than by raw length.
	 */
	protected Validator validator = new Validator();
	public static final String STATE_SHARE_INFO = "share_info";
	public static final String STATE_SHARE_TYPE = "share_type";

	/**
	 * Set only by set_screen_name. It decides whether the account button opens login or offers to
	 * switch to another account.
	 */
	boolean hasUserName = false;

	ShareInfo share_item;
	ShareType share_type;
	EditText text_input;
	TextView tvTextLimit; // 残り20文字 的な奴
	View llRoot;
	TextView tvTitle;
	Button btnSend;
	Button btnUserName;
	TextView tvLinkInfo;
	/**
	 * The character limit is 140 for Twitter and 420 for Facebook, chosen in onViewStateRestored.
	 */
	int text_limit; // 文字数制限

	/**
	 * Both values are stored in encoded form, as a nested Bundle and an int, so they can be
	 * rebuilt with the matching decode methods.
	 */
	public static V6FragmentShare create(ShareInfo share_item,ShareType share_type){
		Bundle args = new Bundle();
		args.putBundle(STATE_SHARE_INFO, share_item.encodeBundle());
		args.putInt(STATE_SHARE_TYPE, share_type.encodeInt());
		V6FragmentShare fragment = new V6FragmentShare();
		fragment.setArguments(args);
		return fragment;
	}

	public V6FragmentShare(){
	}

	@Override public void onPause(){
		hideKeyboard(text_input);
		super.onPause();
	}

	@Override public boolean handleBackPressed() {
		hideKeyboard(text_input);
		return super.handleBackPressed();
	}

	@Override public void onClick(View v){
		VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{v});
		switch(v.getId()){
		case R.id.btnUserName:
			hideKeyboard(text_input);
			if( ! hasUserName ){
				openAuthPage();
			}else{
				askAnotherAccount();
			}
			break;
		case R.id.btnSend:
			hideKeyboard(text_input);
			send();
			break;
		}
	}

	@Override public void afterTextChanged(Editable s){
		updateTextLimit(s.length());
	}

	@Override public void beforeTextChanged(CharSequence s,int start,int count,int after){
	}

	@Override public void onTextChanged(CharSequence s,int start,int before,int count){
	}

	public void facebook_ui_update(boolean has_Token){
		log.d("facebook_ui_update hasToken=%s",has_Token);
		check_account();
	}

	/**
	 * Saves the same keys that create uses. onCreate can then rebuild the share after recreation
	 * without going back to the arguments.
	 */
	@Override public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		if( share_type != null ) outState.putInt(STATE_SHARE_TYPE,share_type.encodeInt());
		if( share_item != null ) outState.putBundle(STATE_SHARE_INFO,share_item.encodeBundle());
	}

	@Override public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// 最大化プレイヤーのダイアログが表示されていれば閉じる
		List<Fragment> listFragment = env.act.getSupportFragmentManager().getFragments();
		// Any fragment tagged with this name is cast to DialogFragment and dismissed, so the share
		// screen is not shown under that dialog.
		for( Fragment fragment : listFragment ) {
			if( !TextUtils.isEmpty(fragment.getTag()) && TextUtils.equals("MaximizePlayerDialog",fragment.getTag()) ) {
				((DialogFragment)fragment).dismiss();
			}
		}
		
		// On a first start there is no saved state, and the values are read from the arguments
		// later in onViewStateRestored.
		if( savedInstanceState != null ){
			this.share_type = ShareType.decodeInt(savedInstanceState.getInt(STATE_SHARE_TYPE,- 1),ShareType.TwitterTweet);
			this.share_item = ShareInfo.decodeBundle(savedInstanceState.getBundle(STATE_SHARE_INFO));
		}


	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		return inflater.inflate(R.layout.v6_frag_share,container,false);
	}

	@Override public void onViewCreated(View view,Bundle savedInstanceState){
		super.onViewCreated(view,savedInstanceState);
		llRoot = view.findViewById(R.id.llRoot);
		tvTitle = view.findViewById(R.id.tvTitle);
		tvTextLimit = view.findViewById(R.id.tvTextLimit);
		btnSend = view.findViewById(R.id.btnSend);
		btnUserName = view.findViewById(R.id.btnUserName);
		text_input = view.findViewById(R.id.text_input);

		btnUserName.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		text_input.addTextChangedListener(this);
	}

	@Override public void onViewStateRestored(Bundle savedInstanceState){
		super.onViewStateRestored(savedInstanceState);

		// onViewStateRestored runs after onCreate, so a restored share_type and share_item are
		// kept here, and only a fresh start falls back to the arguments.
		if( savedInstanceState == null ){
			Bundle bundle = getArguments();
			this.share_type = ShareType.decodeInt(bundle.getInt(STATE_SHARE_TYPE,- 1),ShareType.TwitterTweet);
			this.share_item = ShareInfo.decodeBundle(bundle.getBundle(STATE_SHARE_INFO));
		}

		String text_default = "";
		switch(share_type){
		case FacebookShare:
			text_limit = 420;
			llRoot.setBackgroundColor(0xFF3B5998);
			tvTitle.setText("Facebookにシェア");
			btnSend.setText("投稿");
			break;

		case TwitterTweet:
		default:
			text_limit = 140;
			tvTitle.setText("Twitterにシェア");
			btnSend.setText("投稿");
			// Example: with url_share null the default is "text\nhashtag". With a URL it is
			// "text\n\nurl\nhashtag".
			text_default = (share_item.url_share == null) ? String
				.format("%s\n%s", share_item.text, share_item.hashtag) : String.format("%s\n\n%s\n%s",
				share_item.text, share_item.url_share, share_item.hashtag);

			break;
		}

		// Text restored into the EditText from its saved state is kept. The default is only
		// written into an empty field.
		if( text_input.getText().length() == 0 ){
			text_input.setText(text_default);
		}

		updateTextLimit(text_input.getText().length());
		// The input stays disabled until check_account finds a user name, because set_screen_name
		// is the only place that re-enables it.
		text_input.setEnabled(false);
		// check_account runs after updateTextLimit and re-applies the send button state with the
		// login state.
		check_account();

		switch(this.share_type){
		case FacebookShare:
			break;
		case TwitterTweet:
			// hasUserName was just set by check_account. A Twitter share with no login gets the
			// login prompt and the no-auth send background right away.
			if( ! hasUserName ){
				guideLoginRequired();
				btnSend.setBackgroundResource(R.drawable.state_button_twitter_send_no_auth);
			}
			break;
		}

	}



	/**
	 * For Twitter the length argument is ignored and recomputed from the current text. Example:
	 * with a limit of 140 and a length of 150, n is -10, the counter turns red and send is
	 * disabled. Send is enabled only for a length from 1 up to the limit.
	 */
	void updateTextLimit(int length){
		if( share_type == ShareType.TwitterTweet ){
			length = validator.getTweetLength(text_input.getText().toString());
		}
		int n = text_limit - length;
		tvTextLimit.setText(String.format("残り%s文字",n));
		tvTextLimit.setTextColor((n >= 0) ? 0xFF000000 : 0xFFFF0000);
		btnSend.setEnabled((length > 0) && (n >= 0));
	}

	void check_account(){
		// Both buttons are disabled and the account button shows a checking label first. For
		// Twitter, set_screen_name then re-enables the account button.
		btnSend.setEnabled(false);
		btnUserName.setEnabled(false);
		btnUserName.setText("確認中…");
		switch(share_type){
		case FacebookShare:
			break;
		case TwitterTweet:
			// A stored access token is not enough on its own: an empty screen name is also treated
			// as logged out.
			if( ! TwitterClient.hasAccessToken(env.context) ){
				set_screen_name(false, env.getString(R.string.twitter_login));
			}else{
				log.d("check_account: check user name..");
				String screenName = TwitterClient.getScreenName();
				if( TextUtils.isEmpty(screenName) ){
					set_screen_name(false, env.getString(R.string.twitter_login));
				}else{
					set_screen_name(true, "@" +screenName);
				}
			}
			break;
		}

	}

	void set_screen_name(boolean has_username, String text){
		this.hasUserName = has_username;
		// Send is disabled first and recomputed only when a user name exists, so a logged-out user
		// can never send even with valid text.
		this.btnSend.setEnabled(false);
		if( has_username ) updateTextLimit(text_input.getText().length());
		this.text_input.setEnabled(has_username);
		btnUserName.setEnabled(true);
		btnUserName.setText(text);
	}

	/**
	 * Any type other than FacebookShare gets the Twitter message.
	 */
	int getLoginRequiredMessage(){
		switch(share_type){
		case FacebookShare:
			return R.string.facebook_login_required;
		case TwitterTweet:
		default:
			return R.string.twitter_login_required;
		}

	}

	private void guideLoginRequired(){
		env.act.show_dialog(new AlertDialog.Builder(env.context,R.style.MyAlertDialogStyle).setCancelable(true).setMessage(getLoginRequiredMessage()).setNegativeButton(R.string.cancel,null).setPositiveButton(R.string.sns_login,new DialogInterface.OnClickListener(){
			@Override public void onClick(DialogInterface dialog,int which){
				openAuthPage();
			}
		}).create());
	}

	void askAnotherAccount(){
		env.act.show_dialog(new AlertDialog.Builder(env.act,R.style.MyAlertDialogStyle).setCancelable(true).setMessage(R.string.sns_login_another).setNegativeButton(R.string.cancel,null).setPositiveButton(R.string.login,new DialogInterface.OnClickListener(){
			@Override public void onClick(DialogInterface dialog,int which){
				openAuthPage();
			}
		}).create());
	}

	void error_dialog(String text){
		env.act.show_dialog(new AlertDialog.Builder(env.context,R.style.MyAlertDialogStyle).setCancelable(true)
			.setNegativeButton(R.string.close,null)
			.setMessage(text).create()
		);
	}

	void openAuthPage(){
		switch(share_type){
		case TwitterTweet:
			// The Handler is created when authComplete runs, so the refresh is posted to that
			// thread's looper and runs on a later turn rather than inside the auth callback.
			AuthCompleteCallback callback = ()->new Handler().post(()->{
				check_account();
				if( hasUserName ){
					btnSend.setBackgroundResource(R.drawable.state_button_twitter_send);
				}else{
					btnSend.setBackgroundResource(R.drawable.state_button_twitter_send_no_auth);
				}
			});
			// Only TwitterTweet opens an auth page. Other share types do nothing here.
			env.act.addFragment(V6FragmentTwitterAuth.create(share_type, callback));
			break;
		}
	}

	void send(){
		switch(share_type){
		case TwitterTweet:
			send_twitter();
			break;

		case FacebookShare:
			facebook_share();
			break;
		}
	}

	ProgressDialog makeProgressDialog(String text){
		// A null text selects the default posting message.
		if( text == null ) text = "投稿中です…";
		ProgressDialog dialog = new ProgressDialog(env.act);
		dialog.setCancelable(true);
		dialog.setIndeterminate(true);
		dialog.setMessage(text);
		return dialog;
	}

	void progress_start(final ProgressDialog dialog,final AsyncTask<Void,Void,String> task){
		// Cancelling the dialog, for example with back, cancels the task with interruption, so
		// onPostExecute does not run and the dialog is not dismissed through that path.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override public void onCancel(DialogInterface dialog){
				task.cancel(true);
			}
		});
		// The dialog is shown before execute, so it is already visible when the background post
		// begins.
		env.show_dialog(dialog);
		task.execute();
	}

	void send_twitter(){
		// The text is trimmed, so input made only of whitespace counts as empty and is rejected.
		String text = text_input.getText().toString().trim();
		if( text.length() == 0 ){
			error_dialog(env.getString(R.string.message_too_short));
			return;
		}
		// Without a token the user is sent to login instead, and nothing is posted.
		if( ! TwitterClient.hasAccessToken(env.context) ){
			openAuthPage();
			return;
		}

		final ProgressDialog dialog = makeProgressDialog(null);
		progress_start(dialog,new AsyncTask<Void,Void,String>(){
			@Override protected String doInBackground(Void... voids){
				// TwitterClient.post returns "OK" on success, null, or other text, which is shown
				// as the failure reason.
				return TwitterClient.post(env.act,text);
			}

			@Override protected void onPostExecute(String result){
				super.onPostExecute(result);
				try{
					// A null result shows nothing, but the finally block still dismisses the
					// dialog.
					if( result == null ){
						return;
					}

					// Only on "OK" is the share beacon sent and the screen closed through
					// onBackPressed. A failure keeps the text so it can be retried.
					if( result.equals("OK") ){
						// シェア情報をRadikoに送信する
						share_item.sendShareBeacon(env.getSolvolor(),"twitter");
						env.show_toast(true,"投稿が完了しました");

						// 成功時のみ閉じる
						env.act.onBackPressed();
					}else{
						log.d(result);
						env.show_toast(true,"投稿に失敗しました。" + result);
					}
				}catch( Throwable ex ){
					ex.printStackTrace();
				}finally{
					dialog.dismiss();
				}
			}
		});
	}

	void facebook_share(){
		String text = text_input.getText().toString().trim();
		if( text.length() == 0 ){
			error_dialog(env.getString(R.string.message_too_short));
		}
	}
}
