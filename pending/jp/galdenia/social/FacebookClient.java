/*
 * Keeps one Facebook SDK client for the whole process and stores its access token and expiry in
 * the app's SNSUtil preferences. The token is loaded back when the client is first created and
 * saved after a login completes. Login runs through authorizeFromActivity or
 * authorizeFromFragment: each clears the stored session, starts the SDK's authorize flow and
 * reports the result through OnAuthorizeCallback, and the host must then pass its activity result
 * to authorizeCallback. Queries run in QueryTask away from the main thread; it checks the JSON
 * reply and then calls either a typed onSuccess or the callback's onError.
 */
package jp.galdenia.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import jp.galdenia.util.SNSUtil;
import jp.solvolor.LibUtil.ConfigurationFileSP;

public class FacebookClient {
	/**
	 * Keys under which saveSessionInfo writes the token and its expiry and loadSessionInfo reads
	 * them back.
	 */
	private static final String PREF_KEY_ACCESS_TOKEN = "fb_access_token";
	private static final String PREF_KEY_EXPIRES = "fb_expires";

	/**
	 * Permissions requested by both authorize methods.
	 */
	private static final String [] FACEBOOK_PERMISSIONS = { 
		"offline_access",
		"publish_stream",
	};
	
	private static final String APPID = "YOUR_FACEBOOK_APP_ID";
	/**
	 * Created lazily by sharedFacebook; every other method reaches the client only through that
	 * method.
	 */
	private static Facebook _facebook = null;
	
	/**
	 * Builds the client on first use and loads the saved token into it, so a login from an earlier
	 * run is reused; the Context matters only on that first call.
	 */
	public static Facebook sharedFacebook(Context context){
		if( _facebook == null ){
			_facebook = new Facebook( APPID );
			loadSessionInfo(context);
		}
		return _facebook;
	}
	
	public static boolean isAuthorized(Context context){
		return sharedFacebook(context).isSessionValid();
	}
	
	public static void authorizeFromActivity(
		final Activity activity
		,int request_code
		,final OnAuthorizeCallback callback
	){
		// Clears the saved session before asking for a new one, so a cancelled or failed login
		// leaves nothing stored; onComplete writes the new token back.
		removeSessionInfo( activity );
		sharedFacebook(activity).authorize(
			activity,
			FACEBOOK_PERMISSIONS,
			request_code,
			new Facebook.DialogListener(){
				@Override
				public void onComplete(Bundle values){
					// Saving comes before onSuccess so the callback already finds the token
					// persisted.
					saveSessionInfo(activity);
					if(callback!=null) callback.onSuccess();
				}
				@Override
				public void onFacebookError(FacebookError e){
					if(callback!=null) callback.onError();
				}
				@Override
				public void onError(DialogError e){
					if(callback!=null) callback.onError();
				}
				@Override
				public void onCancel(){
					if(callback!=null) callback.onCancel();
				}
			}
		);
	}
	
	public static void authorizeFromFragment(
		final Fragment fragment
		,int request_code
		,final OnAuthorizeCallback callback
	){
		// Same flow as authorizeFromActivity; the fragment's activity supplies the Context, so the
		// fragment must be attached both now and when the login completes.
		removeSessionInfo( fragment.getActivity() );
		sharedFacebook(fragment.getActivity()).authorize(
			fragment,
			FACEBOOK_PERMISSIONS,
			request_code,
			new Facebook.DialogListener(){
				@Override
				public void onComplete(Bundle values){
					saveSessionInfo(fragment.getActivity());
					if(callback!=null) callback.onSuccess();
				}
				@Override
				public void onFacebookError(FacebookError e){
					if(callback!=null) callback.onError();
				}
				@Override
				public void onError(DialogError e){
					if(callback!=null) callback.onError();
				}
				@Override
				public void onCancel(){
					if(callback!=null) callback.onCancel();
				}
			}
		);
	}
	
	public static void authorizeCallback(
		Context context,
		int requestCode,
		int resultCode,
		Intent data
	){
		// Call this from the host's onActivityResult so the SDK receives the result of the login
		// it started with the same request code.
		sharedFacebook(context).authorizeCallback(requestCode,resultCode,data);
	}

	public static void logout(Context context){
		Facebook facebook = sharedFacebook(context);
		// Errors from the SDK logout are ignored; the finally block still clears the in-memory
		// token, the expiry and the stored copy, so the app ends up logged out either way.
		try {
			facebook.logout(context);
		}catch(Throwable e){
		}finally{
			facebook.setAccessToken(null);
			facebook.setAccessExpires(0);
			removeSessionInfo(context);
		}
	}

	public static void queryMe(Context context,final OnQueryCallback<User> callback){
		Bundle bundle = new Bundle();
		// Asks only for the id and picture fields, which are the ones User maps.
		bundle.putString("fields", "id,picture");
		
		new QueryTask(sharedFacebook(context),"/me",bundle,callback){
			@Override void onSuccess(JsonElement e){
				// Gson fills User by field name, so a reply shaped
				// {"id":..,"picture":{"data":{"url":..}}} sets id and picture.data.url; fields
				// absent from the reply stay null.
				User value = new Gson().fromJson(e,User.class);
				if( callback != null ){
					if( value != null ){
						callback.onSuccess(value);
					}else{
						callback.onError();
					}
				}
			}
		}.execute();
	}
	
	public static void queryFQL(Context context,String fql,final OnQueryCallback<JsonArray> callback){
		new QueryTask(sharedFacebook(context),fql,callback){
			@Override void onSuccess(JsonElement e){
				if( callback != null ){
					// getAsJsonArray cannot fail here because QueryTask accepts only an array
					// reply for FQL queries.
					callback.onSuccess( e.getAsJsonArray() );
				}
			}
		}.execute();
	}
	

	private static void loadSessionInfo(Context context){
		ConfigurationFileSP conf = SNSUtil.pref(context);
		// Missing keys leave the token null and the expiry 0.
		_facebook.setAccessToken( conf.getString(PREF_KEY_ACCESS_TOKEN,null) );
		_facebook.setAccessExpires( conf.getLong(PREF_KEY_EXPIRES,0) );
	}

	private static void saveSessionInfo(Context context){
		ConfigurationFileSP.ConfigurationEditorSP editor = SNSUtil.pref_editor(context);
		editor.putString( PREF_KEY_ACCESS_TOKEN, _facebook.getAccessToken() );
		editor.putLong( PREF_KEY_EXPIRES, _facebook.getAccessExpires() );
		editor.commit();
	}

	private static void removeSessionInfo(Context context){
		ConfigurationFileSP.ConfigurationEditorSP editor = SNSUtil.pref_editor(context);
		editor.remove( PREF_KEY_ACCESS_TOKEN );
		editor.remove( PREF_KEY_EXPIRES );
		editor.commit();
	}
	

	/**
	 * Only onSuccess must be overridden; error and cancel do nothing by default.
	 */
	public static abstract class OnAuthorizeCallback{
		protected abstract void onSuccess();
		protected void onError(){}
		protected void onCancel(){}
	}

	public static abstract class OnQueryCallback<T>{
		protected abstract void onSuccess(T value);
		protected void onError(){}
	}

	public static final class User {
		public String id;
		public static final class Picture{
			public static final class Data{
				public String url;
			}
			public Data data;
		}
		public Picture picture;
	}
	
	
	
	/**
	 * Runs one request in doInBackground and interprets it in onPostExecute on the main thread. A
	 * non-null _graphPath means a Graph GET; a null one means an FQL call, with the method
	 * fql.query and the query passed as parameters.
	 */
	private static abstract class QueryTask extends AsyncTask<Void,Void,String> {
		private final Facebook _facebook;
		private final String _graphPath;
		private final Bundle _bundle;
		private final OnQueryCallback<?> _callback;
		public QueryTask(Facebook facebook,String graphPath,Bundle param,OnQueryCallback<?> callback){
			_facebook = facebook;
			_graphPath = graphPath;
			_bundle = param;
			_callback = callback;
		}
		public QueryTask(Facebook facebook,String fql,OnQueryCallback<?> callback){
			_facebook = facebook;
			_graphPath = null;

			_bundle = new Bundle();
			_bundle.putString("method", "fql.query");
			_bundle.putString("query", fql);
			
			_callback = callback;
		}

		@Override
		protected String doInBackground(Void... params) {
			// Network failures become a null response, which onPostExecute reports as onError.
			try {
				return ( _graphPath != null )
					? _facebook.request(_graphPath,_bundle,"GET")
					: _facebook.request(_bundle);
			} catch (FileNotFoundException e) {
			} catch (MalformedURLException e) {
			} catch (IOException e) {
			}
			return null;
		}
		
		@Override protected void onPostExecute(String resp){
			JsonElement accepted = null;
			// A Graph reply is accepted only as a JSON object without an "error" member, and an
			// FQL reply only as a JSON array. A null response, unparsable text or any other shape
			// falls through to onError.
			if( resp != null ){
				try {
					JsonElement result = new JsonParser().parse(resp);
					if( _graphPath != null ){
						if( !result.isJsonObject()
						||  result.getAsJsonObject().has("error")
						){
							// onSuccessかonErrorのどっちかが確実に呼ばれる
						}else{
							accepted = result;
						}
					}else{
						if( result.isJsonArray() ){
							accepted = result;
						}
					}
				} catch (Exception e) {
				}
			}
			// Exactly one of the subclass's onSuccess or the callback's onError runs; onError is
			// skipped when no callback was given.
			if( accepted != null ){
				onSuccess(accepted);
				return;
			}
			if( _callback != null ) _callback.onError();
		}
		abstract void onSuccess(JsonElement json);
	}
}
