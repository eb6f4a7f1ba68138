/*
 * Shows the terms page in a WebView and records the user's consent. onCreateView starts with the
 * acceptance button disabled and grey. onViewCreated either loads the URL supplied by the hosting
 * InitTermActivity or, when the fragment argument is null, shows the error panel at once. The
 * WebViewClient counts main-frame load errors in countLoadUrl, reloading on each of the first
 * three and showing the error panel on the next. It enables the button only after a page finishes
 * without error. Tapping the button saves the terms value, enables analytics, sends consent and
 * view events, and hands control back to the activity through showActCustomSchema.
 */
package jp.solvolor.player;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import jp.solvolor.LibBase.LoginAPIResponse;
import jp.solvolor.LibClient.DataUtil;
import jp.solvolor.LibClient.FirebaseEventManager;
import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibClient.SolvolorPref;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.LibUtil.ConfigurationFileSP;
import jp.solvolor.LibUtil.HelperEnv;
import jp.solvolor.player.common.SolvolorMeta1;
import jp.solvolor.player.databinding.FragmentInitTermBinding;
import jp.solvolor.player.databinding.FragmentInitTermBindingImpl;

public class InitTermFragment extends Fragment {
    /**
     * Argument key for the terms value passed to newInstance; the same string is read back in
     * onViewCreated and in the click handler.
     */
    private static final String KEY_BUNDLE_NEW_TERMS_UPDATE_DAYS = "KEY_BUNDLE_NEW_TERMS_UPDATE_DAYS";
    private FragmentInitTermBinding binding;
    /**
     * Number of error reloads issued so far; it climbs from 0 to 3 and then stays at 3, because
     * errorHandling returns before incrementing once it reaches 3.
     */
    private int countLoadUrl = 0;
    /**
     * Set by errorHandling and cleared in onPageStarted, so it reflects only the page currently
     * loading.
     */
    private boolean pageLoadFailed = false;

    /**
     * The id becomes the terms value that is saved on acceptance and sent in the consent event; a
     * null id makes onViewCreated show the error panel instead of loading the page.
     */
    public static InitTermFragment newInstance(String id) {
        InitTermFragment fragment = new InitTermFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_BUNDLE_NEW_TERMS_UPDATE_DAYS, id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentInitTermBindingImpl.inflate(inflater, container, false);
        // Stays disabled until onPageFinished sees a load with no error, so the user cannot accept
        // terms that were never displayed.
        binding.acceptanceButton.setEnabled(false);
        binding.acceptanceButton.setTextColor(0xffD2D2D2);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.webview.getSettings().setJavaScriptEnabled(true);
        binding.webview.setWebViewClient(createWebViewClient());
        binding.webview.getSettings().setFixedFontFamily(DataUtil.font_taisaku("", true));
        // Without a terms value there is nothing to record, so the page is not loaded and only the
        // error panel is shown.
        if (getArguments().getString(KEY_BUNDLE_NEW_TERMS_UPDATE_DAYS) == null) {
            showTermError();
        } else {
            final FragmentActivity activity = getActivity();
            // The URL comes from the host activity; under any other host nothing is loaded and the
            // button stays disabled.
            if (activity instanceof InitTermActivity) {
                String url = ((InitTermActivity) activity).getHtmlUrl();
                binding.webview.loadUrl(url);
            }
        }

        binding.acceptanceButton.setOnClickListener(v -> {
            final Context context = getContext();
            if (context == null) {
                return;
            }
            // Both values default to empty, so the consent event is still sent when the config
            // cannot be read or no user hash is found.
            String userHash = "";
            String termsVersion = "";
            try {
                final ConfigurationFileSP config = SolvolorPref.getConfig(context);
                termsVersion = getArguments().getString(KEY_BUNDLE_NEW_TERMS_UPDATE_DAYS);
                // An empty value is not written, which leaves any previously stored date in place;
                // a non-empty one goes to two stores, the app config and a separate private
                // preferences file.
                if (!termsVersion.equals("")) {
                    config.edit().putString("KEY_TERM_UPDATE_DATE", termsVersion).commit();
                    context.getSharedPreferences("KEY_PREFS_TERMS_UPDATE_DAYS", Context.MODE_PRIVATE).edit()
                            .putString("KEY_TERMS_UPDATE_DAYS", termsVersion).apply();
                }
                // The hashed member key comes from the stored login response; if decoding yields
                // null, userHash stays empty.
                String accountData = config.getString("login_account_data", "");
                LoginAPIResponse loginResponse = LoginAPIResponse.decodeJSON(accountData);
                if (loginResponse != null) {
                    userHash = loginResponse.getSubHash();
                }
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }

            // The analytics SDKs are started here, after consent; the Firebase instance is also
            // handed to FirebaseEventManager so later events go through it.
            TreasureDataManager.getInstance().initializeSDK(context);
            final FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
            FirebaseEventManager.getInstance().setFirebaseAnalytics(mFirebaseAnalytics);

            final HelperEnv env = new HelperEnv(context.getApplicationContext());
            final SolvolorMeta1 meta = new SolvolorMeta1(env);

            // The consent event payload holds the page id, an empty destination, the timestamp,
            // the user hash, the install id and the accepted terms value.
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("this_page_id", "Z-0-0");
            hashMap.put("to_page_id", "");
            hashMap.put("timestamp", TreasureDataManager.convertTimeToString2(new Date()));
            hashMap.put("member_ukey_hash", userHash);

            hashMap.put("solvolor_id", meta.getInstallID());
            hashMap.put("concent_for_use_updata_date", termsVersion);
            TreasureDataManager.getInstance().sendEvent("concent_for_use", hashMap);

            KarteManager.getInstance().sendViewEvent("tutorial_terms_of_service", "規約承諾");
            KarteManager.getInstance().sendViewEvent("launch", "起動画面");

            if (getActivity() != null && getActivity() instanceof InitTermActivity) {
                ((InitTermActivity) getActivity()).showActCustomSchema();
            }
        });
    }

    /**
     * Only steps back through the WebView history; when there is none it does nothing, so the
     * caller must handle leaving the screen.
     */
    public void onBackPressed() {
        if (binding.webview.canGoBack()) {
            binding.webview.goBack();
        }
    }

    /**
     * Swaps the terms container for the error container; the WebView, the counter and the button
     * are left as they are.
     */
    private void showTermError() {
        binding.termContainer.setVisibility(View.GONE);
        binding.termErrorContainer.setVisibility(View.VISIBLE);
    }

    private WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures count; errors for images, scripts or other subresources
                // are ignored so they do not trigger reloads.
                if (request.isForMainFrame()) {
                    errorHandling();
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // HTTP error statuses on the main document are treated the same as network errors.
                if (request.isForMainFrame()) {
                    errorHandling();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Cleared at each load start so a successful reload can enable the button after an
                // earlier failure.
                pageLoadFailed = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The button is enabled only when the page loaded without error and at most two
                // error reloads have been counted.
                if (countLoadUrl <= 2 && !pageLoadFailed) {
                    binding.acceptanceButton.setEnabled(true);
                    binding.acceptanceButton.setTextColor(0xffffffff);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String handledUrl = request.getUrl().toString();
                return openUrlHandling(handledUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return openUrlHandling(url);
            }

            // Trace: main-frame errors at countLoadUrl 0, 1 and 2 each reload the page and raise
            // the count to 1, 2 and 3. The next error, at 3, shows the error panel and returns
            // without incrementing, so every later error shows the panel again. Under a host other
            // than InitTermActivity no reload happens, but the count still rises.
            private void errorHandling() {
                pageLoadFailed = true;
                if (countLoadUrl <= 2) {
                    final FragmentActivity activity = getActivity();
                    if (activity instanceof InitTermActivity) {
                        String url = ((InitTermActivity) activity).getHtmlUrl();
                        binding.webview.loadUrl(url);
                    }
                } else if (countLoadUrl == 3) {
                    showTermError();
                    return;
                }
                countLoadUrl++;
            }

            private boolean openUrlHandling(String url) {
                if (url.startsWith("http")) {
                    try {
                        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Throwable e) {
                        e.printStackTrace();
                        getActivity().runOnUiThread(() -> new AlertDialog.Builder(getActivity())
                                .setMessage(getString(R.string.not_available_browser_dialog))
                                .setPositiveButton("OK", null)
                                .create().show()
                        );
                    }
                    return true;
                } else if (url.contains("solvolor://")) {
                    ((InitTermActivity) getActivity()).schemeAction(Uri.parse(url));
                    return true;
                } else {
                    return false;
                }
            }
        };
    }
}
