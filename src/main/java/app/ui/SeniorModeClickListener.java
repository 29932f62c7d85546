/*
 * Click handler for two senior-mode entries of an ActorPanel, chosen by mode. Mode 0 starts
 * SeniorFavoritesActivity from the panel's activity. Any other mode starts the site activity with
 * the boolean extra fromUpdateMenu set to true. Both first log at INFO under Navigation through
 * the panel's logger, so the log entry is written even if starting the activity then fails.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.shared.StreamHelpers;
import com.ixvevel.cerystreamv2.CeryStreamSiteActivity;
import com.ixvevel.cerystreamv2.SeniorFavoritesActivity;

import java.util.Set;

public final class SeniorModeClickListener implements View.OnClickListener {
    public final int mode;

    public final ActorPanel host;

    public SeniorModeClickListener(ActorPanel actorPanel, int i) {
        this.mode = i;
        this.host = actorPanel;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                ActorPanel actorPanel = this.host;
                StreamHelpers.checkParameterNotNull(actorPanel, "this$0");
                // The logger and activity are read from the panel at click time, so the panel must
                // have both set before the first click.
                RemoteLogger remoteLogger = actorPanel.logger;
                String concat = "Senior mode — Opening SeniorFavoritesActivity";
                AppUtils companion = RemoteLogger.companion;
                remoteLogger.log("INFO", "Navigation", concat, null);
                Context context = actorPanel.activity;
                context.startActivity(new Intent(context, SeniorFavoritesActivity.class));
                return;
            default:
                ActorPanel actorPanel2 = this.host;
                StreamHelpers.checkParameterNotNull(actorPanel2, "this$0");
                RemoteLogger remoteLogger3 = actorPanel2.logger;
                String concat2 = "Senior mode — Opening CeryStreamSiteActivity (MAJ)";
                remoteLogger3.log("INFO", "Navigation", concat2, null);
                Set set = CeryStreamSiteActivity.siteSet;
                Context context2 = actorPanel2.activity;
                StreamHelpers.checkParameterNotNull(context2, "context");
                Intent intent = new Intent(context2, CeryStreamSiteActivity.class);
                // The extra is added before startActivity because the intent is read when the
                // activity is started; an extra added afterwards would not reach it.
                intent.putExtra("fromUpdateMenu", true);
                context2.startActivity(intent);
                return;
        }
    }
}
