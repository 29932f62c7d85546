/*
 * Runs as a no-argument callback that logs which title was picked from the info menu and then
 * opens the film info screen for it. The constructor captures the logger, title, series flag, host
 * activity, page URL and thumbnail; invoke checks that the activity and the three strings are
 * non-null, copies them into an intent under fixed extra keys and starts that screen.
 */
package app.ui;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvevel.cerystreamv2.FilmInfoActivity;

public final class FilmInfoLauncher extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final RemoteLogger logger;
    public final String title;
    public final boolean series;
    public final AppCompatActivity activity;
    public final String pageUrl;
    public final String thumb;

    public FilmInfoLauncher(RemoteLogger appLogger, String str, boolean z, AppCompatActivity appCompatActivity, String str2, String str3) {
        // Arity 0 matches the argument-free invoke below.
        super(0);
        this.logger = appLogger;
        this.title = str;
        this.series = z;
        this.activity = appCompatActivity;
        this.pageUrl = str2;
        this.thumb = str3;
    }

    @Override
    public final Object invoke() {
        String title = this.title;
        boolean series = this.series;
        String message = "Menu Infos sélectionné: " + title + " series=" + series;
        AppUtils companion = RemoteLogger.companion;
        // Logging comes before the checks below, so the selection is recorded even if one of them
        // rejects a null value.
        this.logger.log("INFO", "FilmInfo", message, null);
        AppCompatActivity activity = this.activity;
        app.shared.StreamHelpers.checkParameterNotNull(activity, "activity");
        app.shared.StreamHelpers.checkParameterNotNull(title, "title");
        String pageUrl = this.pageUrl;
        app.shared.StreamHelpers.checkParameterNotNull(pageUrl, "pageUrl");
        String thumb = this.thumb;
        app.shared.StreamHelpers.checkParameterNotNull(thumb, "thumb");
        Intent intent = new Intent(activity, (Class<?>) FilmInfoActivity.class);
        // These key strings are the contract with whatever reads the intent, so they must match on
        // both sides.
        intent.putExtra("extra_film_info_title", title);
        intent.putExtra("extra_film_info_page_url", pageUrl);
        intent.putExtra("extra_film_info_thumb", thumb);
        intent.putExtra("extra_film_info_is_series", series);
        activity.startActivity(intent);
        // Unit is returned because the Function0 contract needs an Object result.
        return kotlin.Unit.INSTANCE;
    }
}
