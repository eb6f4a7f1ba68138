// Stand-in for the Facebook Android SDK (com.facebook, 4.x API), which no registry here serves: a sign-in
// and posting service outside this build. No account is ever signed in: there is no current access
// token or profile, a login request reports an error to the registered callback, and a Graph request
// completes with an error response. Only the members that jp.galdenia.social.FacebookActivityHelper calls.
package com.facebook.login;

import android.app.Activity;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() { return instance; }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** No Facebook sign-in here: the registered callback hears an error. */
    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        if (callback != null) callback.onError(new FacebookException("Facebook login is not available"));
    }

    public void logOut() {}
}
