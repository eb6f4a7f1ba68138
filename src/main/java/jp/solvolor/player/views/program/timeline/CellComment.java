/*
 * Comment action row with two target buttons, Twitter and Facebook, and a comment button. The
 * chosen target is held by the activity, which this cell reads and updates. A target button either
 * selects its target directly or first starts authorization and selects it after success. The
 * comment button builds a ShareItem from the current program. It either sends the user to the
 * share screen with reporting to the API, or opens the share flow directly when logged in. bind
 * must run before showCommentTarget, because bind assigns the button fields.
 */
package jp.solvolor.Player.views.program.timeline;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import jp.galdenia.social.FacebookActivityHelper;
import jp.galdenia.social.TwitterClient;
import jp.galdenia.social.TwitterClient.AuthorizeResult;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibClient.LoginState;
import jp.solvolor.LibClient.ui_helper.HelperEnvUISolvolor;
import jp.solvolor.Player.R;
import jp.solvolor.Player.activity.ActMain;
import jp.solvolor.Player.activity.ActShare;
import jp.solvolor.Player.activity.ActTwitterAuth;
import jp.solvolor.Player.helper.ProgramInfo;
import jp.solvolor.Player.helper.Share;
import jp.solvolor.Player.helper.Share.ShareItem;
import jp.solvolor.Player.helper.Share.Type;

public class CellComment extends LinearLayout {
	
	/**
	 * Queried at click time rather than at bind time, so a comment always uses the program current
	 * when the button is pressed.
	 */
	public interface Callback {
		public SolvolorProgram.Item getProgramItem();
	}
	
	private Callback callback;
	private HelperEnvUISolvolor _env;
	private View _twitterAuthButton;
	private View _facebookAuthButton;
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CellComment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CellComment(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CellComment(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * All three constructors inflate the same layout. Button lookup waits for bind.
	 */
	void init(Context context){
		inflate(context, R.layout.cell_comment, this);
	}

	void bind(final FragmentTimeline fragment, final ActMain activity, Callback _callback) {
		callback = _callback;
		_env = fragment.getEnv();
		View commentButton = findViewById(R.id.program_action_comment);
		_twitterAuthButton = findViewById(R.id.program_action_auth_twitter);
		_facebookAuthButton = findViewById(R.id.program_action_auth_facebook);
		
		// Brings the button highlight in line with the target already stored in the activity.
		this.showCommentTarget(activity.getCommentTarget());
		_twitterAuthButton.setOnClickListener(new OnClickListener(){
					@Override public void onClick(View v) {
						LoginState ls = fragment.getEnv().solvolor.getLoginState();
						// Twitter auth starts only when the user is not logged in to solvolor and
						// has no Twitter access token. Otherwise Twitter is selected at once.
						if(! ls.isLogin() && !TwitterClient.hasAccessToken(fragment.getActivity()) ){
							// Marks Twitter as pending before launching ActTwitterAuth with
							// request code 1. The target itself is set only by the listener below.
							activity.startCommentTargetAuth(Type.TwitterTweet);
							Intent intent = fragment.getEnv().makeNextIntent(ActTwitterAuth.class);
							Type.TwitterTweet.putIntentExtra( intent , "share_type");
							fragment.getEnv().act.startActivityForResult(intent, 1 );
							// The listener removes itself on the first result it gets. Only
							// Success selects Twitter; any other result leaves the previous target
							// in place.
							TwitterClient.addAuthListener(new TwitterClient.OnAuthorizeResultListener() {
								@Override public void onTwitterAuthorizeResult(AuthorizeResult result) {
									TwitterClient.removeAuthListener(this);
									switch(result) {
									case Success:
										activity.setCommentTarget(Type.TwitterTweet);
										break;
									default:
										break;
									}
								}
							});
						}else{
							activity.setCommentTarget(Type.TwitterTweet);
						}
					}});	
		_facebookAuthButton.setOnClickListener(new OnClickListener(){
					@Override public void onClick(View v) {
						FacebookActivityHelper facebook_helper = activity.facebook_helper;
						LoginState ls = fragment.getEnv().solvolor.getLoginState();
						// Authorization is needed only when not logged in and without publish
						// permission. An open session just asks for publish permission; otherwise
						// a session is opened first.
						if(! ls.isLogin() && ! FacebookActivityHelper.hasPublishPermission())
						{
							if(FacebookActivityHelper.isSessionOpen()){
								activity.startCommentTargetAuth(Type.FacebookShare);
								facebook_helper.requestPublishPermission();
							}else{
								activity.startCommentTargetAuth(Type.FacebookShare);
								facebook_helper.openActiveSession();
							}
						} else {
							activity.setCommentTarget(Type.FacebookShare);
						}
					}});
		
		commentButton.setOnClickListener(new OnClickListener(){
					@Override public void onClick(View v) {
						// A station that is not found gives a null station name to the guide item
						// rather than failing.
						SolvolorStation st = _env.solvolor.findStationFromID(callback.getProgramItem().station_id);
						ShareItem item = new ShareItem(ProgramInfo.toGuideItem(callback.getProgramItem(), st == null ? null : st.name));
						LoginState ls = fragment.getEnv().solvolor.getLoginState();
						Type comment_target = activity.getCommentTarget();
						// With no target chosen, the user only gets a toast asking them to pick
						// one with the buttons on the right, and nothing is shared.
						if(comment_target == null){
							_env.show_toast(true,"右のボタンでコメント先を選択してください");
						}else{
							if( ! ls.isLogin() ) {
								//ログインしていない(オンデマンドなど)場合はコメントしたことをSolvolorAPIにレポートする
								Intent intent = _env.makeNextIntent(ActShare.class);
								comment_target.putIntentExtra(intent, "share_type");
								intent.putExtra("report_solvolor_api", true);
								item.encode(intent);
								_env.moveScreen(intent);
							}else{
								//ログインしている場合
								Share.openShare(fragment.getEnv(), item, comment_target);
							}
						}
					}});
	}
	
	/**
	 * Highlights at most one button. A null type, or any other type, deselects both.
	 */
	public void showCommentTarget(final Type type) {
		_twitterAuthButton.setSelected( type == Type.TwitterTweet );
		_facebookAuthButton.setSelected( type == Type.FacebookShare );
	}

}
