/*
 * Shows a titled page in a WebView that the user closes through the host activity's back handling.
 * newInstance packs title, url and from_page into the arguments, and onCreate reads the title and
 * url back. onViewCreated rebuilds the URL from the arguments, appends from_page as a this_page_id
 * query parameter, and loads it with a bearer Authorization header when AuthManager holds an
 * access token. The WebViewClient field watches each navigation: a URL equal to
 * env.getMeta().getURL(160) is consumed and triggers the activity's updateMemberInfo, and any
 * other URL loads in the WebView as usual.
 */
package jp.solvolor.player;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import jp.solvolor.LibBase.AuthManager;
import jp.solvolor.LibClient.DataUtil;

public class FragmentEditUserInfo extends SolvolorFragmentBase {

    private static final String TAG = FragmentEditUserInfo.class.getSimpleName();

    /**
     * These argument keys are shared by newInstance and the lifecycle methods that read the bundle
     * back, so renaming one on only one side loses the value.
     */
    private static final String KEY_TITLE     = "title";
    private static final String KEY_URL       = "url";
    private static final String KEY_FROM_PAGE = "from_page";

    private String      mTitle;
    private String      mUrl;
    private TextView    tvTitle;
    private WebView     webView;
    private ImageButton btClose;

    /**
     * from_page may be null, in which case no this_page_id parameter is added when the view is
     * built.
     */
    public static FragmentEditUserInfo newInstance(String title, String url, String from_page) {
        Bundle                 args     = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_URL, url);
        args.putString(KEY_FROM_PAGE, from_page);
        FragmentEditUserInfo fragment = new FragmentEditUserInfo();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This relies on the fragment having been built through newInstance, because the reads
        // below fail when there are no arguments.
        Bundle args = getArguments();
        mTitle = args.getString(KEY_TITLE);
        mUrl = args.getString(KEY_URL);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_user_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTitle = view.findViewById(R.id.tvTitle);
        webView = view.findViewById(R.id.webView);
        btClose = view.findViewById(R.id.btClose);

        tvTitle.setText(mTitle);
        // getDimension returns pixels, so the unit must be COMPLEX_UNIT_PX or the size would be
        // scaled a second time.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.header_text_size));

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setWebViewClient(webViewClient);
        Map<String, String> header = new HashMap<>();
        // The header map goes only with the initial loadUrl call, and links followed inside the
        // page are requested without it.
        String              auth   = AuthManager.getInstance().getAccessToken();
        if (auth != null) {
            header.put("Authorization", "Bearer " + auth);
        }
        String from_page = getArguments().getString(KEY_FROM_PAGE, null);
        // The URL is read again from the arguments instead of reusing mUrl, so a recreated view
        // does not append this_page_id a second time.
        mUrl = getArguments().getString(KEY_URL);
        // The separator depends on whether a query already exists: with from_page "7", "p" becomes
        // "p?this_page_id=7" and "p?a=1" becomes "p?a=1&this_page_id=7".
        if(from_page != null) {
            if(mUrl.contains("?")) {
                mUrl = mUrl + "&this_page_id=" + from_page;
            } else {
                mUrl = mUrl + "?this_page_id=" + from_page;
            }
        }
        webView.loadUrl(mUrl, header);
        webView.getSettings().setFixedFontFamily(DataUtil.font_taisaku("", true));
        btClose.setOnClickListener((v) -> {
            env.act.onBackPressed();
        });
    }

    /**
     * Both overloads route into openUrlHandling, so the same URL check applies whichever
     * shouldOverrideUrlLoading variant the platform calls.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            return openUrlHandling(url);
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return openUrlHandling(url);
        }

        // Returning true marks the navigation as handled here, so the matching page is never
        // loaded. Returning false lets the WebView load the URL itself.
        private boolean openUrlHandling(String url) {
            if (url.equals(env.getMeta().getURL(160))) {
                env.act.updateMemberInfo();
                return true;
            } else {
                return false;
            }
        }
    };
}
