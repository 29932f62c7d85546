/*
 * Two-argument callback for share results and for a downloaded update file, selected by variant.
 * Variants 0 and 1 receive a success flag and an optional message. Variant 0 forwards them to
 * another Function2 and, on success, saves the sanitised recipient pseudo in shared preferences.
 * Variant 1 logs the share of a HistoryFilm and shows a toast. Variant 2, built by the
 * UpdateChecker constructor, receives a Context and a File and posts a DispatchTask to the
 * checker's activity UI thread. The untyped fields hold different objects for each variant.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import app.shared.StreamHelpers;
import kotlin.Unit;
import app.text.Regex;
import app.text.StringTruncator;
import app.text.StringUtils;

import com.ixvevel.cerystreamv2.HistoryFilm;

import java.io.File;
import java.io.Serializable;

public final class ShareCallback extends Lambda implements Function2 {
    public final int variant;
    /**
     * The inner Function2 for variant 0, the HistoryFilm for variant 1 and the UpdateChecker for
     * variant 2.
     */
    public final Object target3;
    /**
     * The ShareInboxManager for variant 0, the activity for variant 1 and the second String for
     * variant 2.
     */
    public final Object target4;
    /**
     * The recipient pseudo for variants 0 and 1; the first String handed to DispatchTask for
     * variant 2.
     */
    public final String target2;

    public ShareCallback(int i, Serializable serializable, Object obj, String str) {
        super(2);
        this.variant = i;
        this.target3 = serializable;
        this.target4 = obj;
        this.target2 = str;
    }

    public ShareCallback(UpdateChecker updateChecker, String str, String str2) {
        super(2);
        this.variant = 2;
        this.target3 = updateChecker;
        this.target2 = str;
        this.target4 = str2;
    }

    public final void onShareResult(String str, boolean z) {
        switch (this.variant) {
            case 0:
                ((Function2) this.target3).invoke(z, str);
                if (z) {
                    Object obj = this.target4;
                    Context context = ((ShareInboxManager) obj).appContext;
                    StreamHelpers.checkNotNullExpression(context, "access$getAppContext$p(...)");
                    String str2 = this.target2;
                    StreamHelpers.checkParameterNotNull(str2, "pseudo");
                    String trimmed = StringUtils.trim(str2).toString();
                    // Worked example: "  ab c! " trims to "ab c!" and becomes "ab_c_". Each
                    // character outside letters, digits, _ and - is replaced with _, and the
                    // result is then passed to StringTruncator.truncate with 191.
                    String sanitized = StringTruncator.truncate(191, new Regex("[^a-zA-Z0-9_-]").replace(trimmed, "_"));
                    // Only a non-empty result is stored, so a blank pseudo leaves the previously
                    // saved value in place.
                    if (sanitized.length() > 0) {
                        context.getApplicationContext().getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE).edit().putString("last_share_target_pseudo", sanitized).apply();
                    }
                }
                break;
            default:
                String str3 = this.target2;
                Object obj2 = this.target4;
                if (z) {
                    HistoryFilm historyFilm = (HistoryFilm) this.target3;
                    // isActorShare picks the noun used in the log line.
                    String str4 = historyFilm.isActorShare() ? "Acteur" : "Jaquette";
                    AppUtils companion = RemoteLogger.companion;
                    AppCompatActivity activity = (AppCompatActivity) obj2;
                    companion.getLogger(activity).log("INFO", "Share", str4 + " partagé(e) vers " + str3 + " : " + historyFilm.getTitle(), null);
                    Toast.makeText(activity, "Partage envoyé à " + str3, Toast.LENGTH_SHORT).show();
                } else {
                    AppCompatActivity activity2 = (AppCompatActivity) obj2;
                    // A null message falls back to a generic failure text. Failures use a long
                    // toast and successes a short one.
                    if (str == null) {
                        str = "Échec du partage";
                    }
                    Toast.makeText(activity2, str, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override // app.functions.Logger2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                // invoke receives the Boolean first and the message second, and swaps them for
                // onShareResult.
                onShareResult((String) obj2, ((Boolean) obj).booleanValue());
                return Unit.INSTANCE;
            case 1:
                onShareResult((String) obj2, ((Boolean) obj).booleanValue());
                return Unit.INSTANCE;
            default:
                Context context = (Context) obj;
                File file = (File) obj2;
                // The Context argument is only null-checked; the activity taken from the
                // UpdateChecker is used instead.
                StreamHelpers.checkParameterNotNull(context, "<anonymous parameter 0>");
                StreamHelpers.checkParameterNotNull(file, "file");
                UpdateChecker updateChecker = (UpdateChecker) this.target3;
                Activity activity = updateChecker.activity;
                String str = this.target2;
                Object obj3 = this.target4;
                // The file and both constructor strings are handed to a DispatchTask that runs on
                // the checker's activity UI thread.
                activity.runOnUiThread(new androidx.media3.exoplayer.source.DispatchTask(updateChecker, file, str, (String) obj3, 16));
                return Unit.INSTANCE;
        }
    }
}
