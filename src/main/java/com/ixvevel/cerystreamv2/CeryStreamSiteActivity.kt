package com.ixvevel.cerystreamv2

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.WebView
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.ui.ActionClickListener
import app.ui.ActivityWebChromeClient
import app.ui.CeryStreamSiteTask
import app.ui.RemoteLogger
import app.ui.SiteDownloadListener
import app.ui.SiteJsBridge
import app.ui.SiteWebViewClient
import org.json.JSONObject

/**
 * The CeryStream download site in a WebView, made usable with a remote: APK links are bound to the
 * JS bridge and open the download and install screen. Pages outside the site are not opened.
 */
class CeryStreamSiteActivity : AppCompatActivity() {

    lateinit var logger: RemoteLogger
    lateinit var webView: WebView
    lateinit var progressBar: ProgressBar
    /** Set while the top bar holds the focus, so a finished page does not take it back. */
    @JvmField var focusSuspended = false

    private lateinit var topBarTitle: TextView
    private var fromUpdateMenu = false

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger = RemoteLogger.getLogger(this)
        fromUpdateMenu = intent.getBooleanExtra("fromUpdateMenu", false)
        logger.log("INFO", "Lifecycle", "CeryStreamSiteActivity.onCreate: START fromUpdateMenu=$fromUpdateMenu", null)
        setContentView(R.layout.activity_cerystream_site)

        webView = findViewById(R.id.siteWebView)
        progressBar = findViewById(R.id.siteProgressBar)
        topBarTitle = findViewById(R.id.siteTopBarTitle)
        val playerButton = findViewById<Button>(R.id.btnSitePlayer)
        playerButton.setOnClickListener(ActionClickListener(0, this))
        playerButton.setOnFocusChangeListener { _, hasFocus -> focusSuspended = hasFocus }

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = SiteWebViewClient(this, 0)
        webView.webChromeClient = ActivityWebChromeClient(this, 0)
        webView.setDownloadListener(SiteDownloadListener(this))
        webView.addJavascriptInterface(SiteJsBridge(this), "CeryStreamApp")

        updateTopBar(HOME_URL)
        safeLoadPage("onCreate", HOME_URL)
        logger.log("INFO", "Lifecycle", "CeryStreamSiteActivity.onCreate: END", null)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            if (event.keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                webView.goBack()
                return true
            }
            // A remote key with the focus lost somewhere else brings it back to the page.
            if (event.keyCode in NAV_KEY_CODES && !focusSuspended && !webView.hasFocus()) {
                webView.post(CeryStreamSiteTask(this, "key ${event.keyCode}", 0))
            }
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }

    /** Opens a page of the site, or starts the download when the URL is an APK. */
    fun navigate(reason: String, url: String) {
        logger.log("INFO", "Site", "navigate($reason) url=$url", null)
        if (isApkUrl(url)) downloadApk(url, reason) else safeLoadPage(reason, url)
    }

    /** Loads a page; a failure is logged and shown instead of thrown. */
    fun safeLoadPage(reason: String, url: String) {
        try {
            logger.log("INFO", "Site", "loadUrl($reason) url=$url", null)
            webView.loadUrl(url)
        } catch (e: Exception) {
            logger.log("ERROR", "Site", "loadUrl($reason) échec: ${e.message}", e)
            Toast.makeText(this, "Impossible d'ouvrir la page", Toast.LENGTH_LONG).show()
        }
    }

    /** An APK link of the page (possibly relative) chosen in the page. */
    fun downloadApk(url: String, source: String) {
        val resolved = resolveNavigationUrl(this, url)
        logger.log("INFO", "Site", "downloadApk src=$source url=$resolved", null)
        startApkDownload(resolved, source)
    }

    /** Hands the APK to the download and install screen. */
    fun startApkDownload(url: String, source: String) {
        val apkName = Uri.parse(url).lastPathSegment?.takeIf { it.endsWith(".apk", true) } ?: "app.apk"
        logger.log("INFO", "Site", "startApkDownload src=$source apk=$apkName url=$url", null)
        val intent = Intent(this, UpdateProgressActivity::class.java)
        intent.putExtra("update_progress_url", url)
        intent.putExtra("update_progress_apk_name", apkName)
        intent.putExtra("update_progress_foreign_app", !apkName.startsWith("CeryStreamV2-", true))
        startActivity(intent)
    }

    fun updateTopBar(url: String?) {
        val label = if (fromUpdateMenu) "Mise à jour" else "Site CeryStream"
        val page = webView.title?.takeIf { it.isNotBlank() } ?: Uri.parse(url ?: "").host.orEmpty()
        topBarTitle.text = if (page.isEmpty()) label else "$label · $page"
    }

    /** Focuses and shows the element of the page with this id. */
    fun focusAnchor(id: String) {
        val quoted = JSONObject.quote(id)
        webView.evaluateJavascript(
            "(function(){var e=document.getElementById($quoted);if(e){e.focus();e.scrollIntoView({block:'center'});}})();",
            null
        )
        logger.log("INFO", "Site", "focusAnchor $id", null)
    }

    companion object {
        const val HOME_URL = "https://downloads.example/index.php"

        /** Remote keys that move the focus in the page. */
        @JvmField val NAV_KEY_CODES: Set<Int> = setOf(
            KeyEvent.KEYCODE_DPAD_UP,
            KeyEvent.KEYCODE_DPAD_DOWN,
            KeyEvent.KEYCODE_DPAD_LEFT,
            KeyEvent.KEYCODE_DPAD_RIGHT,
            KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_ENTER,
        )

        /** Hosts of the site; other pages are not opened in the WebView. */
        @JvmField val siteSet: Set<String> = setOf("downloads.example", "203.0.113.10")

        private val APK_PATTERN = Regex("\\.apk(\\?|#|$)", RegexOption.IGNORE_CASE)

        /** Same test as the injected script: the URL ends in .apk, optionally followed by ? or #. */
        @JvmStatic
        fun isApkUrl(url: String): Boolean = APK_PATTERN.containsMatchIn(url)

        /** Absolute form of a link of the current page. */
        @JvmStatic
        fun resolveNavigationUrl(activity: CeryStreamSiteActivity, url: String): String {
            val base = activity.webView.url ?: HOME_URL
            return try {
                java.net.URI(base).resolve(url.trim()).toString()
            } catch (e: Exception) {
                url
            }
        }

        /**
         * Decides a navigation of the WebView: true when the app takes it over (APK download,
         * blocked page), false when the WebView loads it.
         */
        @JvmStatic
        fun handleUrl(activity: CeryStreamSiteActivity, url: String): Boolean {
            if (isApkUrl(url)) {
                activity.downloadApk(url, "navigation")
                return true
            }
            val host = Uri.parse(url).host?.lowercase()
            if (host != null && host in siteSet) return false
            activity.logger.log("WARN", "Site", "URL hors site bloquée: $url", null)
            return true
        }
    }
}
