package jp.solvolor.player;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import androidx.annotation.Nullable;

import io.karte.android.visualtracking.internal.VTHook;

import jp.solvolor.LibClient.DataUtil;
import jp.solvolor.LibClient.KarteManager;

public class V6FragmentPrivacyPolicy extends SolvolorFragmentBase{
    WebView webView_privacyPolicy;
    ImageButton button_ClosePrivacy;


    public static V6FragmentPrivacyPolicy create() {
        Bundle bundle = new Bundle();
        V6FragmentPrivacyPolicy fragment = new V6FragmentPrivacyPolicy();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v6_frag_privacy_policy, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Fragment開始時に呼出
        KarteManager.getInstance().sendViewEvent("mypage_privacy_policy", "プライバシーポリシー");
        final String pp_url = env.getSolvolor().getMeta().getURL(50) + "/rg/app/sp_pp.html";
        webView_privacyPolicy = view.findViewById(R.id.webView_privacyPolicy);
        button_ClosePrivacy = view.findViewById(R.id.button_ClosePrivacy);

        // JavaScript and the custom client are set before loadUrl, so the first load and every
        // link tap go through the client.
        webView_privacyPolicy.getSettings().setJavaScriptEnabled(true);
        webView_privacyPolicy.setWebViewClient(createWebViewClient());
        webView_privacyPolicy.loadUrl(pp_url);
        webView_privacyPolicy.getSettings().setFixedFontFamily(DataUtil.font_taisaku("", true));
        button_ClosePrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the click to the visual tracking hook before going back.
                VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{v});
                env.act.onBackPressed();
            }
        });
    }

    private WebViewClient createWebViewClient() {
        return new WebViewClient() {
            // Newer platforms call this request-based version; both versions share openUrlHandling
            // and return the same result.
            @Override
            @TargetApi(24)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return openUrlHandling(request.getUrl().toString());
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return openUrlHandling(url);
            }

            private boolean openUrlHandling(String url) {
                // Any URL starting with "http", including https, opens in an external app. Returning
                // true keeps the WebView on the policy page.
                if (url.startsWith("http")) {
                    try {
                        getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } catch (Throwable e) {
                        e.printStackTrace();
                        getActivity().runOnUiThread(() -> new AlertDialog.Builder(getActivity())
                                .setMessage(getString(R.string.not_available_browser_dialog))
                                .setPositiveButton("OK", null)
                                .create()
                                .show());
                    }
                    return true;
                }

                // Uses contains rather than a prefix check, and runs only after the http check, so
                // an http URL containing this scheme opens externally.
                if (url.contains("solvolor://")) {
                    env.act.open_browser(url);
                    return true;
                }

                // False lets the WebView load the URL itself.
                return false;
            }
        };
    }
}
