package com.ixvevel.cerystreamv2

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import app.ui.ActivityWebChromeClient
import app.ui.DispatchTask2
import app.ui.RemoteLogger
import app.ui.SiteWebViewClient
import app.ui.YoutubeFocusListener

/**
 * YouTube in a WebView, kept to the YouTube domains, with full-screen video. The last page and the
 * cookies are kept, so the next visit resumes there signed in.
 */
class YoutubeActivity : AppCompatActivity() {

    lateinit var logger: RemoteLogger
    lateinit var webView: WebView
    lateinit var progressBar: ProgressBar
    lateinit var fullScreenContainer: FrameLayout
    /** The full-screen video view while it is shown, and the callback to hand it back. */
    @JvmField var customView: View? = null
    @JvmField var customViewCallback: WebChromeClient.CustomViewCallback? = null

    private lateinit var chromeClient: ActivityWebChromeClient

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger = RemoteLogger.getLogger(this)
        logger.log("INFO", "Lifecycle", "YoutubeActivity.onCreate: START", null)
        setContentView(R.layout.activity_youtube)

        webView = findViewById(R.id.youtubeWebView)
        progressBar = findViewById(R.id.youtubeProgressBar)
        fullScreenContainer = findViewById(R.id.youtubeFullScreenContainer)

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.mediaPlaybackRequiresUserGesture = false
        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)

        chromeClient = ActivityWebChromeClient(this, 1)
        webView.webViewClient = SiteWebViewClient(this, 1)
        webView.webChromeClient = chromeClient
        webView.onFocusChangeListener = YoutubeFocusListener(this)

        val lastUrl = getSharedPreferences(PREFS, MODE_PRIVATE).getString(KEY_LAST_URL, null)
        val startUrl = if (lastUrl != null && isAllowedUrl(lastUrl)) lastUrl else HOME_URL
        logger.log("INFO", "Youtube", "Ouverture: $startUrl", null)
        webView.loadUrl(startUrl)
        webView.post(DispatchTask2(this, 2, "onCreate"))
        logger.log("INFO", "Lifecycle", "YoutubeActivity.onCreate: END", null)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            // Back first leaves full-screen video, then goes back in the page history.
            if (customView != null) {
                chromeClient.onHideCustomView()
                return true
            }
            if (webView.canGoBack()) {
                webView.goBack()
                reportState("goBack")
                return true
            }
            logger.log("INFO", "Navigation", "BACK pressed in YoutubeActivity", null)
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
        webView.post(DispatchTask2(this, 2, "onResume"))
    }

    override fun onPause() {
        webView.onPause()
        CookieManager.getInstance().flush()
        super.onPause()
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }

    /** Keeps the page to reopen next time and writes the cookies of the session to disk. */
    fun saveSession(url: String?) {
        if (url != null && isAllowedUrl(url)) {
            getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString(KEY_LAST_URL, url).apply()
        }
        CookieManager.getInstance().flush()
    }

    fun reportState(reason: String) {
        logger.log(
            "INFO", "Youtube",
            "state[$reason] url=${webView.url} fullscreen=${customView != null} focus=${webView.hasFocus()} visible=${webView.visibility == View.VISIBLE}",
            null
        )
    }

    companion object {
        const val HOME_URL = "https://www.youtube.com/"
        private const val PREFS = "CeryStreamV2Prefs"
        private const val KEY_LAST_URL = "youtube_last_url"

        /** Hosts a page may navigate to: these domains and their subdomains. */
        @JvmField val allowedDomains: List<String> = listOf(
            "youtube.com",
            "youtu.be",
            "youtube-nocookie.com",
            "accounts.google.com",
        )

        @JvmStatic
        fun isAllowedUrl(url: String): Boolean {
            val host = Uri.parse(url).host?.lowercase() ?: return false
            return allowedDomains.any { host == it || host.endsWith(".$it") }
        }
    }
}
