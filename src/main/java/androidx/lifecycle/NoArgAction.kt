package androidx.lifecycle

import android.app.Activity
import android.app.Dialog
import app.ui.AmbientScreensaver
import com.ixvevel.cerystreamv2.FavoritesActivity
import com.ixvevel.cerystreamv2.MangaFavoritesActivity
import com.ixvevel.cerystreamv2.SeriesFavoritesActivity

/**
 * Callbacks without arguments, chosen by mode; target is cast to the type that mode expects.
 */
class NoArgAction(val mode: Int, val target: Any?) : () -> Unit {
    override fun invoke() {
        when (mode) {
            // The screensaver was closed: the idle clock restarts and the screen is redrawn.
            1 -> {
                val activity = target as Activity
                AmbientScreensaver.markUserActive(activity)
                AmbientScreensaver.postDecorRedraw(activity)
            }
            // A favourite was removed from its card: the list is reloaded.
            2 -> (target as FavoritesActivity).loadFavorites(false)
            4 -> (target as MangaFavoritesActivity).loadFavorites(false)
            6 -> (target as SeriesFavoritesActivity).loadFavorites(false)
            // Search abandoned: the loading dialog goes.
            5 -> {
                val dialog = target as Dialog
                if (dialog.isShowing) dialog.dismiss()
            }
        }
    }
}
