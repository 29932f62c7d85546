package app.ui;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvevel.cerystreamv2.FilmInfoActivity;

/**
 * Menu action that logs the choice and opens FilmInfoActivity for one title.
 */
public final class FilmInfoLauncher extends g2.i_2 implements f2.a_2 {
    public final AppLogger logger;
    public final String title;
    public final boolean series;
    public final AppCompatActivity activity;
    public final String pageUrl;
    public final String thumb;

    public FilmInfoLauncher(AppLogger appLogger, String str, boolean z, AppCompatActivity appCompatActivity, String str2, String str3) {
        super(0);
        this.logger = appLogger;
        this.title = str;
        this.series = z;
        this.activity = appCompatActivity;
        this.pageUrl = str2;
        this.thumb = str3;
    }

    @Override
    public final Object d() {
        String title = this.title;
        boolean series = this.series;
        String message = "Menu Infos sélectionné: " + title + " series=" + series;
        AppUtils companion = AppLogger.companion;
        this.logger.log("INFO", "FilmInfo", message, null);
        int i = FilmInfoActivity.NO_FLAG;
        AppCompatActivity activity = this.activity;
        t1.f_2.F(activity, "activity");
        t1.f_2.F(title, "title");
        String pageUrl = this.pageUrl;
        t1.f_2.F(pageUrl, "pageUrl");
        String thumb = this.thumb;
        t1.f_2.F(thumb, "thumb");
        // These extra names are the contract with FilmInfoActivity. The series flag travels as a
        // boolean extra.
        Intent intent = new Intent(activity, (Class<?>) FilmInfoActivity.class);
        intent.putExtra("extra_film_info_title", title);
        intent.putExtra("extra_film_info_page_url", pageUrl);
        intent.putExtra("extra_film_info_thumb", thumb);
        intent.putExtra("extra_film_info_is_series", series);
        activity.startActivity(intent);
        return t1.h_2.a;
    }
}
