/*
 * Routes WebView chrome events to one of two host activities chosen by variant. Variant 0 casts
 * the activity to CeryStreamSiteActivity and the YouTube paths cast it to YoutubeActivity, so a
 * mismatched activity fails with a ClassCastException on the first handled event. Console messages
 * go to the site activity's logger, and load progress drives a ProgressBar on either activity.
 * Only variant 1 handles HTML5 video fullscreen, moving the page's custom view into
 * fullScreenContainer and back. onShowCustomView and onHideCustomView share the YoutubeActivity
 * fields customView and customViewCallback, and each undoes the other's steps in reverse order.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import androidx.appcompat.app.ActionBar;
import app.shared.StreamHelpers;

import com.ixvevel.cerystreamv2.CeryStreamSiteActivity;
import com.ixvevel.cerystreamv2.YoutubeActivity;

/**
 * {@link WebChromeClient} partagé par la page du site ({@code variant} 0) et la page YouTube ({@code variant} 1).
 */
public final class ActivityWebChromeClient extends WebChromeClient {
    /**
     * Selects the behaviour. Console logging reacts only to 0 and fullscreen only to 1.
     * onProgressChanged sends 0 to the site page and every other value to the YouTube page.
     */
    public final int variant;
    /**
     * Each handler casts this without a check, so it must be a CeryStreamSiteActivity for variant
     * 0 and a YoutubeActivity for the YouTube paths.
     */
    public final AppCompatActivity activity;

    public ActivityWebChromeClient(AppCompatActivity appCompatActivity, int i) {
        this.variant = i;
        this.activity = appCompatActivity;
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
        // Only the site page logs console output. Both branches still return the superclass
        // result, so the default console handling is kept.
        switch (this.variant) {
            case 0:
                // A null message skips the logging but still reaches super.
                if (consoleMessage != null) {
                    AppCompatActivity host = this.activity;
                    final RemoteLogger logger = ((CeryStreamSiteActivity) host).logger;
                    if (logger != null) {
                        String text = "console " + consoleMessage.messageLevel() + " " + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + " " + consoleMessage.message();
                        AppUtils companion = RemoteLogger.companion;
                        logger.log("INFO", "SiteJS", text, null);
                    } else {
                        // An unset lateinit logger is reported through throwUninitialized, and the
                        // throw null ends the branch so no null logger is ever dereferenced.
                        StreamHelpers.throwUninitialized("logger");
                        throw null;
                    }
                }
                return super.onConsoleMessage(consoleMessage);
            default:
                return super.onConsoleMessage(consoleMessage);
        }
    }

    @Override // android.webkit.WebChromeClient
    public final void onHideCustomView() {
        // Leaving fullscreen only applies to variant 1; other variants get the default
        // implementation.
        switch (this.variant) {
            case 1:
                AppCompatActivity host = this.activity;
                YoutubeActivity youtubeActivity = (YoutubeActivity) host;
                ViewGroup container = youtubeActivity.fullScreenContainer;
                if (container == null) {
                    StreamHelpers.throwUninitialized("fullScreenContainer");
                    throw null;
                }
                // Detaches the view that onShowCustomView added. customView is cleared only after
                // the removal, because removeView needs the reference.
                container.removeView(youtubeActivity.customView);
                ViewGroup container2 = youtubeActivity.fullScreenContainer;
                if (container2 == null) {
                    StreamHelpers.throwUninitialized("fullScreenContainer");
                    throw null;
                }
                container2.setVisibility(View.GONE);
                youtubeActivity.customView = null;
                // The WebView's callback is told that the view is hidden before the reference is
                // dropped. A null callback, as when no fullscreen was entered, is tolerated.
                WebChromeClient.CustomViewCallback customViewCallback = youtubeActivity.customViewCallback;
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                }
                youtubeActivity.customViewCallback = null;
                WebView webView = youtubeActivity.webView;
                if (webView == null) {
                    StreamHelpers.throwUninitialized("webView");
                    throw null;
                }
                // Undoes the entry steps in reverse: the WebView is shown again, the window flag
                // added on entry is cleared, and the action bar is shown if there is one.
                webView.setVisibility(View.VISIBLE);
                youtubeActivity.getWindow().clearFlags(1024);
                ActionBar fullscreenHelper = youtubeActivity.getSupportActionBar();
                if (fullscreenHelper != null) {
                    fullscreenHelper.show();
                }
                // The state report happens on exit only; onShowCustomView does not call
                // reportState.
                youtubeActivity.reportState("onHideCustomView");
                RemoteLogger logger = youtubeActivity.logger;
                if (logger != null) {
                    AppUtils companion = RemoteLogger.companion;
                    logger.log("INFO", "Youtube", "Plein écran vidéo désactivé", null);
                    return;
                } else {
                    StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
            default:
                super.onHideCustomView();
                return;
        }
    }

    @Override // android.webkit.WebChromeClient
    public final void onProgressChanged(WebView webView, int i) {
        int i2 = this.variant;
        AppCompatActivity host = this.activity;
        switch (i2) {
            case 0:
                CeryStreamSiteActivity ceryStreamSiteActivity = (CeryStreamSiteActivity) host;
                ProgressBar progressBar = ceryStreamSiteActivity.progressBar;
                if (progressBar == null) {
                    StreamHelpers.throwUninitialized("progressBar");
                    throw null;
                }
                progressBar.setProgress(i);
                ProgressBar progressBar2 = ceryStreamSiteActivity.progressBar;
                if (progressBar2 == null) {
                    StreamHelpers.throwUninitialized("progressBar");
                    throw null;
                }
                // The site bar is visible only while progress is strictly between 0 and 100. For
                // example, i=0 and i=100 hide it (8), while i=35 shows it (0).
                progressBar2.setVisibility((1 > i || i >= 100) ? 8 : 0);
                return;
            default:
                YoutubeActivity youtubeActivity = (YoutubeActivity) host;
                ProgressBar progressBar3 = youtubeActivity.progressBar;
                if (progressBar3 == null) {
                    StreamHelpers.throwUninitialized("progressBar");
                    throw null;
                }
                progressBar3.setProgress(i);
                ProgressBar progressBar4 = youtubeActivity.progressBar;
                if (progressBar4 != null) {
                    // Unlike the site bar, the YouTube bar stays visible at 0 and is hidden only
                    // from 100 upward.
                    progressBar4.setVisibility(i < 100 ? 0 : 8);
                    return;
                } else {
                    StreamHelpers.throwUninitialized("progressBar");
                    throw null;
                }
        }
    }

    @Override // android.webkit.WebChromeClient
    public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
        // Entering fullscreen only applies to variant 1; other variants get the default
        // implementation.
        switch (this.variant) {
            case 1:
                AppCompatActivity host = this.activity;
                YoutubeActivity youtubeActivity = (YoutubeActivity) host;
                // The view and callback are stored first, so onHideCustomView can later find and
                // release them.
                youtubeActivity.customView = view;
                youtubeActivity.customViewCallback = customViewCallback;
                ViewGroup container = youtubeActivity.fullScreenContainer;
                if (container == null) {
                    StreamHelpers.throwUninitialized("fullScreenContainer");
                    throw null;
                }
                // The container becomes visible and receives the video view, and the WebView is
                // then hidden so only the fullscreen video remains on screen.
                container.setVisibility(View.VISIBLE);
                ViewGroup container2 = youtubeActivity.fullScreenContainer;
                if (container2 == null) {
                    StreamHelpers.throwUninitialized("fullScreenContainer");
                    throw null;
                }
                container2.addView(view);
                WebView webView = youtubeActivity.webView;
                if (webView == null) {
                    StreamHelpers.throwUninitialized("webView");
                    throw null;
                }
                webView.setVisibility(View.GONE);
                // Adds the window flag that onHideCustomView clears, and hides the action bar when
                // the activity has one.
                youtubeActivity.getWindow().addFlags(1024);
                ActionBar fullscreenHelper = youtubeActivity.getSupportActionBar();
                if (fullscreenHelper != null) {
                    fullscreenHelper.hide();
                }
                RemoteLogger logger = youtubeActivity.logger;
                if (logger != null) {
                    AppUtils companion = RemoteLogger.companion;
                    logger.log("INFO", "Youtube", "Plein écran vidéo activé", null);
                    return;
                } else {
                    StreamHelpers.throwUninitialized("logger");
                    throw null;
                }
            default:
                super.onShowCustomView(view, customViewCallback);
                return;
        }
    }
}
