/*
 * Keeps one AppAuth AuthState in memory and in a private SharedPreferences store, with callers
 * sharing the manager through getInstance. getCurrent loads the state lazily from preferences. The
 * update methods change that same object and then pass it to replace, which writes it to
 * preferences before setting the in-memory reference.
 */
package jp.solvolor.LibBase;

import android.content.Context;
import android.content.SharedPreferences;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.RegistrationResponse;
import net.openid.appauth.TokenResponse;

import org.json.JSONException;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Keeps the AppAuth AuthState of the signed-in user in the app's preferences, one instance for
 * the app; every update is written at once.
 */
public class AuthStateManager {
	/**
	 * Held weakly: once no caller keeps the manager, a later getInstance builds a new one, which
	 * reads the state back from preferences.
	 */
	private static final AtomicReference<WeakReference<AuthStateManager>> INSTANCE_REF =
			new AtomicReference<>(new WeakReference<AuthStateManager>(null));

	private static final String STORE_NAME = "AuthState";
	private static final String KEY_STATE = "state";

	private final SharedPreferences mPrefs;
	private final ReentrantLock mPrefsLock = new ReentrantLock();
	private final AtomicReference<AuthState> mCurrentAuthState = new AtomicReference<>();

	public static AuthStateManager getInstance(Context context) {
		AuthStateManager manager = INSTANCE_REF.get().get();
		if (manager == null) {
			// Uses the application context, so the manager does not hold on to the caller's
			// activity.
			manager = new AuthStateManager(context.getApplicationContext());
			INSTANCE_REF.set(new WeakReference<>(manager));
		}
		return manager;
	}

	private AuthStateManager(Context context) {
		mPrefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
	}

	public AuthState getCurrent() {
		AuthState current = mCurrentAuthState.get();
		if (current != null) return current;
		AuthState state = readState();
		// Two threads may both read preferences; compareAndSet keeps the first stored state, and
		// the other thread returns that one, so all callers share one object.
		if (mCurrentAuthState.compareAndSet(null, state)) return state;
		return mCurrentAuthState.get();
	}

	public AuthState replace(AuthState state) {
		writeState(state);
		mCurrentAuthState.set(state);
		return state;
	}

	public AuthState updateAfterAuthorization(AuthorizationResponse response, AuthorizationException ex) {
		AuthState current = getCurrent();
		current.update(response, ex);
		return replace(current);
	}

	public AuthState updateAfterTokenResponse(TokenResponse response, AuthorizationException ex) {
		AuthState current = getCurrent();
		current.update(response, ex);
		return replace(current);
	}

	public AuthState updateAfterRegistration(RegistrationResponse response, AuthorizationException ex) {
		AuthState current = getCurrent();
		// A failed registration leaves the state unchanged and unwritten.
		if (ex != null) return current;
		current.update(response);
		return replace(current);
	}

	private AuthState readState() {
		mPrefsLock.lock();
		try {
			String s = mPrefs.getString(KEY_STATE, null);
			// When nothing is saved, or the saved text cannot be parsed, the result is an empty
			// AuthState rather than null.
			if (s == null) return new AuthState();
			try {
				return AuthState.jsonDeserialize(s);
			} catch (JSONException ex) {
				return new AuthState();
			}
		} finally {
			mPrefsLock.unlock();
		}
	}

	private void writeState(AuthState state) {
		mPrefsLock.lock();
		try {
			SharedPreferences.Editor editor = mPrefs.edit();
			if (state == null) editor.remove(KEY_STATE);
			else editor.putString(KEY_STATE, state.jsonSerializeString());
			// commit writes synchronously, and a false result becomes an exception, so replace
			// never sets a state it failed to save.
			if (!editor.commit()) throw new IllegalStateException("Failed to write state to shared prefs");
		} finally {
			mPrefsLock.unlock();
		}
	}
}
