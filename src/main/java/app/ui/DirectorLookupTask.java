/*
 * Looks up a film's director in two steps. A task built with (url, activity) fetches the film page
 * and keeps the director only if it is not blank. It then posts a second task, built with
 * (activity, name), to the UI thread; that task carries the name in its pageUrl field, stores it
 * on the activity and refreshes the view. An empty result or a failure is only logged.
 */
package app.ui;

import app.device.DeviceInfo;
import com.ixvevel.cerystreamv2.PlayerActivity;

public final class DirectorLookupTask implements Runnable {

    public final int mode; // 0=look up the director in the background, other=apply it on the UI thread
    public final String pageUrl;
    public final PlayerActivity activity;

    public DirectorLookupTask(String pageUrl, PlayerActivity activity) {
        this.mode = 0;
        this.pageUrl = pageUrl;
        this.activity = activity;
    }

    /**
     * The argument order alone selects the mode; in mode 1, pageUrl holds the director's name, not
     * a URL.
     */
    public DirectorLookupTask(PlayerActivity activity, String pageUrl) {
        this.mode = 1;
        this.activity = activity;
        this.pageUrl = pageUrl;
    }

    @Override
    public void run() {

        switch (mode) {

            case 0:
            {
                final String pageUrl = this.pageUrl;
                final PlayerActivity activity = this.activity;
                try {
                    String found = DeviceInfo.fetchFilmPage(pageUrl, "", "").director;
                    // A blank result becomes null, so only a real name is passed to the UI thread.
                    String director = (!app.text.StringUtils.isNullOrBlank(found)) ? found : null;
                    if (director != null && !app.text.StringUtils.isNullOrBlank(director)) {
                        activity.runOnUiThread(new DirectorLookupTask(activity, director));
                    } else {
                        activity.logger.log("INFO", "Player", "Réalisateur non trouvé pour page=" + app.text.StringTruncator.Q2(100, pageUrl), null);
                    }
                } catch (Exception ex) {
                    // Any exception from the page fetch ends the task with a warning, and no UI
                    // update is posted.
                    activity.logger.log("WARN", "Player", TextHelpers.concatTwo("Erreur récupération réalisateur: ", ex.getMessage()), null);
                }
                return;
            }

            default:
            {
                final PlayerActivity activity = this.activity;
                // This runs through runOnUiThread, so setting the field and refreshing the view
                // happen on the thread that may touch views.
                activity.director = pageUrl;
                activity.refreshDirector();
                activity.logger.log("INFO", "Player", TextHelpers.concatTwo("Réalisateur: ", pageUrl), null);
                return;
            }

        }

    }
}
