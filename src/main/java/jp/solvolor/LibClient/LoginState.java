/*
 * Keeps the app's login state: login type, mail address and account data are saved to and loaded
 * from preferences, while three session flags travel through encodeJSON and the constructor's
 * JSON. The proc_session_update Runnable fetches user info through AuthManager only for a
 * logged-in account with an active screen, a finished init refresh and no fetch in flight. Success
 * stores the data with setLoginData; failure is sorted into Callback events or a retry time.
 * startLogin and startLogout POST forms to the member API on a worker thread via runMemberAPI,
 * which hands one result or one cancel back on the handler.
 */
package jp.solvolor.LibClient;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import jp.solvolor.LibBase.AuthManager;
import jp.solvolor.LibBase.LoginAPIResponse;
import jp.solvolor.LibBase.SolvolorMeta;
import jp.solvolor.LibService.Event.AreafreeStateChangedEvent;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.LibUtil.ConfigurationFileSP;
import jp.solvolor.LibUtil.LogCategory;

import net.openid.appauth.AuthorizationException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginState {

	public static final int LT_NOT_DECIDED = 0;
	public static final int LT_ACCOUNT = 1;
	public static final int LT_ANONYMOUS = 2;

	static final LogCategory log = new LogCategory("RkLogin");

	/**
	 * Retry delay in milliseconds (3 minutes) added to the current time when a user-info fetch
	 * fails with a temporary error.
	 */
	static final long SESSION_UPDATE_INTERVEL_ERROR = 180000;
	final Context app_context;
	final SolvolorMeta solvolor_meta;
	final Callback callback;
	final Handler handler;

	private static final String STATE_APPSTART_SESSION_UPDATE_REQUIRED = "appstart_session_update_required";
	private static final String STATE_BACKGROUND_ROLL_CHANGE = "background_roll_change";
	private static final String STATE_BACKGROUND_UNPAID = "background_unpaid";

	/**
	 * Holds one of the LT_ constants; loadPref replaces this default with the saved value, which
	 * itself defaults to LT_ANONYMOUS.
	 */
	public int login_type = LT_ANONYMOUS;
	public String mail_address;
	/**
	 * Taken from the saved account data in loadPref, set by a successful startLogin and cleared by
	 * a successful startLogout; getSolvolorSession returns it only for LT_ACCOUNT.
	 */
	public String solvolor_session_temp;
	private String solvolor_session_iap;
	public LoginAPIResponse account_data;
	public long session_last_update;
	final Runnable proc_session_update;

	/**
	 * Passed to requestAuth when a fetch reports that authentication is needed; both outcomes are
	 * ignored.
	 */
	final AuthManager.AuthCallback authCallback = new AuthManager.AuthCallback() {
		@Override
		public void onComplete(String message) {
		}
		@Override
		public void onError() {
		}
	};

	/**
	 * Starts true; while set, isSessionUpdateRequired can return true, which makes
	 * proc_session_update return early. setLoginData and setAnonymousLogin clear it.
	 */
	boolean appstart_session_update_required = true;
	boolean background_roll_change;
	boolean background_unpaid;
	/**
	 * Set just before requestFetchUserInfo and cleared at the start of both its callbacks, so only
	 * one fetch is in flight.
	 */
	private boolean isSessionUpdating = false;
	/**
	 * No session update runs until setInitRefreshFinish(true) is called.
	 */
	private boolean isInitRefreshFinish = false;
	boolean developer_mode;

	/**
	 * Epoch milliseconds of the next planned update; 0 after forceBackgroundSessionUpdate.
	 */
	private long session_update_next;

	final ConfigurationFileSP pref;

	public LoginState(final Context app_context, Handler handler, SolvolorMeta solvolor_meta, ConfigurationFileSP pref, Callback callback, JSONObject json) {
		// An empty-JSON response gives the getters an object to read before loadPref or any login
		// replaces it.
		account_data = LoginAPIResponse.decodeJSON("{}");
		proc_session_update = new Runnable(){
			@Override
			public void run(){
				// Drops any queued copy of this Runnable, so a direct run does not leave a second
				// pending one.
				handler.removeCallbacks(proc_session_update);
				if( !isLogin() ) {
					return;
				}
				if(isSessionUpdateRequired()){
					return;
				}
				if( isSessionUpdating ){
					if(developer_mode) log.d("proc_session_update: session_update_worker already running.");
					return;
				}
				// An inactive screen skips the update; onUIActivated runs it again once the screen
				// returns.
				if( !LoginState.this.callback.isUIActivated() ){
					if(developer_mode) log.d("proc_session_update: screen not activated.");
					return;
				}

				if(!isInitRefreshFinish) {
					return;
				}
				isSessionUpdating = true;

				AuthManager.getInstance().requestFetchUserInfo(new AuthManager.FetchUserInfoCallback() {
					@Override
					public void onComplete(LoginAPIResponse userInfo, Boolean requireAuth) {
						isSessionUpdating = false;

						// Every success path stores the data through setLoginData. A changed
						// areafree value also publishes AreafreeStateChangedEvent, and requireAuth
						// starts a new authentication.
						if (account_data.areafree != userInfo.areafree) {
							setLoginData(userInfo);
							RxBus.publish(new AreafreeStateChangedEvent());
						} else if (requireAuth) {
							setLoginData(userInfo);
							AuthManager.getInstance().requestAuth(authCallback);
						} else {
							setLoginData(userInfo);
						}
					}

					@Override
					public void onError(LoginAPIResponse userInfo, AuthorizationException ex) {
						isSessionUpdating = false;
						long now_time = System.currentTimeMillis();

						// Checked in order: a 403 reports a failed fetch; then any
						// AuthorizationException means an invalid refresh token; then a null
						// response or 400 is permanent. Anything else, for example status 500 with
						// no exception, is temporary and moves session_update_next to now plus
						// 180000 ms.
						if (userInfo != null && userInfo.status == 403) {
							LoginState.this.callback.onFetchUserInfoFailed();
							return;
						}

						if (ex != null) {
							LoginState.this.callback.onRefreshTokenInvalid();
							return;
						}

						if (userInfo == null || userInfo.status == 400) {
							log.e("SessionUpdateWorker: permanent error detected.");
							LoginState.this.callback.onBackgroundSessionUpdatePermanentError();
						} else {
							log.e("SessionUpdateWorker: temporary error detected.");
							session_update_next = now_time + SESSION_UPDATE_INTERVEL_ERROR;
						}

					}
				});

			}
		};

		this.app_context = app_context;
		this.handler = handler;
		this.solvolor_meta = solvolor_meta;
		this.callback = callback;
		this.pref = pref;
		developer_mode = solvolor_meta.isDeveloperMode();
		// loadPref runs first; decodeJSON then sets only the three flags, and missing keys keep
		// their current values.
		loadPref();

		if( json != null ){
			decodeJSON(json);
		}

		// Next update is the last update plus 22 h plus 1 h, that is 23 hours; with no saved
		// update time (0) it lands at 82,800,000 ms, long in the past.
		session_update_next = session_last_update + 79200000 + 3600000;
	}

	private void savePref(){

		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(SolvolorPref.KEY_LOGIN_LOGIN_TYPE, login_type );
		editor.putString(SolvolorPref.KEY_LOGIN_MAIL_ADDRESS, mail_address );
		editor.putLong(SolvolorPref.KEY_LOGIN_SESSION_LAST_UPDATE, session_last_update );
		editor.putString(SolvolorPref.KEY_LOGIN_ACCOUNT_DATA, account_data.original_json );
		// commit writes synchronously; its boolean result is not checked.
		editor.commit();
	}

	private void loadPref(){
		login_type = pref.getInt(SolvolorPref.KEY_LOGIN_LOGIN_TYPE, LT_ANONYMOUS);
		mail_address = pref.getString(SolvolorPref.KEY_LOGIN_MAIL_ADDRESS, "");
		session_last_update = pref.getLong(SolvolorPref.KEY_LOGIN_SESSION_LAST_UPDATE,0);
		try {
			// With nothing saved, decodeJSON gets null; any exception thrown here is caught below
			// and leaves account_data as the empty response.
			LoginAPIResponse account_data_temp = LoginAPIResponse.decodeJSON(pref.getString(SolvolorPref.KEY_LOGIN_ACCOUNT_DATA,null));
			solvolor_session_temp = account_data_temp.solvolor_session;
			if(account_data_temp!=null) {
				account_data = account_data_temp;
			}
		} catch(Throwable ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Saves only the three flags; the constructor's json argument restores them.
	 */
	public JSONObject encodeJSON() throws JSONException {
		JSONObject data = new JSONObject();
		data.put(STATE_APPSTART_SESSION_UPDATE_REQUIRED, appstart_session_update_required);
		data.put(STATE_BACKGROUND_ROLL_CHANGE, background_roll_change);
		data.put(STATE_BACKGROUND_UNPAID, background_unpaid);
		return data;
	}

	private void decodeJSON(JSONObject json){
		if( json!= null ){
			appstart_session_update_required = json.optBoolean(STATE_APPSTART_SESSION_UPDATE_REQUIRED, appstart_session_update_required);
			background_roll_change = json.optBoolean(STATE_BACKGROUND_ROLL_CHANGE, background_roll_change);
			background_unpaid = json.optBoolean(STATE_BACKGROUND_UNPAID, background_unpaid);
		}
	}

	/**
	 * Also clears any OIDC token, resets the flags and stamps the update time; mail_address keeps
	 * its previous value.
	 */
	void setAnonymousLogin(){
		login_type = LT_ANONYMOUS;
		account_data = LoginAPIResponse.decodeJSON("{}");
		if(AuthManager.getInstance() != null && AuthManager.getInstance().getOidcToken() != null) {
			AuthManager.getInstance().getOidcToken().clear();
		}
		appstart_session_update_required = false;
		background_roll_change = false;
		background_unpaid = false;
		session_last_update = System.currentTimeMillis();
		savePref();
	}

	/**
	 * Marks the account as logged in, plans the next update 23 hours ahead and saves everything to
	 * preferences.
	 */
	public void setLoginData(LoginAPIResponse response){
		login_type = LT_ACCOUNT;
		this.account_data = response;
		mail_address = account_data.email;
		session_last_update = System.currentTimeMillis();
		session_update_next = session_last_update + 79200000 + 3600000;
		appstart_session_update_required = false;
		background_roll_change = false;
		background_unpaid = false;
		savePref();
	}

	public void setAppStartSessionUpdateRequired(boolean flag){
		appstart_session_update_required = flag;
	}

	public boolean isAreaFree(){
		return account_data.isAreaFree();
	}

	public boolean isUnpaid(){
		return 	account_data.unpaid;
	}

	/**
	 * True only for LT_ACCOUNT with an OIDC access token; a mail-address login alone gives a
	 * session but no token.
	 */
	public boolean isLogin(){
		return (getAccessToken() != null);
	}

	public String getAccessToken() {
		if(login_type != LT_ACCOUNT) return null;
		if(AuthManager.getInstance() != null && AuthManager.getInstance().getOidcToken() != null) {
			return AuthManager.getInstance().getOidcToken().getAccessToken();
		}
		return null;
	}

	public String getSolvolorSession(){
		if(login_type != LT_ACCOUNT) return null;

		return solvolor_session_temp;
	}

	public String getSolvolorSessionIap(){
		if(login_type != LT_ACCOUNT) return null;

		return solvolor_session_iap;
	}

	/**
	 * Switches to LT_ACCOUNT without saving; savePref is not called here.
	 */
	public void setSolvolorSessionIap(String solvolor_session_token){
		this.login_type = LT_ACCOUNT;
		this.solvolor_session_iap = solvolor_session_token;
	}

	public void dispose(){
		handler.removeCallbacks(proc_session_update);

	}

	/**
	 * Runs the update at once on the caller's thread, through the same guards as any other run.
	 */
	public void onUIActivated() {
		//画面復帰時にセッション更新を行う。
		proc_session_update.run();
	}

	public void onUIDeactivated() {
		handler.removeCallbacks(proc_session_update);
	}


	/**
	 * Only an overdue time moves: a time in the past becomes now plus 5 minutes, a future time
	 * stays, and 0 is left as it is.
	 */
	public void delayBackgroundSessionUpdate(){
		if(developer_mode) log.d("delayBackgroundSessionUpdate");
		if(session_update_next > 0 ){
			long now_time =  System.currentTimeMillis();
			if(session_update_next - now_time < 0){
				session_update_next = now_time + 300000; // 5min.
			}
		}
	}

	/**
	 * Zeroes both times and saves them before running, so the cleared values persist even when a
	 * guard stops the run.
	 */
	public void forceBackgroundSessionUpdate(){
		if(developer_mode) log.d("forceBackgroundSessionUpdate");
		session_last_update = 0;
		session_update_next = 0;
		savePref();
		proc_session_update.run();
	}

	public void setInitRefreshFinish(boolean isFinish) {
		isInitRefreshFinish = isFinish;
	}




	/**
	 * The missing-token check applies only when AuthManager and its token object exist; otherwise
	 * the flag alone decides.
	 */
	public boolean isSessionUpdateRequired(){
		if(login_type != LT_ACCOUNT) {
			log.d("isSessionUpdateRequired: login_type not match.");
			return false;
		}

		if( AuthManager.getInstance() != null && AuthManager.getInstance().getOidcToken() != null && AuthManager.getInstance().getOidcToken().getAccessToken() == null ){
			log.d("isSessionUpdateRequired: missing session id.");
			return false;
		}
		if( appstart_session_update_required ){
			log.d("isSessionUpdateRequired: appstart_session_update_required");
			return true;
		}
		log.d("isSessionUpdateRequired: not required.");
		return false;
	}


	public interface Callback {
		boolean isUIActivated();
		void onUserRollChanged();
		void onUnpaid();
		void onBackgroundSessionUpdatePermanentError();
		void onRefreshTokenInvalid();
		void onFetchUserInfoFailed();
	}

	public interface Canceller {
		void cancel();
	}

	/** What startLogin tells the login form, on the handler's thread; exactly one call a login. */
	public interface LoginUICallback {
		void onComplete(LoginAPIResponse lr);

		void onError(LoginAPIResponse lr);

		void onCancelled();
	}

	/** What startLogout tells the screen, on the handler's thread; exactly one call a logout. */
	public interface LogoutUICallback {
		void onComplete();

		void onError(String errmsg);

		void onCancelled();
	}

	/**
	 * Logs in with mail address and password through the member API. The answer goes to the
	 * callback; the caller commits a completed login (SolvolorManager.setLoginAccount). Its
	 * session is kept in solvolor_session_temp.
	 */
	public Canceller startLogin(final String mail_address, final String password, final LoginUICallback cb) {
		// Each value is URL-encoded with Uri.encode before it joins the form.
		final StringBuilder form = new StringBuilder()
			.append("mail_address=").append(android.net.Uri.encode(mail_address))
			.append("&password=").append(android.net.Uri.encode(password))
			.append("&app_id=").append(android.net.Uri.encode(solvolor_meta.getAppID()))
			.append("&uid=").append(android.net.Uri.encode(solvolor_meta.getInstallID()));
		return runMemberAPI("login", solvolor_meta.getURL(SolvolorMeta.URL_MEMBER_LOGIN), form.toString(), null, new MemberAPIResult() {
			@Override public void onResult(LoginAPIResponse r) {
				// A null response becomes status -1 so the form still gets onError.
				if (r == null) r = LoginAPIResponse.makeError(-1, "通信エラーが発生しました");
				if (r.status == 200) {
					solvolor_session_temp = r.solvolor_session;
					cb.onComplete(r);
				} else {
					cb.onError(r);
				}
			}

			@Override public void onCancelled() {
				cb.onCancelled();
			}
		});
	}

	/**
	 * Ends the account's session on the member API: the session of a mail address login, or the
	 * access token of a sign-in. The caller turns the app anonymous on completion
	 * (SolvolorManager.setLoginAnonymous).
	 */
	public Canceller startLogout(final LogoutUICallback cb) {
		String session = getSolvolorSession();
		// With no session the field is sent empty rather than left out.
		String form = "solvolor_session=" + android.net.Uri.encode(session == null ? "" : session);
		String token = getAccessToken();
		// The Bearer header is added only when an OIDC access token exists.
		String[] header = token == null ? null : new String[]{"Authorization", "Bearer " + token};
		return runMemberAPI("logout", solvolor_meta.getURL(SolvolorMeta.URL_MEMBER_LOGOUT), form, header, new MemberAPIResult() {
			@Override public void onResult(LoginAPIResponse r) {
				if (r != null && r.status == 200) {
					solvolor_session_temp = null;
					cb.onComplete();
				} else {
					// Falls back to a fixed message when there is no response or no error text.
					cb.onError(r == null || r.error_message == null ? "ログアウトできませんでした" : r.error_message);
				}
			}

			@Override public void onCancelled() {
				cb.onCancelled();
			}
		});
	}

	interface MemberAPIResult {
		void onResult(LoginAPIResponse r);

		void onCancelled();
	}

	/** POSTs form to url on a worker thread; the one result (or the cancel) reaches cb on the handler. */
	private Canceller runMemberAPI(final String name, final String url, final String form, String[] header, final MemberAPIResult cb) {
		// cancelled stops a late result; done makes sure only one of onResult and onCancelled
		// reaches cb.
		final java.util.concurrent.atomic.AtomicBoolean cancelled = new java.util.concurrent.atomic.AtomicBoolean();
		final java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
		final jp.solvolor.LibUtil.HTTPClient client = new jp.solvolor.LibUtil.HTTPClient(30000, 3, name, cancelled);
		client.post_content = jp.solvolor.LibUtil.TextUtil.encodeUTF8(form);
		client.allow_error = true;
		client.extra_header = header;
		new Thread(name) {
			@Override public void run() {
				byte[] data = client.getHTTP(url);
				final LoginAPIResponse r = LoginAPIResponse.parseLoginResponse(client, data, name);
				handler.post(new Runnable() {
					@Override public void run() {
						// Runs on the handler; a result is dropped once cancel was called or
						// another delivery claimed done.
						if (cancelled.get() || !done.compareAndSet(false, true)) return;
						cb.onResult(r);
					}
				});
			}
		}.start();
		return new Canceller() {
			@Override public void cancel() {
				cancelled.set(true);
				client.cancel();
				// Posting puts onCancelled on the handler thread too; if a result was already
				// delivered, done is set and nothing happens.
				handler.post(new Runnable() {
					@Override public void run() {
						if (done.compareAndSet(false, true)) cb.onCancelled();
					}
				});
			}
		};
	}

}
