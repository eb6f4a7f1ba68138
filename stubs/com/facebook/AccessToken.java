// Stand-in for the Facebook Android SDK (com.facebook, 4.x API), which no registry here serves: a sign-in
// and posting service outside this build. No account is ever signed in: there is no current access
// token or profile, a login request reports an error to the registered callback, and a Graph request
// completes with an error response. Only the members that jp.galdenia.social.FacebookActivityHelper calls.
package com.facebook;

import java.util.Set;

public final class AccessToken {
    private static AccessToken current;
    private final Set<String> permissions;

    AccessToken(Set<String> permissions) { this.permissions = permissions; }

    public static AccessToken getCurrentAccessToken() { return current; }

    public Set<String> getPermissions() { return permissions; }
}
