/*
 * Shows the rich-push URL from the launching intent in a WebView and lets the user close the
 * activity. onCreate sets the layout, parses a UiModel, styles the close button from it, then
 * configures and loads the WebView. When a page fails to load, the WebView shows a bundled error
 * page and the retry button takes the close button's place; isError keeps that state until retry
 * clears it. Links with a scheme other than http or https, and http or https links marked
 * external_link=true, go to another app and the activity closes. An SSL error stores its handler
 * and opens a dialog whose buttons cancel the load.
 */
package jp.valnerio.activity

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button

import androidx.annotation.RequiresApi

import app.config.AppConfig
import app.config.LayoutIds
import app.config.StringIds
import app.config.ViewIds

import androidx.appcompat.app.AppCompatActivity

import jp.valnerio.dialog.BbDialogFragment
import jp.valnerio.logic.ui.UiModel
import jp.valnerio.logic.ui.UiUtil

import app.beacon.model.DialogStyle

import jp.valnerio.dialog.DialogListener

class BbRichPushActivity : AppCompatActivity(), DialogListener {
    private val TAG: String = this::class.java.simpleName

    /**
     * Handler from the latest SSL error, cancelled by either dialog button; while it is null those
     * callbacks do nothing.
     */
    private var sslErrorHandler: SslErrorHandler? = null
    /**
     * Set when the error page is loaded. onPageFinished also fires for that page, and this flag
     * stops it from bringing the close button back; only retry clears it.
     */
    private var isError: Boolean = false

    /**
     * Stays null until onCreate parses it; layoutViews reads it through safe calls, so a null
     * model leaves the layout defaults.
     */
    private var uiModel: UiModel? = null

    companion object {
        enum class IntentKey(val key: String) {
            CONTENT_RICH_URL("key.bb.notification.richUrl")
        }
    }

    private fun close() {
        finish()
    }

    /**
     * Accepts exactly six hex digits without '#', e.g. "FF0000" gives opaque red. Null, other
     * lengths or unparsable text return Color.TRANSPARENT, which six digits never give and which
     * callers treat as keeping the layout default.
     */
    private fun getColorValue(colorString: String?): Int {
        if (colorString == null || colorString.length != 6) {
            return Color.TRANSPARENT
        }
        return try {
            Color.parseColor("#${colorString}")
        } catch (e:Exception) {
            Color.TRANSPARENT
        }
    }

    /**
     * Applies each override only when it is valid: a color only when it parses to a value other
     * than transparent, and a size only when it is above 0, e.g. 14 sets a text size of 14f.
     */
    private fun layoutViews() {
        val closeBgColorString = uiModel?.richPush?.closeBgColor
        val closeBgColor = getColorValue(closeBgColorString)

        val closeTextColorString = uiModel?.richPush?.closeTextColor
        val closeTextColor = getColorValue(closeTextColorString)

        // A missing size becomes 0, which the check below treats as no override.
        val buttonTextSize = uiModel?.richPush?.buttonTextSize ?: 0

        val closeButton = findViewById<Button>(ViewIds.closeButton)

        if (closeBgColor != Color.TRANSPARENT) {
            closeButton.setBackgroundColor(closeBgColor)
        }

        if (closeTextColor != Color.TRANSPARENT) {
            closeButton.setTextColor(closeTextColor)
        }

        if (buttonTextSize > 0) {
            closeButton.textSize = buttonTextSize * 1.0F
        }
    }

    @SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
    private fun setupWebView(view: WebView, url: String?) {
        // JavaScript is on, but file and content URLs cannot be read from the page.
        view.settings.javaScriptEnabled = true
        view.settings.allowFileAccess = false
        view.settings.allowContentAccess = false
        view.settings.cacheMode = WebSettings.LOAD_DEFAULT
        view.webChromeClient = WebChromeClient()
        view.webViewClient = object : WebViewClient() {
            @RequiresApi(Build.VERSION_CODES.M)
            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                // Failures of subresources such as images or scripts are ignored; a null request
                // is not excluded and is handled like a main-frame failure.
                if (request?.isForMainFrame == false) return
                // The name of the error page comes from a string resource and is loaded from the
                // app's assets.
                view.loadUrl("file:///android_asset/${getString(StringIds.errorPageFile)}")
                isError = true
                // 「閉じる」ボタンを非表示
                findViewById<Button>(ViewIds.closeButton).visibility = View.GONE
                findViewById<Button>(ViewIds.retryButton).visibility = View.VISIBLE
            }

            // This older callback has no main-frame check, so every error it reports replaces the
            // page.
            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                view?.loadUrl("file:///android_asset/${getString(StringIds.errorPageFile)}")
                isError = true
                // 「閉じる」ボタンを非表示
                findViewById<Button>(ViewIds.closeButton).visibility = View.GONE
                findViewById<Button>(ViewIds.retryButton).visibility = View.VISIBLE
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // The handler is only stored here; the load stays pending until a dialog button
                // cancels it.
                sslErrorHandler = handler

                showSslErrorDialog()
            }

            // Keeps http and https links in the WebView unless their query has external_link=true;
            // any other scheme, such as a mailto: link, goes to another app. In both hand-off
            // cases the activity closes and true stops the WebView from loading the link.
            @RequiresApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val uri: Uri? = request?.url
                return if (uri?.scheme == "http" || uri?.scheme == "https") {
                    // 外部リンクの時は true を返却
                    if (uri.getQueryParameter("external_link") == "true") {
                        openUri(uri)
                        close()
                        true
                    } else {
                        false
                    }
                } else {
                    // http, https 以外のスキームを含む場合は他アプリへのリンクとする
                    openUri(uri)
                    close()
                    true
                }
            }

            // Older string-based variant with the same routing rules, applied to the parsed url.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                val uri = Uri.parse(url)
                return if (uri.scheme == "http" || uri.scheme == "https") {
                    // 外部リンクの時は true を返却
                    if (uri.getQueryParameter("external_link") == "true") {
                        openUri(uri)
                        close()
                        true
                    } else {
                        false
                    }
                } else {
                    // http, https 以外のスキームを含む場合は他アプリへのリンクとする
                    openUri(uri)
                    close()
                    true
                }
            }

            // Clearing the component and selector makes the VIEW intent resolve only through
            // intent filters, and NEW_TASK starts the target in its own task. When no app handles
            // the link, nothing happens here, but the caller still closes the activity.
            private fun openUri(uri: Uri?) {
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.component = null
                intent.selector = null
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // No installed app handles this link.
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The error page also ends here, so the close button is restored only for a load
                // without an error.
                if (isError.not()) {
                    // 「閉じる」ボタンを表示
                    findViewById<Button>(ViewIds.closeButton).visibility = View.VISIBLE
                    findViewById<Button>(ViewIds.retryButton).visibility = View.GONE
                }
            }
        }
        // Throws if the intent carried no URL extra.
        view.loadUrl(url!!)
    }

    /**
     * Builds the SSL error dialog with NORMAL style; its buttons come back through
     * onDialogPositiveButtonClicked and onDialogNegativeButtonClicked below.
     */
    private fun showSslErrorDialog() {
        val arguments = Bundle()
        arguments.putString(AppConfig.dialogMessageKey, getString(StringIds.sslErrorMessage))
        arguments.putSerializable(AppConfig.dialogStyleKey, DialogStyle.NORMAL)

        BbDialogFragment.newInstance(arguments).show(supportFragmentManager, "SSL_ERROR")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before layoutViews and the findViewById calls that follow.
        setContentView(LayoutIds.richPush)

        uiModel = UiUtil.parseJsonIfNeeds(applicationContext)

        layoutViews()

        findViewById<WebView>(ViewIds.webView).also {
            setupWebView(
                it,
                intent.getStringExtra(IntentKey.CONTENT_RICH_URL.key)
            )
        }

        findViewById<Button>(ViewIds.closeButton)
            .setOnClickListener {
                close()
            }
        findViewById<Button>(ViewIds.retryButton)
            .setOnClickListener {
                // isError is cleared before the reload so that the next successful onPageFinished
                // shows the close button again and hides retry.
                isError = false
                findViewById<WebView>(ViewIds.webView).apply {
                    loadUrl(intent.getStringExtra(IntentKey.CONTENT_RICH_URL.key)!!)
                }
            }
    }

    override fun onDialogPositiveButtonClicked(dialog: BbDialogFragment) {
        // A certificate error is never proceeded past: either button cancels the load.
        sslErrorHandler?.cancel()
    }

    override fun onDialogNegativeButtonClicked(dialog: BbDialogFragment) {
        sslErrorHandler?.cancel()
    }
}
