/*
 * Callback run once a season's episodes are loaded, with no arguments and a Unit result. It closes
 * the loading dialog if one is showing, clears the shared loadingBusy flag, and logs how many
 * episodes were found. With no episodes it only shows a toast; otherwise it starts
 * SeriesEpisodesActivity with the season, the episode list and, when present, the media type as
 * intent extras.
 */
package app.ui;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import androidx.appcompat.app.AlertDialog;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import app.text.StringUtils;
import com.ixvevel.cerystreamv2.SeriesEpisodesActivity;
import com.ixvevel.cerystreamv2.sources.SeasonResult;

import java.util.ArrayList;
import java.util.List;

public final class EpisodesNavigationAction extends Lambda implements Function0 {
    public final AppCompatActivity activity;
    public final AlertDialog dialog;
    public final List episodes;
    public final String mediaType;
    public final SeasonResult season;
    public final RemoteLogger logger;

    public EpisodesNavigationAction(AlertDialog loadingDialog, RemoteLogger appLogger, List list, SeasonResult seasonResult, AppCompatActivity appCompatActivity, String mediaType) {
        super(0);
        this.dialog = loadingDialog;
        this.logger = appLogger;
        this.episodes = list;
        this.season = seasonResult;
        this.activity = appCompatActivity;
        this.mediaType = mediaType;
    }

    @Override
    public final Object invoke() {
        AlertDialog loadingDialog = this.dialog;
        if (loadingDialog != null) {
            // Any exception from isShowing or dismiss is swallowed so navigation still goes ahead.
            try {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (Exception unused) {
            }
        }
        RemoteLogger appLogger = this.logger;
        // The shared flag is cleared and logged only when it was set, so repeated callbacks log
        // the release once.
        if (AppUtils.loadingBusy) {
            AppUtils.loadingBusy = false;
            AppUtils companion = RemoteLogger.companion;
            appLogger.log("INFO", "SeriesNavigation", "loadingBusy=false (épisodes OK)", null);
            DebugLog.addLogEntry("SeriesNav releaseBusy épisodes OK");
        }
        this.logger.log("INFO", "SeriesNavigation", this.episodes.size() + " épisode(s) pour " + this.season.getSource() + " " + this.season.getTitle(), null);
        if (this.episodes.isEmpty()) {
            AppUtils.showToast(this.activity, "Aucun épisode trouvé");
        } else {
            Intent intent = new Intent(this.activity, SeriesEpisodesActivity.class);
            SeasonResult season = this.season;
            List episodes = this.episodes;
            String mediaType = this.mediaType;
            intent.putExtra("season", season);
            // The list is wrapped in an ArrayList because putExtra takes a Serializable and the
            // List interface type does not qualify.
            intent.putExtra("episodes", new ArrayList(episodes));
            // A null or blank media type adds no extra, so the receiving activity finds none under
            // that key.
            if (mediaType != null && !StringUtils.isBlank(mediaType)) {
                intent.putExtra("mediaType", mediaType);
            }
            this.activity.startActivity(intent);
        }
        return Unit.INSTANCE;
    }
}
