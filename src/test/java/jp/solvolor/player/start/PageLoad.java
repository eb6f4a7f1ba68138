package jp.solvolor.player.start;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * A device's WebView loads the page that the app asks for and reports it to the app's
 * WebViewClient (started, then finished); Robolectric's loads nothing and reports nothing unless
 * told. This one tells it for each page the app loads. The start takes it with
 * @Config(shadows = PageLoad.class).
 */
@Implements(WebView.class)
public class PageLoad extends ShadowWebView {
    @Implementation
    @Override
    protected void loadUrl(String url) {
        performSuccessfulPageLoadClientCallbacks();
        super.loadUrl(url);
    }
}
