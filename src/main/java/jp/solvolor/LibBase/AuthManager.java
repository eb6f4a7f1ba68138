/*
 * Runs OpenID Connect sign-in through AppAuth, keeps the access token current, and separately runs
 * a two-step header handshake (Auth1, then Auth2) against app URLs. initializeAppAuth must come
 * first: it sets up preferences, a single-thread executor, the browser matcher and the
 * AuthorizationService, then fetches the discovery document, whose callback seeds a fresh
 * AuthState and builds login and registration requests on the executor. After the browser
 * redirect, exchangeAuthCode trades the code for tokens and verifyToken checks the ID token's
 * RS256 signature against a cached or downloaded JWK set. requestFetchUserInfo refreshes tokens
 * when needed and calls the userinfo endpoint, with mOidcToken mirroring AuthState's last token
 * response throughout.
 */
package jp.solvolor.LibBase;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.browser.customtabs.CustomTabsIntent;

import com.nimbusds.jose.Algorithm;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.JWSVerifier;
import com.nimbusds.jose.crypto.RSASSAVerifier;
import com.nimbusds.jose.jwk.JWK;
import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.RSAKey;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

import jp.solvolor.LibUtil.HTTPClient;
import jp.solvolor.LibUtil.RkBase64;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.AuthorizationServiceDiscovery;
import net.openid.appauth.ClientAuthentication;
import net.openid.appauth.ClientSecretBasic;
import net.openid.appauth.GrantTypeValues;
import net.openid.appauth.RegistrationRequest;
import net.openid.appauth.RegistrationResponse;
import net.openid.appauth.ResponseTypeValues;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;
import net.openid.appauth.browser.BrowserDescriptor;
import net.openid.appauth.browser.BrowserMatcher;
import net.openid.appauth.browser.BrowserSelector;
import net.openid.appauth.browser.ExactBrowserMatcher;

import okio.BufferedSource;
import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all session state in instance fields that are first set by initializeAppAuth; most methods
 * dereference mAuthStateManager, mAuthService, mExecutor or mPrefs, which stay null until that
 * call has run.
 */
public class AuthManager {

    /**
     * Returns the one shared instance; the holder class is initialized by the JVM only on first
     * access, so the object is created lazily and every call gets the same one.
     */
    public static AuthManager getInstance() {
        return AuthManagerHolder.instance;
    }

    /**
     * Lazy-initialization holder; its static field is built when getInstance first touches this
     * class.
     */
    private static class AuthManagerHolder {
        private static AuthManager instance = new AuthManager();
    }

    private static final String TAG = "AuthManager";

    /**
     * Order matters here: the browser matcher must be chosen before recreateAuthorizationService,
     * because createAuthorizationService reads mBrowserMatcher, and syncToken must run before the
     * discovery fetch replaces the AuthState, so earlier token values reach mOidcToken first. The
     * method returns before discovery finishes; the rest continues in
     * handleConfigurationRetrievalResult.
     */
    public void initializeAppAuth(SolvolorMeta metaInfo, Context context, AreaAuthResult auth_result, LoginAPIResponse mAccountData) {
        Log.i(TAG, "Initializing AppAuth");
        app_meta = metaInfo;
        this.auth_result = auth_result;
        this.mAccountData = mAccountData;

        // These preferences hold only the cached JWK set; readJwks and writeJwks take mPrefsLock
        // around every access.
        mPrefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        mPrefsLock = new ReentrantLock();
        // One worker thread, so initializeClient runs and userinfo requests execute one after
        // another, never in parallel with each other.
        mExecutor = Executors.newSingleThreadExecutor();

        mAuthStateManager = AuthStateManager.getInstance(context);
        mAuthConfiguration = AuthConfiguration.getInstance(context, metaInfo);

        // With no browser installed, isAvailableBrowser stays false and mBrowserMatcher stays
        // null, and initializeAuthRequest later builds no requests at all.
        List<BrowserDescriptor> allowedBrowsers = BrowserSelector.getAllBrowsers(context);
        if (allowedBrowsers.size() > 0) {
            isAvailableBrowser = true;
            // allowedBrowsersからChromeを見つける（複数ある可能性あり）
            BrowserDescriptor chromeBrowserDescriptor = allowedBrowsers.get(0);
            for (BrowserDescriptor browser : allowedBrowsers) {
                if (browser.packageName.equals("com.android.chrome")) {
                    chromeBrowserDescriptor = browser;
                    // ChromeがcustomTabsに対応してたら妥協せずそれをmBrowserMatcherで使う。
                    if (chromeBrowserDescriptor.useCustomTab) {
                        break;
                    }
                }
            }
            // An exact matcher restricts AppAuth to precisely this browser descriptor when it
            // launches authorization flows.
            mBrowserMatcher = new ExactBrowserMatcher(chromeBrowserDescriptor);
        }
        // Also clears the cached login and registration requests and intents, so they are rebuilt
        // against the new service.
        recreateAuthorizationService(context);

        Log.i(TAG, "Retrieving OpenID discovery doc");
        // Copies the AuthState's last token response into mOidcToken when its access token differs
        // from the one held there.
        syncToken();
        // Asynchronous; the configuration or error arrives in handleConfigurationRetrievalResult
        // on AppAuth's callback.
        AuthorizationServiceConfiguration.fetchFromUrl(
                mAuthConfiguration.getDiscoveryUri(), this::handleConfigurationRetrievalResult, mAuthConfiguration.getConnectionBuilder());
    }

    /**
     * リダイレクトURLを取得する.
     * @return リダイレクトURL
     */
    public String getRedirectUrl() {
        return mAuthConfiguration.getRedirectUri().toString();
    }

    /**
     * On failure it only logs, so no authorization requests are built and the login intents stay
     * null. On success the current AuthState becomes a fresh one that holds only this
     * configuration; token values from before survive only in mOidcToken, copied there by
     * syncToken earlier.
     */
    private void handleConfigurationRetrievalResult(@Nullable AuthorizationServiceConfiguration config, @Nullable AuthorizationException ex) {
        if (config == null) {
            Log.i(TAG, "Failed to retrieve discovery document", ex);
            return;
        }
        Log.i(TAG, "Discovery document retrieved");
        mAuthStateManager.replace(new AuthState(config));

        // initializeClient is marked for a worker thread and may start a registration request, so
        // it is queued on the single-thread executor.
        mExecutor.submit((Runnable) this::initializeClient);
    }

    /**
     * Disposes any previous service before making a new one; the four login and registration
     * request and intent references are reset because they were built with the old service, while
     * the SNS-link pair is left as is.
     */
    private void recreateAuthorizationService(Context context) {
        if (mAuthService != null) {
            Log.i(TAG, "Discarding existing AuthService instance");
            mAuthService.dispose();
        }
        mAuthService = createAuthorizationService(context);
        mLoginAuthRequest.set(null);
        mRegistrationAuthRequest.set(null);
        mLoginAuthIntent.set(null);
        mRegistrationAuthIntent.set(null);
    }

    /**
     * Without a chosen browser AppAuth applies its own default matching; the connection builder is
     * the same one used to fetch the discovery document.
     */
    private AuthorizationService createAuthorizationService(Context context) {
        Log.i(TAG, "Creating authorization service");
        AppAuthConfiguration.Builder builder = new AppAuthConfiguration.Builder();
        if (mBrowserMatcher != null) {
            builder.setBrowserMatcher(mBrowserMatcher);
        }
        builder.setConnectionBuilder(mAuthConfiguration.getConnectionBuilder());

        return new AuthorizationService(context, builder.build());
    }

    /**
     * Plain login setup: no intent id, no provider, not converting an interim member, no page id.
     */
    @WorkerThread
    private void initializeClient() {
        initializeClient(null, null, false, null);
    }

    /**
     * updateOIDCToken runs first so mOidcToken reflects the AuthState before requests are built. A
     * non-null mClientId takes priority; otherwise a client id from a stored registration response
     * is used; only when neither exists is a dynamic registration sent, and the four arguments are
     * carried through its callback so the same requests are built once it succeeds.
     */
    @WorkerThread
    private void initializeClient(final String intentId, final String provider, boolean isConvertingInterimMember, final String thisPageId) {
        updateOIDCToken();
        if (mClientId != null) {
            Log.i(TAG, "Using static client ID: " + mClientId);
            initializeAuthRequest(intentId, provider, isConvertingInterimMember, thisPageId);
            return;
        }

        RegistrationResponse lastResponse = mAuthStateManager.getCurrent().getLastRegistrationResponse();
        if (lastResponse != null) {
            Log.i(TAG, "Using dynamic client ID: " + lastResponse.clientId);
            initializeAuthRequest(intentId, provider, isConvertingInterimMember, thisPageId);
            return;
        }
        Log.i(TAG, "Dynamically registering client");
        // Registers the single configured redirect URI and asks the token endpoint to authenticate
        // this client with HTTP Basic client-secret credentials.
        RegistrationRequest registrationRequest = new RegistrationRequest.Builder(
                mAuthStateManager.getCurrent().getAuthorizationServiceConfiguration(), Collections.singletonList(mAuthConfiguration.getRedirectUri())).setTokenEndpointAuthenticationMethod(ClientSecretBasic.NAME).build();

        mAuthService.performRegistrationRequest(registrationRequest,
                (response, ex) -> handleRegistrationResponse(intentId, provider, isConvertingInterimMember, thisPageId, response, ex));
    }

    /**
     * Builds each request before its intent because the intent setters read the request just
     * stored. Nothing happens when no browser matcher was chosen, and then the pending initialize
     * callback is not called either. The callback is cleared after firing so a later rebuild does
     * not repeat it.
     */
    public void initializeAuthRequest(final String intentId, final String provider, boolean isConvertingInterimMember, final String thisPageId) {
        if (mBrowserMatcher != null) {
            createLoginAuthRequest(intentId, provider, isConvertingInterimMember, thisPageId);
            setLoginIntent();
            createRegistrationAuthRequest(intentId, provider, isConvertingInterimMember, thisPageId);
            setRegistrationIntent();

            if (initializeAppAuthCallBack != null) {
                initializeAppAuthCallBack.onComplete();
                initializeAppAuthCallBack = null;
            }
        }
    }

    /**
     * Unlike initializeAuthRequest this does not check for a browser; it needs mAuthService and a
     * configuration in the current AuthState, both set up by initializeAppAuth.
     */
    public void initializeSNSLinkAuthRequest(String provider, String intentId, String thisPageId) {
        createSNSLinkAuthRequest(provider, intentId, thisPageId);
        setSNSLinkAuthIntent();
    }

    /**
     * Throws if called before createLoginAuthRequest, since the stored request is dereferenced
     * directly; its URI is handed to the custom-tabs builder as the page likely to be opened.
     */
    private void setLoginIntent() {
        // mLoginAuthRequestに基づいてmLoginAuthIntentを設定する.
        CustomTabsIntent.Builder intentBuilder = mAuthService.createCustomTabsIntentBuilder(mLoginAuthRequest.get().toUri());
        mLoginAuthIntent.set(intentBuilder.build());
    }

    /**
     * Same pattern as setLoginIntent, but for the SNS-link request; createSNSLinkAuthRequest must
     * run first.
     */
    private void setSNSLinkAuthIntent() {
        // mSNSLinkAuthRequestに基づいてmSNSLinkAuthIntentを設定する.
        CustomTabsIntent.Builder intentBuilder = mAuthService.createCustomTabsIntentBuilder(mSNSLinkAuthRequest.get().toUri());
        mSNSLinkAuthIntent.set(intentBuilder.build());
    }

    /**
     * Same pattern for the registration request; createRegistrationAuthRequest must run first.
     */
    private void setRegistrationIntent() {
        //mRegistrationAuthRequestに基づいてmRegistrationAuthIntentを設定する.
        CustomTabsIntent.Builder intentBuilder = mAuthService.createCustomTabsIntentBuilder(mRegistrationAuthRequest.get().toUri());
        mRegistrationAuthIntent.set(intentBuilder.build());
    }

    /**
     * Builds an authorization-code request with the configured scope and redirect URI, then adds
     * fixed tracking parameters plus the install id as a_exp. Because HashMap.put replaces values,
     * later puts override earlier ones: with isConvertingInterimMember true only intent_id is
     * added and event_type stays "login"; with it false and provider "p" the request carries
     * provider=p and event_type becomes "link"; with both absent only the fixed set is sent.
     */
    private void createLoginAuthRequest(final String intentId, final String provider, boolean isConvertingInterimMember, final String thisPageId) {

        AuthorizationRequest.Builder authRequestBuilder = new AuthorizationRequest.Builder(
                mAuthStateManager.getCurrent().getAuthorizationServiceConfiguration(),
                mClientId,
                ResponseTypeValues.CODE,
                mAuthConfiguration.getRedirectUri()).setScope(mAuthConfiguration.getScope());

        HashMap<String, String> additionalParameters = new HashMap<>();
        additionalParameters.put("solvolor_app_version", "v7");
        additionalParameters.put("referer", "app");
        additionalParameters.put("event_type", "login");
        additionalParameters.put("utm_source", "app");
        additionalParameters.put("utm_medium", "referral");
        additionalParameters.put("utm_campaign", "app_login_message");
        additionalParameters.put("a_exp", app_meta.getInstallID());
        // this_page_id is left out entirely rather than sent empty when no page id is given.
        if(thisPageId != null) {
            additionalParameters.put("this_page_id", thisPageId);
        }
        if(isConvertingInterimMember) {
            // In the interim-member case the provider argument is ignored, even when given.
            additionalParameters.put("intent_id", intentId);
        } else if(provider != null){
            //isConvertingInterimMember == falseでも, providerが存在するときだけSNSLinkループ
            //連携でのパラメーターとする
            additionalParameters.put("provider", provider);
            additionalParameters.put("event_type", "link");
        }
        authRequestBuilder.setAdditionalParameters(additionalParameters);
        mLoginAuthRequest.set(authRequestBuilder.build());
    }

    /**
     * Mirrors createLoginAuthRequest with registration values: event_type starts as
     * "register_free" and utm_source differs. Converting an interim member switches event_type to
     * "register_interim_member" and adds intent_id; otherwise a non-null provider switches it to
     * "link" and adds provider, exactly as in the login request.
     */
    private void createRegistrationAuthRequest(final String intentId, final String provider, boolean isConvertingInterimMember, final String thisPageId) {

        AuthorizationRequest.Builder authRequestBuilder = new AuthorizationRequest.Builder(
                mAuthStateManager.getCurrent().getAuthorizationServiceConfiguration(),
                mClientId,
                ResponseTypeValues.CODE,
                mAuthConfiguration.getRedirectUri()).setScope(mAuthConfiguration.getScope());

        HashMap<String, String> additionalParameters = new HashMap<>();
        additionalParameters.put("solvolor_app_version", "v7");
        additionalParameters.put("referer", "app");
        additionalParameters.put("event_type", "register_free");
        additionalParameters.put("utm_source", "app_freemember");
        additionalParameters.put("utm_medium", "referral");
        additionalParameters.put("utm_campaign", "app_login_message");
        additionalParameters.put("a_exp", app_meta.getInstallID());
        if(thisPageId != null) {
            additionalParameters.put("this_page_id", thisPageId);
        }
        if(isConvertingInterimMember) {
            additionalParameters.put("event_type", "register_interim_member");
            additionalParameters.put("intent_id", intentId);
        } else if(provider != null){
            //isConvertingInterimMember == falseでも, providerが存在するときだけSNSLinkループ
            //連携でのパラメーターとする
            additionalParameters.put("provider", provider);
            additionalParameters.put("event_type", "link");
        }
        authRequestBuilder.setAdditionalParameters(additionalParameters);
        mRegistrationAuthRequest.set(authRequestBuilder.build());
    }

    /**
     * A smaller parameter set than the login and registration requests: event_type is always
     * "link", and provider and intent_id are put unconditionally, whatever their values; only
     * this_page_id is conditional.
     */
    private void createSNSLinkAuthRequest(String provider, String intentId, String thisPageId) {

        AuthorizationRequest.Builder authRequestBuilder = new AuthorizationRequest.Builder(
                mAuthStateManager.getCurrent().getAuthorizationServiceConfiguration(),
                mClientId,
                ResponseTypeValues.CODE,
                mAuthConfiguration.getRedirectUri()).setScope(mAuthConfiguration.getScope());
        HashMap<String, String> additionalParameters = new HashMap<>();
        additionalParameters.put("event_type", "link");
        additionalParameters.put("provider", provider);
        additionalParameters.put("intent_id", intentId);
        additionalParameters.put("a_exp", app_meta.getInstallID());
        if(thisPageId != null) {
            additionalParameters.put("this_page_id", thisPageId);
        }

        authRequestBuilder.setAdditionalParameters(additionalParameters);
        mSNSLinkAuthRequest.set(authRequestBuilder.build());
    }

    /**
     * The AuthState records the outcome before the null check, so a failed registration is stored
     * too. On failure nothing is built and the initialize callback never fires; on success the
     * requests are built with the same arguments the registration was started with.
     */
    @WorkerThread
    private void handleRegistrationResponse(final String intentId, final String provider, boolean isConvertingInterimMember, final String thisPageId, RegistrationResponse response, AuthorizationException ex) {
        mAuthStateManager.updateAfterRegistration(response, ex);
        if (response == null) {
            Log.i(TAG, "Failed to dynamically register client", ex);
            return;
        }
        Log.i(TAG, "Dynamically registered client: " + response.clientId);
        initializeAuthRequest(intentId, provider, isConvertingInterimMember, thisPageId);
    }

    /**
     * Returns null until both the login request and its custom-tabs intent exist, which needs a
     * completed initializeAuthRequest with a browser available; otherwise AppAuth wraps them into
     * an intent that launches the browser flow.
     */
    public Intent getLoginAuthReqIntent() {
        if (mLoginAuthIntent.get() != null && mLoginAuthRequest.get() != null) {
            return mAuthService.getAuthorizationRequestIntent(
                    mLoginAuthRequest.get(),
                    mLoginAuthIntent.get()
            );
        }
        return null;
    }

    /**
     * Same rule as the login intent: null until both registration request and intent have been
     * built.
     */
    public Intent getRegistrationAuthReqIntent() {
        if (mRegistrationAuthIntent.get() != null && mRegistrationAuthRequest.get() != null) {
            return mAuthService.getAuthorizationRequestIntent(
                    mRegistrationAuthRequest.get(),
                    mRegistrationAuthIntent.get()
            );
        }
        return null;
    }

    /**
     * Null until initializeSNSLinkAuthRequest has built both the SNS-link request and intent.
     */
    public Intent getSnsLinkAuthReqIntent() {
        if (mSNSLinkAuthIntent.get() != null && mSNSLinkAuthRequest.get() != null) {
            return mAuthService.getAuthorizationRequestIntent(mSNSLinkAuthRequest.get(), mSNSLinkAuthIntent.get());
        }
        return null;
    }

    /**
     * Stores the callback first because the token exchange and verifyToken report through it
     * later, after this method has returned. When the AuthState is already authorized and the call
     * is not from a new auth page, it returns without invoking any callback.
     */
    public void exchangeAuthCode(Intent intent, boolean from_new_auth_page, AuthorizationCallback authorizationCallback) {
        mAuthorizationCallback = authorizationCallback;
        if (mAuthStateManager.getCurrent().isAuthorized() && !from_new_auth_page) {
            Log.e(TAG, "isAuthorized true.");
            return;
        }

        final AuthorizationResponse response = AuthorizationResponse.fromIntent(intent);
        final AuthorizationException ex = AuthorizationException.fromIntent(intent);

        // Records whatever AppAuth put into the redirect intent, whether a response or an error,
        // in the AuthState.
        if (response != null || ex != null) {
            mAuthStateManager.updateAfterAuthorization(response, ex);
        }
        // Read from the redirect URI. verifyToken later uses "register" to choose
        // onRegistrationComplete over onComplete. Without a data URI, mEventType is null.
        mEventType = intent.getData() != null ? intent.getData().getQueryParameter("event_type") : null;
        // Only a response carrying an authorization code moves on to the token exchange; a
        // response without a code and without an error falls to the final branch.
        if (response != null && response.authorizationCode != null) {
            // authorization completed
            mAuthStateManager.updateAfterAuthorization(response, ex);
            exchangeAuthorizationCode(response);
        } else if (ex != null){
            // The user's cancel of the browser flow is reported to the caller as a cancel. Every
            // other code goes to onError.
            if (ex.code == AuthorizationException.GeneralErrors.USER_CANCELED_AUTH_FLOW.code) {
                mAuthorizationCallback.onCancel();
            } else {
                Log.e(TAG, "Authorization flow failed: " + ex.getMessage());
                mAuthorizationCallback.onError(ex);
            }
        }
        else {
            // Neither a response nor an error came back in the intent; only a log line results and
            // no callback method is called.
            Log.e(TAG, "No authorization state retained - reauthorization required");
        }
    }

    // Token flow（IDトークンの取得）.
    @WorkerThread
    private void exchangeAuthorizationCode(AuthorizationResponse authorizationResponse) {
        // AppAuth derives an authorization_code token request from the response, reusing the
        // original request's redirect URI and code verifier.
        performTokenRequest(authorizationResponse.createTokenExchangeRequest(), this::handleCodeExchangeResponse);
    }

    /**
     * Success is judged by AuthState.isAuthorized after the update, not by the response alone. On
     * failure onError receives the exception, which may be null. On success mOidcToken is
     * refreshed from the new token response, and verifyToken is passed a null finish so its result
     * goes to mAuthorizationCallback.
     */
    @WorkerThread
    private void handleCodeExchangeResponse(@Nullable TokenResponse tokenResponse, @Nullable AuthorizationException authException) {
        mAuthStateManager.updateAfterTokenResponse(tokenResponse, authException);
        if (!mAuthStateManager.getCurrent().isAuthorized()) {
            // For an error code "invalid_grant" the text reads "Authorization Code exchange
            // failedinvalid_grant"; it is logged after the callback has already run.
            final String message = "Authorization Code exchange failed" + ((authException != null) ? authException.error : "");
            mAuthorizationCallback.onError(authException);

            Log.e(TAG, message);
        } else {
            updateOIDCToken();
            verifyToken(tokenResponse.idToken, null);
        }
    }

    /**
     * Public entry point: starts with retry count 0 and without forcing a token refresh.
     */
    public void requestFetchUserInfo(final FetchUserInfoCallback fetchUserInfoCallback) {
        requestFetchUserInfo(fetchUserInfoCallback, 0, false);
    }

    /**
     * Used by the 401 retry path in fetchUserInfo to carry the incremented retry count.
     */
    private void requestFetchUserInfo(final FetchUserInfoCallback fetchUserInfoCallback, int retryCount) {
        requestFetchUserInfo(fetchUserInfoCallback, retryCount, false);
    }
    /**
     * Reflects the volatile flag that requestFetchUserInfo sets and every terminal path of the
     * fetch clears.
     */
    public boolean isFetchingUserInfo() {
        return isFetching;
    }
    /**
     * The synchronized check-and-set lets only one fetch be in flight; a call made meanwhile
     * returns without calling its callback. A forced call or an expired token goes through a
     * refresh first; a valid token with no cached user info, or a cache over an hour old, queries
     * the endpoint; otherwise the cached JSON is decoded and delivered at once with
     * loginAfterRefreshToken false.
     */
    public void requestFetchUserInfo(final FetchUserInfoCallback fetchUserInfoCallback, int retryCount, Boolean force) {
        synchronized (this) {
            if (isFetching) {
                return;
            }

            isFetching = true;
        }

        this.retryCount = retryCount;
        mFetchUserInfoCallback = fetchUserInfoCallback;

        long currentTimeMillis = System.currentTimeMillis();
        // The limit is 1000*60*60 = 3,600,000 ms. Since userInfoFetchedTimeMillis starts at 0, the
        // first check always counts as stale; a fetch at time T stays fresh until T plus one hour.
        boolean isUserInfoFetchedOverAnHour = currentTimeMillis - userInfoFetchedTimeMillis > 1000 * 60 * 60;
        Date now = new Date(currentTimeMillis);
        if (force || getOidcToken().getExpiredDate().before(now)) {
            refreshAccessToken();
        } else {
            if (mUserInfoJson.get() == null || isUserInfoFetchedOverAnHour) {
                fetchUserInfo(getOidcToken().getAccessToken(), null, false);
            } else {
                final LoginAPIResponse accountData = LoginAPIResponse.decodeJSON(mUserInfoJson.get().toString());
                isFetching = false;
                mFetchUserInfoCallback.onComplete(accountData, false);
            }
        }
    }

    /**
     * Fetches the discovery document again and installs a fresh AuthState holding only that
     * configuration. On failure it clears isFetching and returns without calling either the load
     * callback or the fetch callback.
     */
    private void loadConfig(LoadConfigCallback loadConfigCallback) {
        AuthorizationServiceConfiguration.fetchFromUrl(
                mAuthConfiguration.getDiscoveryUri(),
                (config, ex) -> {
                    if (config == null) {
                        Log.i(TAG, "Failed to retrieve discovery document", ex);
                        isFetching = false;
                        return;
                    }
                    mAuthStateManager.replace(new AuthState(config));
                    loadConfigCallback.onCompleteLoadConfig();
                },
                mAuthConfiguration.getConnectionBuilder()
        );
    }

    /**
     * After loadConfig replaces the AuthState, its last token response is gone, so the retried
     * refresh finds nothing for syncToken to copy and builds the request from the refresh token
     * already held in mOidcToken.
     */
    private void refreshAccessToken() {
        // The first early return clears isFetching without calling mFetchUserInfoCallback. A
        // missing configuration is loaded first.
        if (mAuthStateManager == null || mAuthStateManager.getCurrent() == null){
            Log.e(TAG, "mAuthStateManager is null.");
            isFetching = false;
            return;
        }
        if (mAuthStateManager.getCurrent().getAuthorizationServiceConfiguration() == null) {
            Log.e(TAG, "AuthorizationServiceConfiguration is null.");
            loadConfig(() -> refreshAccessToken());
            return;
        }
        // Pulls the AuthState's latest token response into mOidcToken when its access token
        // differs, so the refresh token and scope below are the newest known ones.
        syncToken();
        if (mAuthStateManager.getCurrent().getAuthorizationServiceConfiguration() != null) {
            // Builds a refresh_token grant for mClientId, taking scope and refresh token from
            // mOidcToken; the answer goes to handleAccessTokenResponse.
            performTokenRequest(
                    new TokenRequest.Builder(
                            mAuthStateManager.getCurrent().getAuthorizationServiceConfiguration(),
                            mClientId
                    )
                            .setGrantType(GrantTypeValues.REFRESH_TOKEN)
                            .setScope(mOidcToken.getScope())
                            .setRefreshToken(mOidcToken.getRefreshToken())
                            .build(),
                    this::handleAccessTokenResponse);
        } else {
            loadConfig(() -> refreshAccessToken());
        }
    }

    /**
     * Client authentication comes from the current AuthState. When it cannot be built, isFetching
     * is cleared and the method returns without invoking the callback, so neither the code
     * exchange nor the refresh reports anything to its caller in that case.
     */
    @WorkerThread
    private void performTokenRequest(TokenRequest request, AuthorizationService.TokenResponseCallback callback) {
        ClientAuthentication clientAuthentication;
        try {
            clientAuthentication = mAuthStateManager.getCurrent().getClientAuthentication();
        } catch (ClientAuthentication.UnsupportedAuthenticationMethod ex) {
            Log.d(TAG, "Token request cannot be made, client authentication for the token "
                            + "endpoint could not be constructed (%s)", ex);
            isFetching = false;
            return;
        }

        mAuthService.performTokenRequest(
                request,
                clientAuthentication,
                callback);
    }

    /**
     * The AuthState records the result even on failure, and mOidcToken is then reloaded from the
     * AuthState's last token response before the user-info step checks whether a response arrived
     * at all.
     */
    private void handleAccessTokenResponse(@Nullable TokenResponse tokenResponse, @Nullable AuthorizationException authException) {
        mAuthStateManager.updateAfterTokenResponse(tokenResponse, authException);
        if (tokenResponse == null) {
            Log.e(TAG, "tokenResponse is null.");
        }
        updateOIDCToken();
        fetchUserInfo(tokenResponse, authException);
    }

    /**
     * A null token response ends the fetch: the cached user info is dropped, the flag cleared and
     * onError receives no account data. Otherwise the new access token is used with
     * loginAfterRefreshToken true.
     */
    private void fetchUserInfo(@Nullable TokenResponse tokenResponse, @Nullable AuthorizationException authException) {
        if (tokenResponse == null) {
            Log.e(TAG, "Token refresh failed when fetching user info");
            mUserInfoJson.set(null);
            isFetching = false;
            mFetchUserInfoCallback.onError(null, authException);

            return;
        }
        String accessToken = tokenResponse.accessToken;
        fetchUserInfo(accessToken, authException, true);
    }

    /**
     * Rejects a missing access token or any pending exception before any network work. The
     * endpoint comes from the configuration when one is set there, otherwise from the discovery
     * document. The request runs on the executor, and the callback is invoked from that thread.
     */
    private void fetchUserInfo(String accessToken, @Nullable AuthorizationException authException, Boolean loginAfterRefreshToken) {
        if (accessToken == null || authException != null) {
            Log.e(TAG, "Token refresh failed when fetching user info");
            mUserInfoJson.set(null);
            isFetching = false;
            mFetchUserInfoCallback.onError(null, authException);
            return;
        }

        final AuthorizationServiceDiscovery discovery = mAuthStateManager.getCurrent().getAuthorizationServiceConfiguration().discoveryDoc;

        final URL userInfoEndpoint;
        try {
            userInfoEndpoint = mAuthConfiguration.getUserInfoEndpointUri() != null ? new URL(mAuthConfiguration.
                            getUserInfoEndpointUri().toString()) :
                    new URL(discovery.getUserinfoEndpoint().toString());
        } catch (MalformedURLException urlEx) {
            Log.e(TAG, "Failed to construct user info endpoint URL", urlEx);
            mUserInfoJson.set(null);
            isFetching = false;
            mFetchUserInfoCallback.onError(null, null);
            return;
        }

        // A failed read or parse leaves mUserInfoJson holding whatever it held before. A 401
        // trace: getInputStream throws IOException, which is caught and logged, then
        // getResponseCode still reads 401 from the same connection and the retry branch below
        // runs.
        mExecutor.submit(() -> {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) userInfoEndpoint.openConnection();
                conn.setRequestProperty("Authorization", "Bearer " + accessToken);
                // Redirects are not followed, so a 3xx status ends in the generic onError branch.
                conn.setInstanceFollowRedirects(false);
                String response;
                try (BufferedSource source = Okio.buffer(Okio.source(conn.getInputStream()))) {
                    response = source.readString(Charset.forName("UTF-8"));
                }
                mUserInfoJson.set(new JSONObject(response));
            } catch (IOException ioEx) {
                Log.e(TAG, "Network error when querying userinfo endpoint", ioEx);
            } catch (JSONException jsonEx) {
                Log.e(TAG, "Failed to parse userinfo response");
            }

            // Stays -1 when no connection was opened or its status could not be read, which also
            // leads to onError.
            int httpResponseCode = -1;
            try {
                if(conn != null)
                    httpResponseCode = conn.getResponseCode();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (conn != null)
                    conn.disconnect();
            }

            // Guarantees decodeJSON gets at least "{}" when neither this call nor an earlier one
            // stored any JSON.
            if(mUserInfoJson.get() == null)
                mUserInfoJson.set(new JSONObject());

            final LoginAPIResponse accountData = LoginAPIResponse.decodeJSON(mUserInfoJson.get().toString());
            accountData.setStatus(httpResponseCode);

            // Cleared before the callbacks run, so a callback may start a new fetch at once; the
            // 401 retry below depends on this, since the guard in requestFetchUserInfo would
            // otherwise return immediately.
            isFetching = false;

            // Only a 200 response renews the freshness timestamp used by the one-hour cache rule.
            if (httpResponseCode == 200) {
                userInfoFetchedTimeMillis = System.currentTimeMillis();
                mFetchUserInfoCallback.onComplete(accountData, loginAfterRefreshToken);
            }
            else if(httpResponseCode == 401){
                // retryCount belongs to the current chain of attempts. Starting from 0: 401 leads
                // to a retry with 1, then 2, then 3, and the fourth 401 calls onError, so at most
                // four userinfo requests are sent.
                if (retryCount >= 3) {
                    mFetchUserInfoCallback.onError(accountData, null);
                }
                else {
                    // Marks the token as expired one millisecond ago so the retry takes the
                    // refresh path; syncToken leaves this date alone because the access token
                    // string itself is unchanged.
                    mOidcToken.setExpiredDate(new Date(System.currentTimeMillis() - 1));
                    requestFetchUserInfo(mFetchUserInfoCallback, retryCount + 1);
                }
            }else {
                mFetchUserInfoCallback.onError(accountData, null);
            }
        });
    }

    /**
     * The callback is kept in a field and is called from onPostExecute once the handshake
     * finishes.
     */
    public void requestAuth(AuthCallback authCallback) {
        mAuthCallback = authCallback;
        startAuth();
    }

    /**
     * Both inputs from initializeAppAuth are required; if either is missing, onError is called
     * synchronously and no request is sent.
     */
    private void startAuth() {
        if (auth_result == null) {
            Log.e(TAG, "auth_result is NULL.");
            mAuthCallback.onError();
            return;
        }
        if (app_meta == null) {
            Log.e(TAG, "app_meta is NULL.");
            mAuthCallback.onError();
            return;
        }

        new AsyncTask<Void, Void, Boolean>() {
            // Holds the token from Auth1 and later the one from Auth2; onPostExecute passes this
            // value to the callback.
            private String auth_token = null;

            @Override protected Boolean doInBackground(Void... params) {
                AtomicBoolean stopFlag = new AtomicBoolean(false);
                HTTPClient client = new HTTPClient(10000, 10, "AuthWorker", stopFlag);
                String url = null;
                // keyoffset and keylength start at -1; state 0 is Auth1, state 1 is the
                // server-requested wait, and state 2 ends the inner loop.
                int state, keyoffset = -1, keylength = -1, retry = 0;
                long auth_delay = 0;

                // Auth2が401/403のときはAuth1からやり直す
                while (true) {
                    // Reset on every outer pass, so an Auth2 401 or 403 starts again from Auth1.
                    state = 0;
                    while (state < 2) {
                        switch (state) {
                            // There is no break after this case sets state to 1, so execution
                            // falls through into the wait of case 1 within the same pass.
                            case 0:
                                Log.d(TAG, "SessionState.Auth1");
                                // Name and value pairs in alternating positions; the client's
                                // extra headers are set only around this request and cleared right
                                // after.
                                client.extra_header = new String[]{
                                        "X-Solvolor-App", app_meta.getAppID(),
                                        "X-Solvolor-App-Version", app_meta.getAppVersion(),
                                        "X-Solvolor-User", auth_result.getInstallID(),
                                        "X-Solvolor-Device", app_meta.getDeviceName(),
                                };

                                client.allow_error = true;
                                byte[] dmy = client.getHTTP(app_meta.getURL(SolvolorMeta.URL_AUTH1));
                                client.extra_header = null;
                                client.allow_error = false;

                                int rc = client.rcode;
                                // 4xx codes count as an auth error, and any other code from 100 up
                                // that is not 200 as a response error; a code below 100 passes
                                // both checks and is left to the null-body check.
                                if (rc >= 400 && rc < 500) {
                                    Log.e(TAG, "Auth1AuthError");
                                    return false;
                                }
                                if (rc >= 100 && rc != 200) {
                                    Log.e(TAG, "Auth1ResponseError");
                                    return false;
                                }
                                if (dmy == null) {
                                    Log.e(TAG, "Auth1NetworkError");
                                    return false;
                                }
                                // Missing or non-numeric headers become 0; auth_token falls back
                                // to its current value, which is null on the first pass and after
                                // a 401 or 403, so a missing token header fails the check below. A
                                // key length of 0 also fails it.
                                auth_delay = getHeaderInt(client, "x-solvolor-authwait", 0);
                                keylength = getHeaderInt(client, "x-solvolor-keylength", 0);
                                keyoffset = getHeaderInt(client, "x-solvolor-keyoffset", 0);
                                auth_token = getHeaderString(client, "x-solvolor-authtoken", auth_token);

                                if (auth_token == null || auth_token.length() == 0 ||
                                        keylength == 0) {
                                    Log.e(TAG, "Auth1DataError");
                                    return false;
                                }
                                // Turns a wait in seconds into an absolute deadline with one extra
                                // second; a header value of 5 at time T yields a deadline of T +
                                // 6000 ms.
                                if (auth_delay > 0)
                                    auth_delay = System.currentTimeMillis() + 1000 + auth_delay
                                            * 1000; // 1sec additional

                                state = 1;
                            case 1:
                                // Waits on lockObject until the deadline; a wakeup or an interrupt
                                // ends the wait early and the code moves straight on to Auth2.
                                if (auth_delay > 0) {
                                    long delta = auth_delay - System.currentTimeMillis();
                                    if (delta > 0) {
                                        try {
                                            synchronized (lockObject) {
                                                lockObject.wait(delta);
                                            }
                                        }
                                        catch (InterruptedException ex) {
                                        }
                                    }
                                }
                                state = 2;
                                break;
                        }
                    }
                    Log.d(TAG, "SessionState.Auth2");
                    // Sends the same identifying headers as Auth1 plus the token from Auth1, and
                    // adds a bearer Authorization header only when the AuthState currently holds
                    // an access token.
                    List<String> headers = new ArrayList<>();
                    Collections.addAll(headers,
                            "X-Solvolor-App", app_meta.getAppID(),
                            "X-Solvolor-App-Version", app_meta.getAppVersion(),
                            "X-Solvolor-User", auth_result.getInstallID(),
                            "X-Solvolor-Device", app_meta.getDeviceName(),
                            "X-Solvolor-AuthToken", auth_token);

                    if(mAuthStateManager.getCurrent().getAccessToken() != null) {
                        headers.add("Authorization");
                        headers.add("Bearer " + mAuthStateManager.getCurrent().getAccessToken());
                    }
                    // After a passing Auth1 the length is nonzero and a missing offset reads as 0,
                    // so this part is skipped only when the server sent a negative offset or
                    // length.
                    if (keyoffset >= 0 && keylength > 0) {
                        // A null partial key aborts the whole handshake; otherwise it is sent
                        // Base64-encoded.
                        byte[] partialKey = app_meta.getAPIPartialKey(keyoffset, keylength);
                        if (partialKey == null) {
                            Log.e(TAG, "KeyError");
                            return false;
                        }
                        headers.add("X-Solvolor-PartialKey");
                        headers.add(RkBase64.encodeBytes(partialKey));
                    }
                    // Header pairs supplied by auth_result are appended after the built-in ones.
                    ArrayList<String> extra_headers = auth_result.getAppHeader();
                    if (extra_headers != null)
                        headers.addAll(extra_headers);
                    url = app_meta.getURL(SolvolorMeta.URL_AUTH2);

                    client.extra_header = headers.toArray(new String[headers.size()]);
                    client.allow_error = true;

                    byte[] data = client.getHTTP(url);

                    client.extra_header = null;
                    client.allow_error = false;
                    Log.d(TAG, "auth2 rcode=" + client.rcode +
                            ",data=" + (data == null ? -1 : data.length) + "bytes");
                    // 401/403 waits 2 s and loops back to Auth1, at most 3 times (4 Auth2
                    // requests), then gives up. Every other failure below also waits 2 s, then
                    // gives up.
                    if (client.rcode == 401 || client.rcode == 403) {
                        Log.e(TAG, "SessionState.Auth2AuthError");
                        // Clearing the token means the next Auth1 pass must deliver a new one or
                        // the handshake fails.
                        auth_token = null;
                        try {
                            synchronized (lockObject) {
                                lockObject.wait(2000);  // 2 sec delay for retry
                            }
                        } catch (InterruptedException ex) {
                        }
                        if (++retry > 3)
                            return false;
                    } else if (client.rcode >= 100 && client.rcode != 200) {
                        Log.e(TAG, "SessionState.Auth2ResponseError");
                        auth_token = null;
                        try {
                            synchronized (lockObject) {
                                lockObject.wait(2000);
                            }
                        } catch (InterruptedException ex) {
                        }
                        return false;
                    } else if (data == null) {
                        Log.e(TAG, "SessionState.Auth2NetworkError");
                        try {
                            synchronized (lockObject) {
                                lockObject.wait(2000);
                            }
                        } catch (InterruptedException ex) {
                        }
                        return false;
                    } else {
                        // The Auth2 header replaces the token when present; otherwise the Auth1
                        // token is kept, and it is stored with the current time before reporting
                        // success.
                        auth_token = getHeaderString(client, "x-solvolor-authtoken", auth_token);
                        if (auth_token == null)
                            Log.e(TAG, "AUTH2: auth_token set to null!!");

                        auth_result.setToken2(auth_token, System.currentTimeMillis());
                        return true;
                    }
                }
            }

            // Runs on the main thread; success passes the final token, and failure gives no
            // reason.
            @Override protected void onPostExecute(Boolean isSuccessed) {
                if (isSuccessed) {
                    mAuthCallback.onComplete(auth_token);
                } else {
                    mAuthCallback.onError();
                }
            }
        }.execute();
    }

    /**
     * Returns the first value listed for the header name; a missing entry, an empty list or a null
     * first value all yield def, and a null value is also logged.
     */
    private String getHeaderString(HTTPClient client, String name, String def) {
        List<String> p = client.response_header.get(name);
        if (p != null && p.size() > 0) {
            String s = p.get(0);
            if (s != null)
                return s;
            else
                Log.e(TAG, "getHeaderString: null value detelcted! key=" + name);
        }
        return def;
    }

    /**
     * Parses base 10 through getHeaderString; "12" gives 12, while a missing header, "abc" or " 5"
     * all throw inside parseInt, which is caught, so def is returned.
     */
    private int getHeaderInt(HTTPClient client, String name, int def) {
        String s = getHeaderString(client, name, null);
        try {
            return Integer.parseInt(s, 10);
        }
        catch (Throwable t) {
        }
        return def;
    }

    /**
     * In the background the ID token is parsed and its key id looked up in the cached JWK set; on
     * a cache miss the set is downloaded from the discovery jwks_uri and cached whole. On the main
     * thread the algorithm and signature are checked, the claims are cached as user info, and the
     * result goes to finish when one is given, otherwise to mAuthorizationCallback.
     */
    public void verifyToken(String idToken, final VerifyTokenFinish finish) {
        new AsyncTask<Void, Void, JWK>() {

            JWSObject jws;
            @Override protected JWK doInBackground(Void... params) {
                JWK jwk = null;
                try {
                    jws = JWSObject.parse(idToken);

                    AuthorizationServiceConfiguration config = mAuthStateManager.getCurrent().getAuthorizationServiceConfiguration();
                    final AuthorizationServiceDiscovery discovery = config.discoveryDoc;
                    final JWKSet jwks = readJwks();
                    if (jwks != null) {
                        // The key is chosen by the kid in the token header, so a key rotation
                        // shows up as a cache miss here.
                        jwk = jwks.getKeyByKeyId(jws.getHeader().getKeyID());
                    }
                    if (jwks == null || jwk == null) {
                        Uri jwksUri = discovery.getJwksUri();
                        // The downloaded set replaces the cache even when it lacks the wanted key,
                        // and jwk then stays null.
                        JWKSet loadjwkSet = JWKSet.load(new URL(jwksUri.toString()));
                        if (loadjwkSet == null) {
                            Log.e(TAG, "load jwks error.");
                            return null;
                        }
                        jwk = loadjwkSet.getKeyByKeyId(jws.getHeader().getKeyID());
                        writeJwks(loadjwkSet);
                    }

                } catch (ParseException | IOException e) {
                    e.printStackTrace();
                }

                return jwk;
            }

            @Override
            protected void onPostExecute(JWK jwk) {
                if (jwk == null) {
                    if (finish != null) {
                        finish.onError();
                    } else {
                        mAuthorizationCallback.onError(null);
                    }
                    Log.e(TAG, "jwk is null.");
                    return;
                }

                // The key's own algorithm wins; a key without one falls back to the token header,
                // so a key with no alg and a header naming RS256 passes the check.
                Algorithm jwkAlgorithm = jwk.getAlgorithm() != null ? jwk.getAlgorithm() : jws.getHeader().getAlgorithm();
                if (!jwkAlgorithm.getName().equals("RS256")) {
                    if (finish != null) {
                        finish.onError();
                    } else {
                        mAuthorizationCallback.onError(null);
                    }
                    Log.e(TAG, "invalid algorithm.");
                    return;
                }

                // Only the public part of the RSA key is used for verification.
                RSAKey jwkPublicKey = jwk.toRSAKey().toPublicJWK();
                boolean isVerify = false;
                try {
                    JWSVerifier rsaSSAVerifier = new RSASSAVerifier(jwkPublicKey);
                    isVerify = jws.verify(rsaSSAVerifier);
                } catch (JOSEException e) {
                    e.printStackTrace();
                }
                if (isVerify) {
                    try {
                        // The verified claims become the cached user info; a payload that is not a
                        // JSON object is cached as an empty object, yet decodeJSON below still
                        // receives the raw payload text.
                        mUserInfoJson.set(new JSONObject(jws.getPayload().toString()));
                    } catch (JSONException e) {
                        mUserInfoJson.set(new JSONObject());
                        e.printStackTrace();
                    }

                    // 登録完了時のbranch用.
                    LoginAPIResponse accountData = LoginAPIResponse.decodeJSON(jws.getPayload().toString());
                    if (finish != null) {
                        finish.onFinish(accountData);
                    } else if ("register".equals(mEventType)) {
                        mAuthorizationCallback.onRegistrationComplete(accountData);
                    } else {
                        mAuthorizationCallback.onComplete(accountData);
                    }
                } else {
                    Log.e(TAG, "invalid IDToken.");
                    if (finish != null) {
                        finish.onError();
                    } else {
                        mAuthorizationCallback.onError(null);
                    }
                }
            }
        }.execute();
    }

    /**
     * Syncs first, so a newer token response in the AuthState takes effect before the token is
     * returned.
     */
    public String getAccessToken() {
        syncToken();
        return mOidcToken.getAccessToken();
    }

    /**
     * Returns the shared mutable instance itself, so changes made by the caller alter the
     * manager's own token state.
     */
    public OIDCToken getOidcToken() {
        syncToken();
        return mOidcToken;
    }
    /**
     * Copies only when the access token string differs, so edits to mOidcToken, such as the forced
     * expiry in fetchUserInfo, survive while the AuthState's token stays the same.
     */
    private void syncToken() {
        if (mAuthStateManager == null || mAuthStateManager.getCurrent() == null){
            return;
        }
        TokenResponse tokenResponse = mAuthStateManager.getCurrent().getLastTokenResponse();
        if (tokenResponse == null) {
            return;
        }
        if (!tokenResponse.accessToken.equals(mOidcToken.getAccessToken())) {
            syncOidcToken(tokenResponse);
        }
    }
    /**
     * expires_in is the remaining lifetime in whole seconds: an expiration time of now + 3,600,500
     * ms gives 3600, and an already expired token gives a negative value.
     */
    private void syncOidcToken(TokenResponse tokenResponse) {
        mOidcToken.setAccessToken(tokenResponse.accessToken);
        Long expiresIn = (tokenResponse.accessTokenExpirationTime - System.currentTimeMillis()) / 1000;
        mOidcToken.setExpires_in(expiresIn.intValue());
        mOidcToken.setIdToken(tokenResponse.idToken);
        mOidcToken.setRefreshToken(tokenResponse.refreshToken);
        mOidcToken.setScope(tokenResponse.scope);
        mOidcToken.setTokenType(tokenResponse.tokenType);
        mOidcToken.setExpiredDate(new Date(tokenResponse.accessTokenExpirationTime));
    }

    /**
     * Copies the values into the existing object instead of swapping references, so objects
     * already returned by getOidcToken see the new values; a later syncToken overwrites them when
     * the AuthState holds a different access token.
     */
    public void setOidcToken(OIDCToken oidcToken) {
        mOidcToken.setAccessToken(oidcToken.getAccessToken());
        mOidcToken.setRefreshToken(oidcToken.getRefreshToken());
        mOidcToken.setIdToken(oidcToken.getIdToken());
        mOidcToken.setExpires_in(oidcToken.getExpires_in());
        mOidcToken.setScope(oidcToken.getScope());
        mOidcToken.setTokenType(oidcToken.getTokenType());
        mOidcToken.setExpiredDate(oidcToken.getExpiredDate());
    }

    /**
     * Same copy as syncOidcToken but unconditional, so it also resets a forced expiry even when
     * the access token string is unchanged.
     */
    private void updateOIDCToken() {
        if (mAuthStateManager == null || mAuthStateManager.getCurrent() == null) {
            return;
        }
        TokenResponse tokenResponse = mAuthStateManager.getCurrent().getLastTokenResponse();
        if (tokenResponse == null) {
            return;
        }
        mOidcToken.setAccessToken(tokenResponse.accessToken);
        Long expiresIn = (tokenResponse.accessTokenExpirationTime - System.currentTimeMillis()) / 1000;
        mOidcToken.setExpires_in(expiresIn.intValue());
        mOidcToken.setIdToken(tokenResponse.idToken);
        mOidcToken.setRefreshToken(tokenResponse.refreshToken);
        mOidcToken.setScope(tokenResponse.scope);
        mOidcToken.setTokenType(tokenResponse.tokenType);
        mOidcToken.setExpiredDate(new Date(tokenResponse.accessTokenExpirationTime));
    }

    /**
     * Rebuilds the plain login and registration requests without a completion callback.
     */
    public void initializeAuthState() {
        initializeAuthState(null, null, false, null, null);
    }

    /**
     * The callback is fired by initializeAuthRequest only once requests are built, which needs a
     * browser matcher. The current AuthState is replaced by one keeping only its configuration,
     * dropping tokens and registration data held there, before initializeClient is queued on the
     * executor.
     */
    public void initializeAuthState(final String intentId, final String provider, final boolean isConvertingInterimMember, final String thisPageId, InitializeAuthStateCallBack initializeAppAuthCallBack) {
        this.initializeAppAuthCallBack = initializeAppAuthCallBack;

        mAuthStateManager.replace(new AuthState(mAuthStateManager.getCurrent().getAuthorizationServiceConfiguration()));
        mExecutor.submit(()-> {
            initializeClient(intentId, provider, isConvertingInterimMember, thisPageId);
        });
    }

    public String getLogoutEndpoint() {
        String endpoint;
        try {
            // Reads revocation_endpoint from the raw discovery JSON; when that key is absent the
            // JSONException is caught and an empty string is returned.
            AuthorizationServiceConfiguration config = mAuthStateManager.getCurrent().getAuthorizationServiceConfiguration();
            final AuthorizationServiceDiscovery discovery = config.discoveryDoc;
            endpoint = discovery.docJson.getString("revocation_endpoint");
        } catch (JSONException e) {
            e.printStackTrace();
            endpoint = "";
        }
        return endpoint;
    }

    /**
     * Returns null both when nothing is stored and when the stored text does not parse, and both
     * cases make verifyToken download the set again.
     */
    @Nullable private JWKSet readJwks() {
        mPrefsLock.lock();
        try {
            String data = mPrefs.getString(KEY_JWKS, null);
            if (data == null) {
                return null;
            }
            try {
                return JWKSet.parse(data);
            } catch (ParseException ex) {
                Log.e(TAG, "readJwks exception:" + ex.toString());
                return null;
            }
        } finally {
            mPrefsLock.unlock();
        }
    }

    /**
     * Null removes the stored set; commit writes synchronously and a failed commit throws
     * IllegalStateException, with the lock released in either case.
     */
    private void writeJwks(JWKSet jwks) {
        mPrefsLock.lock();
        try {
            SharedPreferences.Editor editor = mPrefs.edit();
            if (jwks == null) {
                editor.remove(KEY_JWKS);
            } else {
                editor.putString(KEY_JWKS, jwks.toString(false));
            }

            if (!editor.commit()) {
                throw new IllegalStateException("Failed to write jwks to shared prefs");
            }
        } finally {
            mPrefsLock.unlock();
        }
    }

    /**
     * Called at most once per initializeAuthState, after the login and registration requests have
     * been built.
     */
    public interface InitializeAuthStateCallBack {
        public void onComplete();
    }

    /**
     * Called only after a discovery document loaded; a failed load never reaches it.
     */
    public interface LoadConfigCallback {
        public void onCompleteLoadConfig();
    }

    /**
     * onComplete's flag is true when the data follows a token refresh; onError gets null account
     * data when no HTTP response was read.
     */
    public interface FetchUserInfoCallback {
        public void onComplete(final LoginAPIResponse accountData, Boolean loginAfterRefreshToken);
        public void onError(LoginAPIResponse accountData, AuthorizationException ex);
    }
    /**
     * Supplying this to verifyToken takes the result away from mAuthorizationCallback.
     */
    public interface VerifyTokenFinish {
        public void onFinish(LoginAPIResponse accountData);
        public void onError();
    }

    /**
     * Receives results of exchangeAuthCode and, when no finish object is given, of verifyToken;
     * onError may receive null.
     */
    public interface AuthorizationCallback {
        public void onCancel();
        public void onComplete(final LoginAPIResponse accountData);
        public void onRegistrationComplete(final LoginAPIResponse accountData);
        public void onError(AuthorizationException ex);
    }

    /**
     * True once initializeAppAuth found at least one browser; stays false before that call.
     */
    public boolean isAvailableBrowser() {
        return isAvailableBrowser;
    }

    /**
     * onComplete receives the token from the Auth1 and Auth2 handshake; onError carries no reason.
     */
    public interface AuthCallback {
        public void onComplete(String token);
        public void onError();
    }

    /**
     * Must be called before the authorization requests are built, because the create methods read
     * mClientId at build time.
     */
    public void setClientId(boolean isTyouyaku) {
        if (isTyouyaku) {
            mClientId = "YOUR_CLIENT_ID";
        } else {
            mClientId = "YOUR_CLIENT_ID";
        }
    }
    public String getClientID() {
        return mClientId;
    }

    private LoginAPIResponse mAccountData;
    /**
     * Being non-null makes initializeClient use this id and skip dynamic registration.
     */
    private String mClientId = "YOUR_CLIENT_ID";
    /**
     * Request and intent pairs are written on the executor thread and read from callers, hence the
     * atomic references.
     */
    private final AtomicReference<AuthorizationRequest> mLoginAuthRequest = new AtomicReference<>();
    private final AtomicReference<CustomTabsIntent> mLoginAuthIntent = new AtomicReference<>();
    private final AtomicReference<AuthorizationRequest> mRegistrationAuthRequest = new AtomicReference<>();
    private final AtomicReference<CustomTabsIntent> mRegistrationAuthIntent = new AtomicReference<>();
    private final AtomicReference<AuthorizationRequest> mSNSLinkAuthRequest = new AtomicReference<>();
    private final AtomicReference<CustomTabsIntent> mSNSLinkAuthIntent = new AtomicReference<>();
    /**
     * Preference file name and key under which the JWK set is cached.
     */
    private static final String STORE_NAME = "AuthManager";
    private static final String KEY_JWKS = "JWKS";

    private AuthorizationService mAuthService;
    private AuthStateManager mAuthStateManager;
    private AuthConfiguration mAuthConfiguration;
    /**
     * Stays null when no browser is installed, which disables building login and registration
     * requests.
     */
    private BrowserMatcher mBrowserMatcher = null;
    private ExecutorService mExecutor;
    private boolean isAvailableBrowser = false;
    private SolvolorMeta app_meta = null;
    private AreaAuthResult auth_result = null;
    private AuthCallback mAuthCallback;
    /**
     * Holds the last userinfo response or the verified ID-token claims; its age is tracked by
     * userInfoFetchedTimeMillis, which only a 200 userinfo response updates.
     */
    private final AtomicReference<JSONObject> mUserInfoJson = new AtomicReference<>();
    private String mEventType;
    private String mPreviousAccessToken = null;
    private FetchUserInfoCallback mFetchUserInfoCallback;
    private AuthorizationCallback mAuthorizationCallback;
    private OIDCToken mOidcToken = new OIDCToken();
    /**
     * Volatile because it is set by callers and cleared on the executor and on AppAuth callback
     * threads.
     */
    private volatile boolean isFetching = false;
    private long userInfoFetchedTimeMillis = 0;
    /**
     * Retry count of the current userinfo attempt chain, read by the 401 handling in
     * fetchUserInfo.
     */
    private int retryCount = 0;
    private InitializeAuthStateCallBack initializeAppAuthCallBack;
    private SharedPreferences mPrefs;
    private ReentrantLock mPrefsLock;
    /**
     * Used only as the monitor for the timed waits in the Auth1 and Auth2 handshake.
     */
    private Object lockObject = new Object();
}
