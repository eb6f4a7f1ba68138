/*
 * Runs Facebook posting for an Activity. A share or link post starts with JSON parameters and is
 * held as a pending action until a session with publish permission exists. If there is none, it
 * logs in first and resumes the action from the login callback. Each action becomes a Graph API
 * POST to an object-id/action path, shown under a cancellable progress dialog, and its outcome
 * reaches the host as a PostResult through Callback.onPostComplete. A successful link post chains
 * into a like on the new post. The host must forward activity results, lifecycle calls and
 * saved-state calls so login results arrive and a pending action survives recreation.
 */
package jp.galdenia.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.internal.ShareInternalUtility;

import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.LibUtil.TextUtil;
import jp.solvolor.Player.R;

import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class FacebookActivityHelper{
	static private final LogCategory log = new LogCategory( "RkFacebook" );
	
	/**
	 * Keys in the saved-state Bundle; the constructor reads back what onSaveInstanceState writes.
	 */
	private static final String STATE_PENDING_ACTION = "FACEBOOK_PENDING_ACTION";
	private static final String STATE_PENDING_PARAMS = "FACEBOOK_PENDING_PARAMS";
	
	public static final String PARAMS_NAME = "name";
	public static final String PARAMS_MESSAGE = "message";
	public static final String PARAMS_DESCRIPTION = "description";
	public static final String PARAMS_CAPTION = "caption";
	public static final String PARAMS_LINK = "link";
	
	private static final String PERMISSION = "publish_actions";
	private final Activity activity;
	
	private CallbackManager callbackManager;
	private final Callback activity_callback;

	/**
	 * Key under which startLike stores the target object id in pending_params, and which like
	 * reads back.
	 */
	private static final String PARAMS_OBJ_ID = "obj_id__";
	
	/**
	 * Host-side hooks. Every dialog this helper builds is passed to showDialog rather than shown
	 * here, so the host decides how it appears.
	 */
	public interface Callback{
		void showDialog(Dialog dialog);
		void onStatus( boolean has_access_token,Exception error );
		void onProfileChanged(Profile profile_current);

		void onPostComplete(PostResult result);
		void onSignOut();
		
	}
	/**
	 * Outcome of one post: id comes from the Sharer result on success, and error_message gathers
	 * any error text.
	 */
	public static class PostResult{
		public String id = null;
		public final StringBuilder error_message = new StringBuilder();
		
		/**
		 * Null errors are ignored and later ones are joined by newlines, so addError("a") then
		 * addError("b") gives "a\nb".
		 */
		void addError(String error){
			if(error != null){
				if(error_message.length() > 0) error_message.append( '\n');
				error_message.append(error);
			}
		}
	}
	private enum PendingAction{
		NONE, POST_SHARE,POST_LINK,POST_LIKE
	}
	/**
	 * Action to run once login and publish permission are in place; startAnyAction sets it to NONE
	 * just before running it, and a cancelled or failed login also clears it.
	 */
	private PendingAction pending_action = PendingAction.NONE;
    /**
     * Parameters for pending_action; they are kept after a cancelled login and are overwritten by
     * the next start call.
     */
    private JSONObject pending_params = null;
    
	private ProfileTracker profileTracker;

	public FacebookActivityHelper(Activity _activity,Bundle state,Callback _activity_callback){
		this.activity = _activity;
		this.activity_callback = _activity_callback;
		
		// The SDK is initialized before the CallbackManager and LoginManager below are used.
		FacebookSdk.sdkInitialize(activity.getApplicationContext());
		
		// login callback
        callbackManager = CallbackManager.Factory.create();
        // Login results reach this callback only when the host forwards them through
        // onActivityResult.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
        	@Override public void onSuccess(LoginResult loginResult){
                // Resumes the post that triggered the login, now that a token exists.
                if( pending_action != PendingAction.NONE ) startAnyAction();
                activity_callback.onStatus( loginResult.getAccessToken() != null,null );
            }
        	@Override public void onCancel(){
        		// A cancelled login with a post waiting tells the user and drops the action, so it
        		// is not resumed later.
        		if( pending_action != PendingAction.NONE ){
        			activity_callback.showDialog(new AlertDialog.Builder(activity)
	                    .setTitle(R.string.facebook_cancelled)
	                    .setMessage(R.string.facebook_permission_not_granted)
	                    .setPositiveButton(android.R.string.ok, null)
	                    .create());
                    pending_action = PendingAction.NONE;
                }
        		activity_callback.onStatus(false,null);
			}
        	@Override public void onError(FacebookException exception){
        		if( pending_action != PendingAction.NONE ){
        			activity_callback.showDialog( new AlertDialog.Builder(activity)
                        .setTitle(R.string.facebook_cancelled)
                        .setMessage(R.string.facebook_permission_not_granted)
                        .setPositiveButton(android.R.string.ok, null)
                        .create());
                    pending_action = PendingAction.NONE;
        		}
        		activity_callback.onStatus(false,exception);
            }
        });

        // profile change callback
        profileTracker = new ProfileTracker() {
		    @Override
		    protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
		        activity_callback.onProfileChanged( currentProfile );
		    }
		};

		// 投稿コマンドを復元する
		if(state != null){
	        String sv = state.getString(STATE_PENDING_ACTION);
	        // Restores the action by enum name, so the saved string must match a PendingAction
	        // constant.
	        if(sv != null) pending_action = PendingAction.valueOf(sv);
	    	try{
		        // If the saved params fail to parse, the action is reset to NONE so it is not
		        // resumed.
		        sv = state.getString(STATE_PENDING_PARAMS);
		        if(sv != null) pending_params = new JSONObject(sv);
			}catch(Throwable ex){ ex.printStackTrace(); pending_action = PendingAction.NONE; }
		}

	}

	public void onDestroy(){
		// Stops the profile callbacks to the host; call this when the Activity is destroyed.
		profileTracker.stopTracking();
	}
	public void onResume(){
		AppEventsLogger.activateApp(activity);
	}
	public void onPause(){
		AppEventsLogger.deactivateApp(activity);
	}
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Must be forwarded so LoginManager results reach the callback registered in the
        // constructor.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    public void onSaveInstanceState(Bundle state){
    	if(pending_action != null) state.putString(STATE_PENDING_ACTION, pending_action.name());
    	if(pending_params != null) state.putString(STATE_PENDING_PARAMS, pending_params.toString());
    }
	public static boolean isSessionOpen(){
		return AccessToken.getCurrentAccessToken() != null;
	}
	public void openActiveSession(){
		// Logs in asking for publish permission directly, not for read permissions first.
		LoginManager.getInstance().logInWithPublishPermissions(activity, Collections.singletonList(PERMISSION) );
	}
	public void closeActiveSession(){
		LoginManager.getInstance().logOut();
		// The host is told of sign-out right away, after the token is dropped.
		activity_callback.onSignOut();
	}

	static private final boolean DEBUG_API = true;
	
	/**
	 * True only when a token exists and its granted set includes the publish permission.
	 */
	public static boolean hasPublishPermission(){
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if( accessToken == null ) return false;
		Set<String> set = accessToken.getPermissions();
		return ( set != null && set.contains(PERMISSION));
	}
	/**
	 * Does nothing when the permission is already granted. Otherwise it starts a login whose
	 * result comes back through the registered login callback.
	 */
	public void requestPublishPermission(){
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if( accessToken != null ){
			Set<String> set = accessToken.getPermissions();
			if( set != null && set.contains(PERMISSION)) return;
		}
    	LoginManager.getInstance().logInWithPublishPermissions( activity, Collections.singletonList(PERMISSION) );
	}
	public String getUserName(){
        final Profile profile = Profile.getCurrentProfile();
        return profile == null ? null: profile.getName();
	}
	/**
	 * Replaces any action still pending, then runs it now or after login.
	 */
	public void startShare(JSONObject src){
    	pending_action = PendingAction.POST_SHARE;
    	pending_params = src;
        startAnyAction();
	}
	
	public void startLink(JSONObject src){
	    pending_action = PendingAction.POST_LINK;
	    pending_params = src;
	    startAnyAction();
	}
	
	/**
	 * Wraps the object id in a JSON object so a like goes through the same pending-action path as
	 * share and link.
	 */
	private void startLike(String obj_id){
		try{
	    	JSONObject src = new JSONObject();
	    	src.put( PARAMS_OBJ_ID, obj_id );
		    pending_action = PendingAction.POST_LIKE;
		    pending_params = src;
		    startAnyAction();
		}catch(Throwable ex){ ex.printStackTrace(); }
	}
	
	/**
	 * Runs at most one step per call: a login, a permission request, or the post itself. The first
	 * two finish by calling back here from the login onSuccess.
	 */
	private void startAnyAction(){
		if( ! isSessionOpen() ){
			openActiveSession();
        }else if( ! hasPublishPermission() ){
            requestPublishPermission();
        }else{
        	// The action is cleared before dispatch, so a later login success does not post it a
        	// second time.
        	PendingAction old_action = pending_action;
		    pending_action = PendingAction.NONE;
        	switch(old_action){
            case POST_SHARE: share(pending_params); break;
            case POST_LINK: link(pending_params); break;
            case POST_LIKE: like(pending_params); break;
            }
        }
		
	}
	/**
	 * A null message falls back to a fixed default text. The dialog is cancelable, and
	 * requestWithProgress ties cancelling it to aborting the request.
	 */
	private ProgressDialog makeProgressDialog(String message){
		final Activity activity = this.activity;
		
		if( message == null ) message = "投稿中です…";
		
		final ProgressDialog dialog = new ProgressDialog( activity );
		dialog.setCancelable(true);
		dialog.setIndeterminate(true);
		dialog.setMessage(message);
		
		return dialog;
	}
	/**
	 * Copies only non-empty string values, so {"message":"hi","link":""} yields a Bundle holding
	 * just message.
	 */
	private static void JSONtoBundle( @NonNull JSONObject src, @NonNull Bundle dst ){
		Iterator<String> it = src.keys();
		while( it.hasNext() ){
			String key = it.next();
			String value = TextUtil.optString(src,key);
			if( value == null || value.length() <= 0 ) continue;
			dst.putString( key,value);
		}
	}

	/**
	 * A null result becomes an error item with no id.
	 */
	private static PostResult parsePostResult( Sharer.Result src ){
		PostResult item = new PostResult();
        if( src == null ){
        	log.d( "parsePostResult: missing response" );
            item.addError( "no response" );
        }else{
            item.id = src.getPostId();
        }
		return item;
	}
	private static PostResult parsePostResult(FacebookException ex){
		PostResult item = new PostResult();
		// Joins the exception class and message, so a FacebookException with message "timeout"
		// gives "FacebookException timeout".
		item.addError(String.format(Locale.JAPAN,"%s %s", ex.getClass().getSimpleName(),ex.getMessage()) );
		return item;
	}
	private static PostResult parsePostResult(String error){
		PostResult item = new PostResult();
		item.addError(error);
		return item;
	}

	/**
	 * obj_id and action are joined into the Graph path, and params become the POST body.
	 */
	private static class MyShareContent{
		String obj_id = "me"; // ID of ”me” or a group | page | event
		String action; // "feed" | "likes"
		final Bundle params = new Bundle();
	}
	/**
	 * Posts all non-empty JSON fields as form parameters to me/feed.
	 */
	private void share(JSONObject src){
		log.d( "start share: %s",src.toString() );
		final MyShareContent content = new MyShareContent();
		content.obj_id = "me";
		content.action = "feed";
		JSONtoBundle( src, content.params );
        requestWithProgress(content, new FacebookCallback<Sharer.Result>() {
			@Override public void onSuccess(Sharer.Result result){
                activity_callback.onPostComplete( parsePostResult( result ) );
			}
			@Override public void onCancel(){
                activity_callback.onPostComplete( parsePostResult("cancelled.") );
			}
			@Override public void onError(FacebookException ex){
                activity_callback.onPostComplete( parsePostResult( ex ) );
			}
		}  );
	}
	/**
	 * Posts to me/feed like share, but a success with a post id goes on to like that post instead
	 * of reporting at once.
	 */
	private void link(JSONObject src){
		final MyShareContent content = new MyShareContent();
        content.obj_id = "me";
		content.action = "feed";
		JSONtoBundle( src, content.params );

		requestWithProgress(content, new FacebookCallback<Sharer.Result>() {
			@Override public void onSuccess(Sharer.Result result){
				PostResult pr = parsePostResult(result);
				// When the post id is present, the host later receives the like's result rather
				// than the link post's id. An empty id reports the link result as it is.
				if( pr.id != null && pr.id.length() > 0){
					startLike(pr.id);
				}else{
					activity_callback.onPostComplete( pr );
				}
			}
			@Override public void onCancel(){
				activity_callback.onPostComplete( parsePostResult("cancelled.") );
			}
			@Override public void onError(FacebookException ex){
				activity_callback.onPostComplete( parsePostResult(ex) );
			}
		});
	}
	private void like(JSONObject src){
		final MyShareContent  content = new MyShareContent();
		// Only the target id is set. The params Bundle stays empty, so the like POST carries no
		// body fields.
		content.obj_id = TextUtil.optString( src, PARAMS_OBJ_ID );
		content.action = "likes";

		requestWithProgress(content, new FacebookCallback<Sharer.Result>() {
			@Override public void onSuccess(Sharer.Result result){
				activity_callback.onPostComplete( parsePostResult( result ) );
			}
			@Override public void onCancel() {
				activity_callback.onPostComplete( parsePostResult("cancelled.") );
			}
			@Override public void onError(FacebookException ex){
				activity_callback.onPostComplete( parsePostResult( ex ) );
			}
		});
	}
	
    /**
     * Checks the content and token, then sends one async Graph POST. Exactly one outcome, whether
     * completion or cancel, reaches the callback.
     */
    private void requestWithProgress(MyShareContent content,FacebookCallback<Sharer.Result> callback){
    	if ( content == null ){
            // Errors found before sending are reported through the same callback, so the host
            // still gets onPostComplete.
            ShareInternalUtility.invokeCallbackWithError(callback, "missing content.");
            return;
        }
    	final AccessToken accessToken = AccessToken.getCurrentAccessToken();
    	if( accessToken == null ){
    		ShareInternalUtility.invokeCallbackWithError(callback, "missing access token.");
    		return;
    	}

    	// A missing permission only logs a warning, and the request is still sent.
    	Set<String> permissions = accessToken.getPermissions();
    	if( permissions == null || !permissions.contains(PERMISSION) ){
    		log.w( "The publish_actions permissions are missing, the share will fail unless this app was authorized to publish in another installation." );
    	}

    	final Bundle parameters = content.params;
    	// For example, obj_id "123_456" with action "likes" gives the path "123_456/likes".
    	final String path = String.format(Locale.ROOT, "%s/%s", content.obj_id, content.action);
    	
    	final ProgressDialog dialog = makeProgressDialog(null);
    	// The request's callback still runs after the task is cancelled: report only the first end.
    	final boolean[] reported = new boolean[1];
        GraphRequest request = new GraphRequest( accessToken, path, parameters, HttpMethod.POST, new GraphRequest.Callback() {
        	@Override public void onCompleted(GraphResponse response){
        		// The dialog is dismissed even when a cancel was already reported, since the
        		// callback still runs after cancellation.
        		dialog.dismiss();
        		if( reported[0] ) return;
        		reported[0] = true;
        		JSONObject data = response.getJSONObject();
    			// With no JSON body the id stays null. The SDK helper turns the id and response
    			// into the callback's result.
    			String id = data == null ? null: data.optString("id");
        		ShareInternalUtility.invokeCallbackWithResults(callback, id, response);
        	}
        });
		
        // The task is kept so the dialog's cancel listener can abort it.
        final GraphRequestAsyncTask task  = request.executeAsync();
        dialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
        	@Override public void onCancel(DialogInterface dialog){
        		// Cancels the running task, then reports onCancel unless completion was already
        		// reported.
        		task.cancel(true);
        		if( reported[0] ) return;
        		reported[0] = true;
        		callback.onCancel();
        	}
        });
        // Shown only after the request has started, so cancelling always has a task to cancel.
        activity_callback.showDialog(dialog);
	}
}
