// Stand-in for the Facebook Android SDK (com.facebook, 4.x API), which no registry here serves: a sign-in
// and posting service outside this build. No account is ever signed in: there is no current access
// token or profile, a login request reports an error to the registered callback, and a Graph request
// completes with an error response. Only the members that jp.galdenia.social.FacebookActivityHelper calls.
package com.facebook.share.internal;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphResponse;
import com.facebook.share.Sharer;

public final class ShareInternalUtility {
    public static void invokeCallbackWithError(FacebookCallback<Sharer.Result> callback, String message) {
        if (callback != null) callback.onError(new FacebookException(message));
    }

    /** An error response reports onError; otherwise onSuccess with the post id. */
    public static void invokeCallbackWithResults(FacebookCallback<Sharer.Result> callback, String postId, GraphResponse response) {
        if (callback == null) return;
        if (response != null && response.getErrorMessage() != null) callback.onError(new FacebookException(response.getErrorMessage()));
        else callback.onSuccess(new Sharer.Result(postId));
    }
}
