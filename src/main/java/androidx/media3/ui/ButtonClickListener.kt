package androidx.media3.ui

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.widget.EditText
import android.widget.Toast
import androidx.media3.exoplayer.ExoPlayer
import app.cynovan.ActorResult
import app.ui.ActorPanel
import app.ui.RemoteLogger
import app.ui.ShareUi
import com.ixvevel.cerystreamv2.ActorFavoritesActivity
import com.ixvevel.cerystreamv2.DownloadsBrowserActivity
import com.ixvevel.cerystreamv2.PlayerActivity
import com.ixvevel.cerystreamv2.SettingsActivity

/**
 * Dialog button and item handlers, chosen by mode; first and second are cast to the types that
 * mode expects. For item lists, which is the chosen row.
 */
class ButtonClickListener(val first: Any?, val mode: Int, val second: Any?) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (mode) {
            // Favourite actor menu: "Retirer des favoris", "Partager", "Annuler".
            1 -> {
                val activity = first as ActorFavoritesActivity
                val actor = second as ActorResult
                when (which) {
                    0 -> {
                        activity.favoritesManager.removeFavorite(actor.name)
                        activity.logger.log("INFO", "ActorFavorites", "Retiré des favoris: " + actor.name, null)
                        Toast.makeText(activity, "Retiré des favoris", Toast.LENGTH_SHORT).show()
                        activity.loadFavorites()
                    }
                    1 -> ShareUi.shareActor(activity, actor)
                }
            }

            // "Supprimer" of the delete confirmation: the listed files are the current selection.
            2 -> (first as DownloadsBrowserActivity).deleteSelectedFiles()

            // Same menu on the home actor panel.
            3 -> {
                val panel = first as ActorPanel
                val actor = second as ActorResult
                when (which) {
                    0 -> {
                        panel.favoritesRepo.removeFavorite(actor.name)
                        panel.logger.log("INFO", "HomeActorPanel", "Retiré des favoris: " + actor.name, null)
                        Toast.makeText(panel.activity, "Retiré des favoris", Toast.LENGTH_SHORT).show()
                        panel.refresh()
                    }
                    1 -> ShareUi.shareActor(panel.activity, actor)
                }
            }

            // "Paramètres Android" after a failed location detection.
            5 -> {
                val context = first as Context
                val message = second as String
                try {
                    context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                } catch (e: Exception) {
                    try {
                        context.startActivity(Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    } catch (e2: Exception) {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                    }
                }
            }

            // Senior mode: the settings open only with the password the field's hint gives.
            6 -> {
                val input = first as EditText
                val activity = second as Activity
                val logger = RemoteLogger.getLogger(activity)
                if (input.text.toString().trim() == "0000") {
                    logger.log("INFO", "SeniorMode", "Mot de passe OK — ouverture paramètres", null)
                    activity.startActivity(Intent(activity, SettingsActivity::class.java))
                } else {
                    logger.log("WARN", "SeniorMode", "Mot de passe incorrect", null)
                    Toast.makeText(activity, "Mot de passe incorrect", Toast.LENGTH_SHORT).show()
                }
            }

            // Player "Options" menu.
            7 -> {
                @Suppress("UNCHECKED_CAST")
                val options = first as Array<String>
                val activity = second as PlayerActivity
                val choice = options.getOrNull(which) ?: return
                activity.logger.log("INFO", "Player", "SESSION #${activity.sessionId} Options choix=$choice", null)
                when (choice) {
                    "Qualité vidéo" -> activity.showQualityPicker()
                    "Langue audio" -> activity.showAudioLanguagePicker()
                    "Piste audio" -> activity.showAudioPicker()
                    "3D" -> activity.toggle3D()
                    "Vitesse" -> activity.showSpeedPicker()
                    "Plein écran" -> activity.toggleFullscreen()
                }
            }

            // "OK" of "Torrent indisponible": this stream is given up.
            8 -> (second as PlayerActivity).abortPlayback(first as ExoPlayer)
        }
    }
}
