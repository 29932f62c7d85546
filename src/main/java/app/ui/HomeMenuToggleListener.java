/*
 * Saves the home-menu visibility switches for the TV button (mode 0) and the YouTube button (any
 * other mode). When a switch changes, the new checked state is written under a per-button key in
 * the private CeryStreamV2Prefs file. The status text is then updated, an INFO line is logged
 * under HomeMenu and a short toast is shown. The owning HomeMenuFragment is only null-checked, and
 * statusText must be non-null or checkNotNull fails.
 */
package app.ui;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import app.shared.StreamHelpers;

public final class HomeMenuToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final Context context;
    public final HomeMenuFragment owner;
    public final TextView statusText;
    public final RemoteLogger logger;

    public HomeMenuToggleListener(Context context, HomeMenuFragment owner, TextView statusText, RemoteLogger logger, int mode) {
        this.mode = mode;
        this.context = context;
        this.owner = owner;
        this.statusText = statusText;
        this.logger = logger;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (mode){
            case 0:{
                Context ctx = context;
                RemoteLogger logger = this.logger;
                StreamHelpers.checkParameterNotNull(ctx, "$ctx");
                StreamHelpers.checkParameterNotNull(owner, "this$0");
                StreamHelpers.checkParameterNotNull(logger, "$logger");
                // The preferences come from the application context. apply() updates the in-memory
                // SharedPreferences at once and writes to disk asynchronously, so readers in the
                // same process see the new value immediately.
                ctx.getApplicationContext().getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE).edit().putBoolean("home_menu_tv_enabled", z).apply();
                TextView textView = statusText;
                StreamHelpers.checkNotNull(textView);
                // z is the new checked state; true gives the shown-button wording and false the
                // hidden-button wording.
                textView.setText((CharSequence)(z ? "Le bouton TV apparaît dans le menu d’accueil." : "Le bouton TV est masqué jusqu’à réactivation."));
                RemoteLogger logger2 = logger;
                String msg = z ? "Bouton TV affiché" : "Bouton TV masqué";
                logger2.log("INFO", "HomeMenu", msg, null);
                Context ctx2 = ctx;
                // Duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText((Context)ctx2, (CharSequence)(z ? "TV visible sur l’accueil" : "TV masqué sur l’accueil"), (int)0).show();
                break;
            }

            default:
                Context ctx = context;
                RemoteLogger logger = this.logger;
                StreamHelpers.checkParameterNotNull(ctx, "$ctx");
                StreamHelpers.checkParameterNotNull(owner, "this$0");
                StreamHelpers.checkParameterNotNull(logger, "$logger");
                // Same flow as mode 0, but with the home_menu_youtube_enabled key and the YouTube
                // wording.
                ctx.getApplicationContext().getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE).edit().putBoolean("home_menu_youtube_enabled", z).apply();
                TextView textView = statusText;
                StreamHelpers.checkNotNull(textView);
                textView.setText((CharSequence)(z ? "Le bouton YouTube apparaît dans le menu d’accueil." : "Le bouton YouTube est masqué jusqu’à réactivation."));
                RemoteLogger logger2 = logger;
                String msg = z ? "Bouton YouTube affiché" : "Bouton YouTube masqué";
                logger2.log("INFO", "HomeMenu", msg, null);
                Context ctx2 = ctx;
                Toast.makeText((Context)ctx2, (CharSequence)(z ? "YouTube visible sur l’accueil" : "YouTube masqué sur l’accueil"), (int)0).show();
                break;
        }
    }
}
