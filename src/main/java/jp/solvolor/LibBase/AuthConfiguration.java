/*
 * Loads the app's authorization settings from a raw JSON resource, checks them, and exposes the
 * resulting client id, scope and endpoint URIs for building authorization requests. The
 * constructor calls readConfiguration, which reads and parses the resource, hashes its raw bytes,
 * and fills the fields through the getConfig helpers. Any InvalidConfigurationException is kept as
 * a message instead of being thrown, so callers check isValid and getConfigurationError before
 * using the getters. The redirect and discovery URIs come from the SolvolorMeta passed in, not
 * from the JSON. The hash is compared with one kept in private shared preferences to tell whether
 * the resource changed since acceptConfiguration was last called.
 */
package jp.solvolor.LibBase;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;

import net.openid.appauth.connectivity.ConnectionBuilder;
import net.openid.appauth.connectivity.DefaultConnectionBuilder;

import okio.Buffer;
import okio.BufferedSource;
import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton class that provides configuration data that is useful for building Authorization Requests.
 */
@SuppressWarnings("SameParameterValue")
public class AuthConfiguration {
    private static final String TAG = "Configuration";

    private static final String KEY_LAST_HASH = "lastHash";

    private static final String PREFS_NAME = "config";

    private JSONObject mConfigJson;
    private final Context mContext;
    private final Resources mResources;
    private final SharedPreferences mPrefs;
    /**
     * Base64 of the SHA-256 of the resource's raw bytes. It is set only after the resource was
     * read and parsed as JSON, so it stays null when that failed.
     */
    private String mConfigHash;
    /**
     * Null while the configuration is valid. Otherwise it holds the message of the first
     * InvalidConfigurationException that readConfiguration threw, and fields after the failing
     * step keep their defaults.
     */
    private String mConfigError;

    // auth config
    private String mClientId;
    private String mScope;
    private Uri mRedirectUri;
    private Uri mDiscoveryUri;
    private Uri mAuthEndpointUri;
    private Uri mTokenEndpointUri;
    private Uri mEndSessionEndpoint;
    private Uri mEndSessionUri;
    private Uri mRegistrationEndpointUri;
    private Uri mUserInfoEndpointUri;
    private boolean mHttpsRequired;
    private SolvolorMeta mAppMeta;

    /**
     * Held weakly, so the cached instance can be collected once no caller keeps it; getInstance
     * then builds a fresh one and rereads the resource.
     */
    private static WeakReference<AuthConfiguration> sInstance = new WeakReference<>(null);

    @SuppressWarnings("WeakerAccess")
    public static AuthConfiguration getInstance(Context context, SolvolorMeta appMeta) {
        // An instance that is still reachable is returned as is, and the context and appMeta given
        // to this call are then not used.
        AuthConfiguration config = sInstance.get();
        if (config == null) {
            config = new AuthConfiguration(context, appMeta);
            sInstance = new WeakReference<>(config);
        }
        return config;
    }

    public static final class InvalidConfigurationException extends Exception {
        InvalidConfigurationException(String reason) {
            super(reason);
        }

        InvalidConfigurationException(String reason, Throwable cause) {
            super(reason, cause);
        }
    }

    public AuthConfiguration(Context context, SolvolorMeta appMeta) {
        mContext = context;
        mAppMeta = appMeta;
        mPrefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mResources = mContext.getResources();
        // Errors are recorded rather than thrown, so construction itself does not fail on bad
        // configuration; isValid reports the outcome.
        try {
            readConfiguration();
        } catch (InvalidConfigurationException ex) {
            mConfigError = ex.getMessage();
        }
    }

    /**
     * Indicates whether the configuration has changed since the last time it was accepted.
     */
    public boolean hasConfigurationChanged() {
        // When nothing has been accepted yet, the stored value is null, which never equals the
        // hash, so the method returns true.
        String lastHash = getLastKnownConfigHash();
        return !mConfigHash.equals(lastHash);
    }

    /**
     * Indicates whether the configuration is valid.
     */
    public boolean isValid() {
        return mConfigError == null;
    }

    /**
     * Returns a description of the configuration error, if the configuration is invalid.
     */
    public String getConfigurationError() {
        return mConfigError;
    }

    /**
     * Records that the current configuration has been accepted.
     */
    public void acceptConfiguration() {
        // apply() writes to disk asynchronously but updates the preferences object at once, so a
        // following hasConfigurationChanged returns false.
        mPrefs.edit().putString(KEY_LAST_HASH, mConfigHash).apply();
    }

    public String getClientId() {
        return mClientId;
    }

    public String getScope() {
        return mScope;
    }

    public Uri getRedirectUri() {
        return mRedirectUri;
    }

    public Uri getDiscoveryUri() {
        return mDiscoveryUri;
    }

    public Uri getEndSessionUri() {
        return mEndSessionUri;
    }

    public Uri getAuthEndpointUri() {
        return mAuthEndpointUri;
    }

    public Uri getTokenEndpointUri() {
        return mTokenEndpointUri;
    }

    public Uri getEndSessionEndpoint() {
        return mEndSessionEndpoint;
    }

    public Uri getRegistrationEndpointUri() {
        return mRegistrationEndpointUri;
    }

    public Uri getUserInfoEndpointUri() {
        return mUserInfoEndpointUri;
    }

    public boolean isHttpsRequired() {
        return mHttpsRequired;
    }

    public ConnectionBuilder getConnectionBuilder() {
        return DefaultConnectionBuilder.INSTANCE;
    }

    private String getLastKnownConfigHash() {
        return mPrefs.getString(KEY_LAST_HASH, null);
    }

    private void readConfiguration() throws InvalidConfigurationException {
        BufferedSource configSource = Okio.buffer(Okio.source(
                mResources.openRawResource(R.raw.auth_config)));

        Buffer configData = new Buffer();
        try {
            configSource.readAll(configData);
            // Reading from a clone leaves configData's bytes in place for the hash computed below.
            // Reading configData directly would consume it and hash an empty buffer.
            mConfigJson = new JSONObject(configData.clone().readString(Charset.forName("UTF-8")));
        } catch (IOException ex) {
            throw new InvalidConfigurationException("Failed to read configuration: " + ex.getMessage());
        } catch (JSONException ex) {
            throw new InvalidConfigurationException(
                    "Unable to parse configuration: " + ex.getMessage());
        } finally {
            // The source is closed whether reading succeeded or not. A failure while closing is
            // ignored so it cannot replace the exception already being thrown.
            try {
                configSource.close();
            } catch (IOException ignored) {
            }
        }

        // Because the raw bytes are hashed, any change, even in whitespace or key order, counts as
        // a changed configuration.
        mConfigHash = configData.sha256().base64();

        // Auth Config
        mClientId = getConfigString("client_id");
        mScope = getRequiredConfigString("authorization_scope");
        // The redirect URI comes from the app metadata, not the JSON, and is not validated like
        // the configured URIs.
        mRedirectUri = Uri.parse(mAppMeta.getURL(SolvolorMeta.URL_OIDC_REDIRECT));
        mEndSessionUri = getRequiredConfigUri("end_session_uri");

        // if discoveryUri is null, then manual endpoint uris should be set
        if (getConfigString("discovery_uri") == null) {
            // Without discovery, the three endpoint URIs must be absolute http or https URIs, and
            // the first missing or malformed one aborts the read.
            mAuthEndpointUri = getRequiredConfigWebUri("authorization_endpoint_uri");
            mTokenEndpointUri = getRequiredConfigWebUri("token_endpoint_uri");
            mUserInfoEndpointUri = getRequiredConfigWebUri("user_info_endpoint_uri");
            // This reuses end_session_uri, which was already required above, so in this branch it
            // equals mEndSessionUri.
            mEndSessionEndpoint = getRequiredConfigUri("end_session_uri");
            if (mClientId == null) {
                mRegistrationEndpointUri = getRequiredConfigWebUri("registration_endpoint_uri");
            }
        } else {
            // Only the presence of discovery_uri is tested. Its JSON value is not used, and the
            // discovery URI is taken from the app metadata instead.
            mDiscoveryUri = Uri.parse(mAppMeta.getURL(SolvolorMeta.URL_OIDC_DISCOVERY));
        }

        // Defaults to true when the key is missing.
        mHttpsRequired = mConfigJson.optBoolean("https_required", true);
    }

    /**
     * Returns the trimmed value, or null when the key is missing or the value is empty or only
     * whitespace. For example, "  openid " gives "openid" and "   " gives null. optString yields
     * an empty string for a missing key, and that is how absence reaches the null result.
     */
    String getConfigString(String propName) {
        String value = mConfigJson.optString(propName);
        if (null == value) {
            return null;
        }
        value = value.trim();
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return value;
    }

    private String getRequiredConfigString(String propName) throws InvalidConfigurationException {
        String value = getConfigString(propName);
        if (null == value) {
            throw new InvalidConfigurationException(
                    propName + " is required but not specified in the configuration");
        }
        return value;
    }

    /**
     * Accepts only an absolute hierarchical URI with no user info, query or fragment. An opaque
     * value such as mailto:x, a relative path, or a value ending in ?a=1 or #top is rejected with
     * a message naming the property.
     */
    Uri getRequiredConfigUri(String propName) throws InvalidConfigurationException {
        String uriStr = getRequiredConfigString(propName);
        Uri uri;
        try {
            uri = Uri.parse(uriStr);
        } catch (Throwable thrown) {
            throw new InvalidConfigurationException(propName + " could not be parsed", thrown);
        }

        if (!uri.isHierarchical() || !uri.isAbsolute()) {
            throw new InvalidConfigurationException(propName + " must be hierarchical and absolute");
        }

        if (!TextUtils.isEmpty(uri.getEncodedUserInfo())) {
            throw new InvalidConfigurationException(propName + " must not have user info");
        }

        if (!TextUtils.isEmpty(uri.getEncodedQuery())) {
            throw new InvalidConfigurationException(propName + " must not have query parameters");
        }

        if (!TextUtils.isEmpty(uri.getEncodedFragment())) {
            throw new InvalidConfigurationException(propName + " must not have a fragment");
        }

        return uri;
    }

    /**
     * Adds a scheme check to getRequiredConfigUri. The comparison is exact, so http and https pass
     * but HTTPS or ftp are rejected.
     */
    Uri getRequiredConfigWebUri(String propName) throws InvalidConfigurationException {
        Uri uri = getRequiredConfigUri(propName);
        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme) || (!"http".equals(scheme) && (!"https".equals(scheme)))) {
            throw new InvalidConfigurationException(
                    propName + " must have an http or https scheme");
        }

        return uri;
    }

    @SuppressWarnings("unused")
    private boolean isRedirectUriRegistered() {
        // ensure that the redirect URI declared in the configuration is handled by some activity
        // in the app, by querying the package manager speculatively
        Intent redirectIntent = new Intent();
        redirectIntent.setPackage(mContext.getPackageName());
        redirectIntent.setAction(Intent.ACTION_VIEW);
        redirectIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        redirectIntent.setData(mRedirectUri);
        return !mContext.getPackageManager()
                .queryIntentActivities(redirectIntent, 0)
                .isEmpty();
    }
}
