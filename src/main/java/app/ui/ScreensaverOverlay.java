/*
 * Holds the views and state of an ambient screensaver overlay shown over an Activity. The
 * constructor inflates the overlay layout once and looks up its panel, the two wallpaper image
 * views, and the clock, date, temperature, place and weather-icon views. It also creates a
 * main-looper Handler and an empty item list, and the overlay starts active. The methods shown
 * dismiss or query an optional dialog, load a wallpaper bitmap from the app's assets into a given
 * ImageView, and refresh the clock and a French date line. They touch views, so they belong on the
 * main thread.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.shared.StreamHelpers;
import com.ixvevel.cerystreamv2.R;
import kotlin.jvm.functions.Function0;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class ScreensaverOverlay {
    public final Activity activity;

    public final Function0 lifecycleOwner;

    public final Handler handler;

    public final View view;

    public final View panel;

    public final ImageView wallpaperA;

    public final ImageView wallpaperB;

    public final TextView clockText;

    public final TextView dateText;

    public final TextView temperatureText;

    public final TextView placeText;

    public final ImageView weatherIcon;

    public final ArrayList items;

    public boolean active;

    /**
     * Null until assigned elsewhere. The two dialog helpers below treat null as nothing to dismiss
     * and as not showing.
     */
    public KeyDismissDialog dialog;

    public SlideshowTicker primaryTask;

    public SlideshowTicker secondaryTask;

    public int tick;

    public ScreensaverOverlay(Activity activity, androidx.lifecycle.NoArgAction lifecycleOwner) {
        this.activity = activity;
        this.lifecycleOwner = lifecycleOwner;
        // Bound to the main looper, so anything posted through it runs on the UI thread whichever
        // thread posts it.
        this.handler = new Handler(Looper.getMainLooper());
        // Inflated with a null parent, so layout params from the layout's root tag are not applied
        // until the view is added to a container.
        View inflate = LayoutInflater.from(activity).inflate(R.layout.overlay_ambient_screensaver, null);
        StreamHelpers.checkNotNullExpression(inflate, "inflate(...)");
        this.view = inflate;
        this.panel = inflate.findViewById(R.id.ambientPanel);
        this.wallpaperA = (ImageView) inflate.findViewById(R.id.ambientWallpaperA);
        this.wallpaperB = (ImageView) inflate.findViewById(R.id.ambientWallpaperB);
        this.clockText = (TextView) inflate.findViewById(R.id.tvAmbientClock);
        this.dateText = (TextView) inflate.findViewById(R.id.tvAmbientDate);
        this.temperatureText = (TextView) inflate.findViewById(R.id.tvAmbientTemperature);
        this.placeText = (TextView) inflate.findViewById(R.id.tvAmbientPlace);
        this.weatherIcon = (ImageView) inflate.findViewById(R.id.ivAmbientWeatherIcon);
        this.items = new ArrayList();
        this.active = true;
    }

    /**
     * Does nothing when no dialog has been set.
     */
    public final void dismissDialog() {
        Dialog dialog = this.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public final boolean isDialogShowing() {
        Dialog dialog = this.dialog;
        return dialog != null && dialog.isShowing();
    }

    /**
     * str is a path inside the app's assets. A missing asset makes open throw, and that exception
     * is caught, leaving the view's current image unchanged.
     */
    public final void loadWallpaper(ImageView imageView, String str) {
        // Exceptions are ignored; other throwables propagate once the stream is closed.
        try {
            InputStream open = this.activity.getAssets().open(str);
            try {
                imageView.setImageBitmap(BitmapFactory.decodeStream(open));
            } catch (Throwable th) {
                // The stream is closed on both paths: here with the failure attached before it is
                // rethrown, and below after a successful decode.
                StreamHelpers.closeFinally(open, th);
                throw th;
            }
            StreamHelpers.closeFinally(open, null);
        } catch (Exception unused) {
        }
    }

    public final void updateClock() {
        String concat;
        Activity activity = this.activity;
        this.clockText.setText(AppUtils.formatCurrentTime(activity));
        // Formats the full weekday, day number, full month name and four-digit year with French
        // names. The time zone comes from AppUtils.resolveTimeZone for this activity rather than
        // the formatter's default.
        DateFormat simpleDateFormat = new SimpleDateFormat("EEEE d MMMM yyyy", Locale.FRANCE);
        simpleDateFormat.setTimeZone(AppUtils.resolveTimeZone(activity));
        String format = simpleDateFormat.format(new Date());
        StreamHelpers.checkNotNull(format);
        // French day names come out in lower case, so the first character is upper-cased using
        // French locale rules. For example, a string starting with "lundi" ends up starting with
        // "Lundi". An empty string is shown unchanged.
        if (!(format.length() > 0)) {
            concat = format;
        } else {
            StringBuilder append = new StringBuilder();
            char charAt = format.charAt(0);
            if (Character.isLowerCase(charAt)) {
                Locale locale = Locale.FRANCE;
                StreamHelpers.checkNotNullExpression(locale, "FRANCE");
                concat = StreamHelpers.capitalizeCharLocale(charAt, locale);
            } else {
                // A first character that is not lower case is kept as it is.
                concat = String.valueOf(charAt);
            }
            StringBuilder append2 = append.append((Object) concat);
            String substring = format.substring(1);
            StreamHelpers.checkNotNullExpression(substring, "substring(...)");
            concat = append2.append(substring).toString();
        }
        this.dateText.setText(concat);
    }
}
