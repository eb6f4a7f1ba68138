/*
 * Shows a terms-of-use page in a WebView and records the user's answer. onCreate styles the title,
 * buttons and scroll tip from the UiModel returned by UiUtil.parseJsonIfNeeds. It then loads
 * AppConfig.termsOfUseUrl with the API key extra as the key query parameter. The WebViewClient
 * shows the answer buttons and injects content colours once a page finishes, or swaps in a bundled
 * error page with a reload button when loading fails; the shared isError flag keeps those two
 * paths apart. When scrolling is required, scroll callbacks and a one-second check after each load
 * enable the buttons and hide the tip, and agreeing or declining notifies BbManager and closes the
 * activity.
 */
package jp.valnerio.activity

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.config.AppConfig
import app.config.LayoutIds
import app.config.StringIds
import app.config.ViewIds
import app.beacon.model.BbErrorCode
import app.beacon.model.DialogStyle
import app.geo.dao.BbSettingsDao
import jp.valnerio.dialog.BbDialogFragment
import jp.valnerio.logic.ui.Terms
import jp.valnerio.logic.ui.UiModel
import jp.valnerio.logic.ui.UiUtil
import jp.valnerio.view.BbTermsBalloonView
import jp.valnerio.dialog.DialogListener
import app.valnerio.core.BbManager
import app.util.DebugLogger

class BbTermsActivity : AppCompatActivity(), DialogListener {
    private val TAG = BbTermsActivity::class.java.simpleName
    /**
     * Read by the dialog callbacks below; while it is null they do nothing.
     */
    private var sslErrorHandler: SslErrorHandler? = null
    /**
     * Set by the error callbacks and cleared only by the reload button; while true, onPageFinished
     * skips showing the answer buttons, so the bundled error page finishing does not reveal them.
     */
    private var isError = false
    /**
     * Read in layoutViews and onPageFinished; a null at any level of uiModel?.terms makes each
     * style fall back to its default.
     */
    private var uiModel: UiModel? = null
    /**
     * Intent extra keys read here: the API key goes into the terms URL, the others control the tip
     * text and the button behaviour.
     */
    companion object {
        const val KEY_API_KEY = "key.bb.apiKey"
        const val KEY_SCROLL_MESSAGE = "key.bb.ScrollMessage"
        const val KEY_NEED_SCROLL_TO_AGREE ="key.bb.NeedScrollToAgree"
        const val KEY_NOT_AGREE_BTN_ENABLE = "key.bb.AgreeBtnEnable"
    }
    /**
     * WebView that forwards each scroll change to one listener and can report how far the reader
     * has scrolled.
     */
    class ScrollWebView(context: Context?, attrs: AttributeSet?) : WebView(context!!, attrs) {
        private val TAG = ScrollWebView::class.java.simpleName
        var listenr: ScrollWebViewListener? = null

        interface ScrollWebViewListener {
            fun onScrollChange()
        }

        /**
         * True once the offset reaches the scrollable span, which is range minus view height.
         * Example: range 5000, height 1000, offset 4000 gives 4000 <= 4000, true. When the content
         * fits the view, range equals height and 0 <= 0 is true at once.
         */
        fun isScrollReachedBottom(): Boolean {
            return computeVerticalScrollRange() - measuredHeight <= computeVerticalScrollOffset()
        }

        /**
         * Offset over scrollable span must exceed 0.1: range 5000, height 1000, offset 500 gives
         * 500/4000 = 0.125, true. When the content fits, the float division is 0/0, which is NaN,
         * so the result is false and callers also check isScrollReachedBottom.
         */
        fun isScrolled10Percent(): Boolean {
            return 0.1f < (computeVerticalScrollOffset()  * 1f / (computeVerticalScrollRange() - measuredHeight))
        }

        /**
         * Called by the WebView on each scroll; logs on reaching the bottom and notifies the
         * listener if one is set.
         */
        public override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
            super.onScrollChanged(l, t, oldl, oldt)
            if (isScrollReachedBottom()) {
                DebugLogger.debug.log(TAG, "ScrollToBottom")
            }
            listenr?:return
            listenr!!.onScrollChange()
        }
    }


    /**
     * Styling runs before the page loads, so custom colours and disabled buttons are in place
     * first. A missing API key extra is interpolated into the URL as the text null.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(LayoutIds.activity_bb_terms)

        uiModel = UiUtil.parseJsonIfNeeds(this.applicationContext)
        DebugLogger.debug.log(TAG,"uiModel:${uiModel}")
        layoutViews()

        setupWebView(findViewById(ViewIds.wb_bb_terms), AppConfig.termsOfUseUrl + "?key=${intent.getStringExtra(KEY_API_KEY)}")

        findViewById<Button>(ViewIds.btn_bb_agree).setOnClickListener{agreed()}
        findViewById<Button>(ViewIds.btn_bb_not_agree).setOnClickListener{notAgreed()}
        // Clears isError before reloading so the next onPageFinished can show the answer buttons
        // again; the URL is built the same way as the first load.
        findViewById<Button>(ViewIds.btn_bb_reload).setOnClickListener{
                isError = false
                findViewById<WebView>(ViewIds.wb_bb_terms).loadUrl(AppConfig.termsOfUseUrl + "?key=${intent.getStringExtra(KEY_API_KEY)}")
        }
    }
    /**
     * Same rules as getColorValue, returning only whether they pass: six hex digits without a
     * leading #, so ff8800 is read as #ff8800. Null fails the length check because null != 6.
     */
    private fun isValidColorCode(colorCode: String?):Boolean{
        //　色コードの桁数チェック
        if(colorCode?.length != 6) {
            return false
        }
        // 色コード読み取りチェック
        try{
            // parseColor throws IllegalArgumentException for text it cannot read, such as zz0000,
            // which becomes false here.
            Color.parseColor("#${colorCode}")
            return true
        } catch(e:Exception) {
            return false
        }
    }

    /**
     * Returns the parsed colour int, or null for null, wrong-length or unreadable codes, so
     * callers apply a colour only when it is valid.
     */
    private fun getColorValue(colorCode: String?): Int? {
        //　色コードの桁数チェック
        if(colorCode?.length != 6) {
            return null
        }
        // 色コード読み取りチェック
        try{
            return Color.parseColor("#${colorCode}")
        } catch(e:Exception) {
            return null
        }
    }

    /**
     * Applies optional styling from uiModel.terms and the intent extras. Each setting is applied
     * only when present; otherwise the layout's own look stays. Sizes use -1 to mean not set.
     */
    private fun layoutViews() {
        // titleBar
        val titleBGColor = getColorValue(uiModel?.terms?.titleBgColor)
        val titleTextColor= getColorValue(uiModel?.terms?.titleTextColor)
        val titleTextSize = uiModel?.terms?.titleTextSize ?: -1
        DebugLogger.debug.log(TAG, "titleBGColor:${titleBGColor}  titleTextColor:${titleTextColor}  titleTextSize:${titleTextSize}")

        // Any one title setting swaps the action bar for the custom title TextView; with none set,
        // the action bar is left as it is.
        if(titleBGColor != null || titleTextColor != null || titleTextSize != -1) {
            supportActionBar?.hide()

            val titleTextView = findViewById<TextView>(ViewIds.tv_bb_title)
            titleTextView.visibility = View.VISIBLE
            if(titleBGColor != null){
                titleTextView.setBackgroundColor(titleBGColor)
            }
            if(titleTextColor != null){
                titleTextView.setTextColor(titleTextColor)
            }
            if(titleTextSize != -1){
                // textSize is in scaled pixels, so 18 means 18sp.
                titleTextView.textSize = titleTextSize * 1f
            }
        }

        // buttons
        val agreeBtnBGColor = getColorValue(uiModel?.terms?.agreeBgColor)
        val agreeBtnTextColor = getColorValue(uiModel?.terms?.agreeTextColor)
        val notAgreeBtnBGColor = getColorValue(uiModel?.terms?.notAgreeBgColor)
        val notAgreeBtnTextColor = getColorValue(uiModel?.terms?.notAgreeTextColor)
        val buttonTextSize = uiModel?.terms?.buttonTextSize ?: -1

        val agreeBtn = findViewById<Button>(ViewIds.btn_bb_agree)
        val notAgreeBtn = findViewById<Button>(ViewIds.btn_bb_not_agree)

        if(agreeBtnBGColor != null){
            agreeBtn.setBackgroundColor(agreeBtnBGColor)
        }
        if(agreeBtnTextColor != null){
            agreeBtn.setTextColor(agreeBtnTextColor)
        }
        if(notAgreeBtnBGColor != null){
            notAgreeBtn.setBackgroundColor(notAgreeBtnBGColor)
        }
        if(notAgreeBtnTextColor != null){
            notAgreeBtn.setTextColor(notAgreeBtnTextColor)
        }
        if(buttonTextSize != -1){
            agreeBtn.textSize = (buttonTextSize * 1f)
            notAgreeBtn.textSize = (buttonTextSize * 1f)
        }

        if(!intent.getBooleanExtra(KEY_NOT_AGREE_BTN_ENABLE, false)) {
            // 同意しない許可がない場合、非表示にする
            notAgreeBtn.visibility = View.GONE
        }

        val tipView = findViewById<BbTermsBalloonView>(ViewIds.bb_terms_balloon)
        // tips view
        val message = intent.getStringExtra(KEY_SCROLL_MESSAGE)
        // Without the message extra, the tip keeps its layout text.
        if(message != null) {
            tipView.textView.text = message
        }
        val tipBGColor = getColorValue(uiModel?.terms?.scrollTextBgColor)
        val tipTextColor = getColorValue(uiModel?.terms?.scrollTextColor)
        val tipTextSize = uiModel?.terms?.scrollTextSize ?: -1
        if(tipBGColor != null){
            tipView.bgColor = tipBGColor
        }
        if(tipTextColor != null){
            tipView.textView.setTextColor(tipTextColor)
        }
        if(tipTextSize != -1){
            tipView.textView.textSize = (tipTextSize * 1f)
        }

        if(intent.getBooleanExtra(KEY_NEED_SCROLL_TO_AGREE, false)) {
            // スクロールするまでボタンを無効にする
            agreeBtn.isEnabled = false
            // Reduced alpha marks the buttons as inactive; enableBtnAgreeIfReachedBottom restores
            // 1f.
            agreeBtn.alpha = 0.6f
            notAgreeBtn.isEnabled = false
            notAgreeBtn.alpha = 0.6f
        }
    }

    /**
     * Stores the agreement time in BbSettingsDao before sending BB_TERMS_AGREED to BbManager, then
     * closes the screen.
     */
    private fun agreed() {
        BbSettingsDao.getInstance().updateBbSettings(agreementTimeStamp = System.currentTimeMillis())

        val bbManager = BbManager.getInstance(applicationContext)
        bbManager.sendNotificationToApp(BbErrorCode.BB_TERMS_AGREED, "")
        finish()
    }

    /**
     * Declining stores nothing; it only sends BB_TERMS_NOTAGREED and closes.
     */
    private fun notAgreed() {
        val bbManager = BbManager.getInstance(applicationContext)
        bbManager.sendNotificationToApp(BbErrorCode.BB_TERMS_NOTAGREED, "")
        finish()
    }

    /**
     * Installs the client callbacks and the scroll listener before loadUrl, so the first load is
     * already handled; url must be non-null here.
     */
    private fun setupWebView(webView: WebView, url: String?) {
        webView.settings.javaScriptEnabled = true
        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                // After a failed load, the bundled error page also finishes loading; returning
                // here leaves reload as the only action.
                if(isError) return

                findViewById<Button>(ViewIds.btn_bb_agree).visibility = View.VISIBLE
                // The decline button follows the same extra as in layoutViews because this runs
                // again on every successful load.
                findViewById<Button>(ViewIds.btn_bb_not_agree).visibility =
                    if(intent.getBooleanExtra(KEY_NOT_AGREE_BTN_ENABLE, false)) View.VISIBLE else View.GONE
                findViewById<Button>(ViewIds.btn_bb_reload).visibility = View.GONE


                // set content color
                var contentBGColor: String
                // Each colour falls back to a fixed default when terms is missing or the code
                // fails isValidColorCode, so the script always gets six valid hex digits.
                if(uiModel == null || uiModel?.terms == null) {
                    contentBGColor = "ffffff"
                } else {
                    val color = uiModel?.terms?.contentBgColor
                    if(color != null && isValidColorCode(color)) {
                        contentBGColor = color
                    } else {
                        contentBGColor = "ffffff"
                    }
                }
                var contentTextColor: String
                if(uiModel == null || uiModel?.terms == null) {
                    contentTextColor = "000000"
                } else {
                    val color = uiModel?.terms?.contentTextColor
                    if(color != null && isValidColorCode(color)) {
                        contentTextColor = color
                    } else {
                        contentTextColor = "000000"
                    }
                }

                // Converted with toInt, defaults to 12, and is applied as points.
                val contentTextSize = uiModel?.terms?.contentTextSize?.toInt() ?: 12

                // Restyles the page body; for example, text colour ff0000 and size 14 give color
                // #ff0000 and fontSize 14pt.
                val javascript =
                "javascript:" +
                        "document.body.style.color = \"#$contentTextColor\"; " +
                        "document.body.style.backgroundColor = \"#$contentBGColor\"; " +
                        "document.body.style.fontSize = " + "\"" + contentTextSize + "pt" + "\";"
                // No callback is passed, so the script's result is ignored.
                view?.evaluateJavascript(javascript,null)

                // 初回表示時はバルーンビューを表示する
                if(intent.getBooleanExtra(KEY_NEED_SCROLL_TO_AGREE, false)) {
                    findViewById<BbTermsBalloonView>(ViewIds.bb_terms_balloon).visibility = View.VISIBLE
                }

                // 一秒後に、スクロール位置を確認する
                Handler().postDelayed({
                    // Running one second after load lets a page too short to scroll, which never
                    // fires onScrollChanged, still enable the buttons and hide the tip.
                    if (view != null) {
                        enableBtnAgreeIfReachedBottom()
                        hideBaloonViewIfScrolled10Percent()
                    }
                }, 1000)
            }

            // Answers HTTP auth only for the host of AppConfig.termsOfUseUrl, using
            // AppConfig.testUserId and testApiKey; challenges from any other host are cancelled.
            override fun onReceivedHttpAuthRequest(
                view: WebView?,
                handler: HttpAuthHandler?,
                host: String?,
                realm: String?
            ) {
                if (handler == null) return
                if (host != Uri.parse(AppConfig.termsOfUseUrl).host) {
                    handler.cancel()
                    return
                }
                handler.proceed(AppConfig.testUserId, AppConfig.testApiKey)
            }
            // Override this method to handle the SSL error
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // Cancelling refuses the connection. The page is then replaced by the bundled
                // error asset named by a string resource, and the buttons switch to reload only.
                handler?.cancel()
                view?.loadUrl("file:///android_asset/${getString(StringIds.bb_terms_error_html)}")
                isError = true
                findViewById<Button>(ViewIds.btn_bb_agree).visibility = View.GONE
                findViewById<Button>(ViewIds.btn_bb_not_agree).visibility = View.GONE
                findViewById<Button>(ViewIds.btn_bb_reload).visibility = View.VISIBLE
            }


            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // Returning false lets the WebView load every link itself, so navigation stays
                // inside this view.
                return false
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                // Errors from subresources such as images are ignored; a null request is handled
                // as a main-frame error.
                if (request?.isForMainFrame == false) return
                view.loadUrl("file:///android_asset/${getString(StringIds.bb_terms_error_html)}")
                isError = true
                findViewById<Button>(ViewIds.btn_bb_agree).visibility = View.GONE
                findViewById<Button>(ViewIds.btn_bb_not_agree).visibility = View.GONE
                findViewById<Button>(ViewIds.btn_bb_reload).visibility = View.VISIBLE
            }

            // Older callback form that carries no request, so every error it reports shows the
            // error page.
            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                view?.loadUrl("file:///android_asset/${getString(StringIds.bb_terms_error_html)}")
                isError = true
                findViewById<Button>(ViewIds.btn_bb_agree).visibility = View.GONE
                findViewById<Button>(ViewIds.btn_bb_not_agree).visibility = View.GONE
                findViewById<Button>(ViewIds.btn_bb_reload).visibility = View.VISIBLE
            }
        }

        (webView as? ScrollWebView)?.listenr = object : ScrollWebView.ScrollWebViewListener {
            // Runs on every scroll with the same two checks as the delayed check in
            // onPageFinished; it is attached only when the view is a ScrollWebView.
            override fun onScrollChange() {
                enableBtnAgreeIfReachedBottom()
                hideBaloonViewIfScrolled10Percent()
            }
        }

        webView.loadUrl(url!!)
    }

    /**
     * Both dialog callbacks return when sslErrorHandler is null; otherwise they pass the user's
     * choice to it.
     */
    override fun onDialogNegativeButtonClicked(dialog: BbDialogFragment) {
        sslErrorHandler?:return
        // User chose "Cancel"
        sslErrorHandler!!.cancel()

    }

    override fun onDialogPositiveButtonClicked(dialog: BbDialogFragment) {
        sslErrorHandler?:return
        // User chose "Proceed"
        sslErrorHandler!!.proceed()
    }

    /**
     * Shows a BbDialogFragment with the SSL error message in NORMAL style under the tag SSL_ERROR.
     */
    private fun showSslErrorDialog() {
        val option = Bundle()
        option.putString(AppConfig.dialogMessageKey, getString(StringIds.bb_ssl_error_message))
        option.putSerializable(AppConfig.dialogStyleKey, DialogStyle.NORMAL)
        val dialogFragment = BbDialogFragment.newInstance(option)
        dialogFragment.show(supportFragmentManager, "SSL_ERROR")
    }

    /**
     * Enables both buttons only when scrolling is required and the bottom is reached. This method
     * never disables them, so once enabled they stay enabled, and without the extra it changes
     * nothing.
     */
    fun enableBtnAgreeIfReachedBottom() {
        val webView = findViewById<ScrollWebView>(ViewIds.wb_bb_terms)
        if(webView.isScrollReachedBottom() && intent.getBooleanExtra(KEY_NEED_SCROLL_TO_AGREE, false)) {
            val agreeBtn = findViewById<Button>(ViewIds.btn_bb_agree)
            agreeBtn.isEnabled = true
            agreeBtn.alpha = 1f

            val notAgreeBtn = findViewById<Button>(ViewIds.btn_bb_not_agree)
            notAgreeBtn.isEnabled = true
            notAgreeBtn.alpha = 1f
        }
    }

    /**
     * Hides the tip at the bottom or past 10% of the scrollable span; the bottom check covers
     * content that fits, where the 10% check is false. It runs whether or not scrolling is
     * required.
     */
    fun hideBaloonViewIfScrolled10Percent() {
        val webView = findViewById<ScrollWebView>(ViewIds.wb_bb_terms)
        if(webView.isScrollReachedBottom() || webView.isScrolled10Percent()) {
            findViewById<BbTermsBalloonView>(ViewIds.bb_terms_balloon).hide()
        }
    }

}
