/*
 * Runnable that drives a screensaver overlay, its behaviour fixed by the kind value. Kind 0
 * updates the clock and posts itself again on the owner's handler every 30 s. Any other kind moves
 * to the next wallpaper URL and cross-fades between the two wallpaper image views. Both do nothing
 * once the overlay's dialog is no longer showing, and the clock path then stops posting itself,
 * which ends its loop.
 */
package app.ui;

import android.widget.ImageView;

import app.dialog.ActionRunnable;

/** Kind 0 refreshes the clock every 30 s; other kinds cross-fade to the next wallpaper. */
public final class SlideshowTicker implements Runnable {
    public final ScreensaverOverlay owner;
    public final int kind;

    public SlideshowTicker(ScreensaverOverlay owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        int i = this.kind;
        ScreensaverOverlay ambientScreensaver2 = this.owner;
        switch (i) {
            case 0:
                if (ambientScreensaver2.isDialogShowing()) {
                    ambientScreensaver2.updateClock();
                    // Reposting happens only while the dialog is showing, so the loop ends on its
                    // own after the dialog closes.
                    ambientScreensaver2.handler.postDelayed(this, 30000L);
                }
                return;
            default:
                if (ambientScreensaver2.isDialogShowing()) {
                    int i2 = ambientScreensaver2.tick + 1;
                    // Wraps the index around the item list, for example with 3 items tick 2
                    // becomes 0. The list must be non-empty, since its size is the modulus.
                    ambientScreensaver2.tick = i2 % ambientScreensaver2.items.size();
                    String str = (String) ambientScreensaver2.items.get(ambientScreensaver2.tick);
                    boolean z = ambientScreensaver2.active;
                    ImageView imageView = ambientScreensaver2.wallpaperA;
                    ImageView imageView2 = ambientScreensaver2.wallpaperB;
                    // active chooses the roles: when true, wallpaperB is the incoming view and
                    // wallpaperA fades out; when false, the roles are swapped.
                    ImageView imageView3 = z ? imageView2 : imageView;
                    ImageView imageView4 = z ? imageView : imageView2;
                    // Running fades are cancelled first, so a tick that comes early does not leave
                    // two animations fighting over the same alpha.
                    imageView3.animate().cancel();
                    imageView4.animate().cancel();
                    ambientScreensaver2.loadWallpaper(imageView3, str);
                    // The incoming view starts fully transparent, so its 900 ms fade-in runs
                    // alongside the outgoing view's 900 ms fade-out.
                    imageView3.setAlpha(0.0f);
                    imageView4.animate().alpha(0.0f).setDuration(900L).start();
                    imageView3.animate().alpha(1.0f).setDuration(900L).withEndAction(new ActionRunnable(ambientScreensaver2, 9, this)).start();
                    // Flipped at once, not at animation end, so the next tick swaps which view is
                    // incoming.
                    ambientScreensaver2.active = !ambientScreensaver2.active;
                    return;
                }
                return;
        }
    }
}
