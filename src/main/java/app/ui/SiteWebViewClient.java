/*
 * Routes WebView callbacks for two screens through one client: mode 0 drives the site screen, and
 * any other mode drives the YouTube screen. Each callback switches on the mode and casts the
 * activity to the matching type. Both paths read the activity's logger, progressBar and webView
 * fields and throw an uninitialized-property exception when one is unset, so the activity must
 * assign them before callbacks arrive. Navigation decisions defer to the activity's own URL
 * checks. Page events log and hide the progress bar, and errors are logged, with a user toast
 * shown only in site mode.
 */
package app.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvevel.cerystreamv2.CeryStreamSiteActivity;
import com.ixvevel.cerystreamv2.YoutubeActivity;

import kotlin.jvm.internal.Intrinsics;

/* Mode 0 serves CeryStreamSiteActivity, any other mode serves YoutubeActivity. */
public final class SiteWebViewClient extends WebViewClient {

    /**
     * Only 0 is tested; every other value selects the YouTube behavior. The activity passed in
     * must match the mode, or the casts fail.
     */
    public final int mode;

    public final AppCompatActivity activity;

    public SiteWebViewClient(AppCompatActivity appCompatActivity, int mode) {
        this.mode = mode;
        this.activity = appCompatActivity;
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler httpAuthHandler, String host, String realm) {
        // Site mode refuses HTTP authentication by cancelling the request after logging the host
        // and realm. YouTube mode keeps WebView's default handling.
        switch (this.mode) {
            case 0:
                CeryStreamSiteActivity ceryStreamSiteActivity = (CeryStreamSiteActivity) this.activity;
                RemoteLogger appLogger = ceryStreamSiteActivity.logger;
                if (appLogger == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("logger");
                    throw null;
                }
                String message = TextHelpers.buildFour("HTTP auth ignoré host=", host, " realm=", realm);
                appLogger.log("WARN", "Site", message, null);
                // The handler can be null; in that case nothing is cancelled and the method simply
                // returns after logging.
                if (httpAuthHandler != null) {
                    httpAuthHandler.cancel();
                    return;
                }
                return;
            default:
                super.onReceivedHttpAuthRequest(webView, httpAuthHandler, host, realm);
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        Uri url;
        String urlString;
        int mode = this.mode;
        boolean handled = false;
        AppCompatActivity appCompatActivity = this.activity;
        switch (mode) {
            case 0:
                // A null request, URL or URL string returns false so the WebView loads normally,
                // and nothing is logged.
                if (webResourceRequest != null && (url = webResourceRequest.getUrl()) != null && (urlString = url.toString()) != null) {
                    CeryStreamSiteActivity ceryStreamSiteActivity = (CeryStreamSiteActivity) appCompatActivity;
                    RemoteLogger appLogger = ceryStreamSiteActivity.logger;
                    if (appLogger != null) {
                        appLogger.log("INFO", "Site", "shouldOverride(new) url=".concat(urlString), null);
                        // The activity's handleUrl decides the outcome; true means the WebView
                        // does not load this URL itself.
                        return CeryStreamSiteActivity.handleUrl(ceryStreamSiteActivity, urlString);
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("logger");
                    throw null;
                }
                return false;
            default:
                // YouTube mode returns true, blocking the load, for any URL that isAllowedUrl
                // rejects, and logs a warning. For example, an allowed URL gives allowed=true and
                // handled=false, so it loads in place. A request without a URL also returns false.
                if (webResourceRequest != null) {
                    Uri url2 = webResourceRequest.getUrl();
                    String navigationUrl = url2 != null ? url2.toString() : null;
                    if (navigationUrl != null) {
                        YoutubeActivity youtubeActivity = (YoutubeActivity) appCompatActivity;
                        RemoteLogger appLogger2 = youtubeActivity.logger;
                        if (appLogger2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("logger");
                            throw null;
                        }
                        appLogger2.log("INFO", "Youtube", "Navigation URL: ".concat(navigationUrl), null);
                        boolean allowed = YoutubeActivity.isAllowedUrl(navigationUrl);
                        if (!allowed) {
                            RemoteLogger appLogger3 = youtubeActivity.logger;
                            if (appLogger3 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("logger");
                                throw null;
                            }
                            appLogger3.log("WARN", "Youtube", "URL externe bloquée: ".concat(navigationUrl), null);
                        }
                        handled = !allowed;
                    }
                }
                return handled;
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        switch (this.mode) {
            case 0:
                // In site mode, errors for APK URLs are logged at INFO and go no further: no
                // default handling, no error log and no toast.
                if (failingUrl != null) {
                    CeryStreamSiteActivity ceryStreamSiteActivity = (CeryStreamSiteActivity) this.activity;
                    if (CeryStreamSiteActivity.isApkUrl(failingUrl)) {
                        RemoteLogger appLogger = ceryStreamSiteActivity.logger;
                        if (appLogger == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("logger");
                            throw null;
                        }
                        String message = "Ignorer erreur WebView APK: " + failingUrl + " code=" + errorCode;
                        appLogger.log("INFO", "Site", message, null);
                        return;
                    }
                }
                // Any other failure, including one with a null failingUrl, gets the default
                // handling, an ERROR log and a long toast.
                super.onReceivedError(webView, errorCode, description, failingUrl);
                CeryStreamSiteActivity ceryStreamSiteActivity2 = (CeryStreamSiteActivity) this.activity;
                RemoteLogger appLogger2 = ceryStreamSiteActivity2.logger;
                if (appLogger2 != null) {
                    String message2 = TextHelpers.buildMixed("WebView error code=", errorCode, " desc=", description, " url=").append(failingUrl).toString();
                    appLogger2.log("ERROR", "Site", message2, null);
                    Toast.makeText(ceryStreamSiteActivity2, "Impossible d'ouvrir le site MAJ", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("logger");
                    throw null;
                }
            default:
                // YouTube errors are logged only; no toast is shown.
                super.onReceivedError(webView, errorCode, description, failingUrl);
                RemoteLogger appLogger3 = ((YoutubeActivity) this.activity).logger;
                if (appLogger3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("logger");
                    throw null;
                }
                String errorMessage = TextHelpers.buildMixed("Erreur page code=", errorCode, " desc=", description, " url=").append(failingUrl).toString();
                appLogger3.log("ERROR", "Youtube", errorMessage, null);
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        switch (this.mode) {
            case 0:
                CeryStreamSiteActivity ceryStreamSiteActivity = (CeryStreamSiteActivity) this.activity;
                RemoteLogger appLogger = ceryStreamSiteActivity.logger;
                if (appLogger == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("logger");
                    throw null;
                }
                // sslError may be null, in which case both the error code and the URL appear as
                // null in the log.
                Integer primaryError = sslError != null ? Integer.valueOf(sslError.getPrimaryError()) : null;
                String url = sslError != null ? sslError.getUrl() : null;
                String message = "SSL WebView primary=" + primaryError + " url=" + url + " — cancel";
                appLogger.log("WARN", "Site", message, null);
                // An invalid certificate is never trusted.
                if (sslErrorHandler != null) {
                    sslErrorHandler.cancel();
                    return;
                }
                return;
            default:
                // YouTube mode keeps WebView's default SSL handling.
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView webView, String url) {
        int mode = this.mode;
        AppCompatActivity appCompatActivity = this.activity;
        switch (mode) {
            case 0:
                // The progress bar is hidden before the try block, so it disappears even if the
                // post-processing below fails.
                super.onPageFinished(webView, url);
                CeryStreamSiteActivity ceryStreamSiteActivity = (CeryStreamSiteActivity) appCompatActivity;
                View view = ceryStreamSiteActivity.progressBar;
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("progressBar");
                    throw null;
                }
                view.setVisibility(View.GONE);
                RemoteLogger appLogger = ceryStreamSiteActivity.logger;
                if (appLogger == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("logger");
                    throw null;
                }
                appLogger.log("INFO", "Site", TextHelpers.buildFour("onPageFinished url=", url, " title=", webView != null ? webView.getTitle() : null), null);
                // The top-bar update, the script injection and the posted task share one try. An
                // exception from any of them, including an unset webView, skips the remaining
                // steps and is logged at ERROR without being rethrown.
                try {
                    ((CeryStreamSiteActivity) appCompatActivity).updateTopBar(url);
                    CeryStreamSiteActivity ceryStreamSiteActivity2 = (CeryStreamSiteActivity) appCompatActivity;
                    RemoteLogger appLogger2 = ceryStreamSiteActivity2.logger;
                    if (appLogger2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("logger");
                        throw null;
                    }
                    appLogger2.log("INFO", "Site", "injectTvHelpers start", null);
                    WebView webView2 = ceryStreamSiteActivity2.webView;
                    if (webView2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("webView");
                        throw null;
                    }
                    // The script adds the is-cerystream-app class to the body, makes the listed
                    // links focusable and marks the first for autofocus. It binds a capturing
                    // click handler only to links whose href ends in .apk, optionally followed by
                    // ? or #; for example, file.apk?v=2 matches but file.apk.html does not. When
                    // the CeryStreamApp bridge offers downloadApk, that handler stops the page's
                    // own navigation and passes it the href. The __ceryBound flag stops a repeat
                    // run from binding a link twice. The script then focuses the first item and
                    // logs the row and bound counts.
                    webView2.evaluateJavascript("(function(){\n  try {\n    if (window.CeryStreamApp && CeryStreamApp.logJs) {\n      CeryStreamApp.logJs('injectTvHelpers DOM ready href=' + location.href);\n    }\n    document.body.classList.add('is-cerystream-app');\n    var rows = document.querySelectorAll('a.hub-apk-row, a.dl-btn, a[data-apk-link]');\n    var bound = 0;\n    rows.forEach(function(a, i){\n      var href = a.getAttribute('href') || '';\n      var isApk = /\\.apk(\\?|#|$)/i.test(href);\n      a.setAttribute('tabindex','0');\n      a.setAttribute('data-nav-item','');\n      if (i === 0) a.setAttribute('data-autofocus','');\n      if (!isApk) {\n        if (window.CeryStreamApp && CeryStreamApp.logJs) {\n          CeryStreamApp.logJs('skip bind non-apk href=' + href);\n        }\n        return;\n      }\n      a.setAttribute('data-apk-link','1');\n      if (!a.__ceryBound) {\n        a.__ceryBound = true;\n        bound++;\n        a.addEventListener('click', function(ev){\n          if (window.CeryStreamApp && CeryStreamApp.downloadApk) {\n            ev.preventDefault();\n            ev.stopPropagation();\n            var u = a.getAttribute('href') || '';\n            if (window.CeryStreamApp.logJs) {\n              CeryStreamApp.logJs('click APK href=' + u);\n            }\n            if (u) CeryStreamApp.downloadApk(u);\n          }\n        }, true);\n      }\n    });\n    var zone = document.querySelector('.hub-apk-list');\n    if (zone) {\n      zone.setAttribute('data-nav-zone','');\n      zone.setAttribute('data-cols','1');\n    }\n    var first = document.querySelector('[data-autofocus]') || rows[0];\n    if (first) {\n      first.focus();\n      if (first.scrollIntoView) first.scrollIntoView({block:'nearest'});\n    }\n    if (window.CeryStreamApp && CeryStreamApp.logJs) {\n      CeryStreamApp.logJs('injectTvHelpers done rows=' + rows.length + ' bound=' + bound);\n    }\n  } catch (e) {\n    if (window.CeryStreamApp && CeryStreamApp.logJs) {\n      CeryStreamApp.logJs('injectTvHelpers ERROR ' + e);\n    }\n  }\n})();", null);
                    CeryStreamSiteActivity ceryStreamSiteActivity3 = (CeryStreamSiteActivity) appCompatActivity;
                    WebView webView3 = ceryStreamSiteActivity3.webView;
                    if (webView3 != null) {
                        // Posted to the web view's queue, so the task runs after this callback
                        // returns rather than inline.
                        webView3.post(new CeryStreamSiteTask(ceryStreamSiteActivity3, "onPageFinished", 0));
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("webView");
                        throw null;
                    }
                } catch (Exception e) {
                    RemoteLogger appLogger3 = ceryStreamSiteActivity.logger;
                    if (appLogger3 != null) {
                        appLogger3.log("ERROR", "Site", TextHelpers.concatTwo("onPageFinished post-traitement: ", e.getMessage()), e);
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("logger");
                        throw null;
                    }
                }
            default:
                // YouTube mode hides the progress bar, then saves the URL as the session and
                // reports the state before logging.
                super.onPageFinished(webView, url);
                YoutubeActivity youtubeActivity = (YoutubeActivity) appCompatActivity;
                View view2 = youtubeActivity.progressBar;
                if (view2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("progressBar");
                    throw null;
                }
                view2.setVisibility(View.GONE);
                youtubeActivity.saveSession(url);
                youtubeActivity.reportState("onPageFinished:" + url);
                RemoteLogger appLogger4 = youtubeActivity.logger;
                if (appLogger4 != null) {
                    appLogger4.log("INFO", "Youtube", TextHelpers.concatTwo("Page chargée: ", url), null);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("logger");
                    throw null;
                }
        }
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Legacy string overload, called by older WebView versions. Site mode logs the URL and
        // defers to handleUrl, returning false for a null URL; YouTube mode keeps the default
        // behavior.
        switch (this.mode) {
            case 0:
                CeryStreamSiteActivity ceryStreamSiteActivity = (CeryStreamSiteActivity) this.activity;
                RemoteLogger appLogger = ceryStreamSiteActivity.logger;
                if (appLogger != null) {
                    appLogger.log("INFO", "Site", TextHelpers.concatTwo("shouldOverride(legacy) url=", url), null);
                    if (url == null) {
                        return false;
                    }
                    return CeryStreamSiteActivity.handleUrl(ceryStreamSiteActivity, url);
                }
                Intrinsics.throwUninitializedPropertyAccessException("logger");
                throw null;
            default:
                return super.shouldOverrideUrlLoading(webView, url);
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        // Only site mode logs page starts; YouTube mode does nothing beyond the default.
        switch (this.mode) {
            case 0:
                super.onPageStarted(webView, url, bitmap);
                RemoteLogger appLogger = ((CeryStreamSiteActivity) this.activity).logger;
                if (appLogger != null) {
                    appLogger.log("INFO", "Site", TextHelpers.concatTwo("onPageStarted url=", url), null);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("logger");
                    throw null;
                }
            default:
                super.onPageStarted(webView, url, bitmap);
                return;
        }
    }
}
