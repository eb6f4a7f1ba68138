// Stand-in for the Facebook Android SDK (com.facebook, 4.x API), which no registry here serves: a sign-in
// and posting service outside this build. No account is ever signed in: there is no current access
// token or profile, a login request reports an error to the registered callback, and a Graph request
// completes with an error response. Only the members that jp.galdenia.social.FacebookActivityHelper calls.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);
    void onCancel();
    void onError(FacebookException error);
}
