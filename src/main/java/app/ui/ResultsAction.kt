/*
 * Runs one of four deferred UI steps chosen by kind, with its inputs passed as five untyped
 * arguments that each branch casts to what it needs. Kind 0 handles finished actor searches, and
 * kind 1 applies a watch state to a whole series. Kind 2 runs a supplied action, then logs, shows
 * a toast and recreates the activity. Any other kind handles loaded seasons. The argument order is
 * a contract with the caller: a value of the wrong type makes the cast throw ClassCastException.
 * As a () -> Unit, an instance can be passed wherever a plain callback is expected.
 */
package app.ui

import android.content.Context
import android.content.Intent
import android.support.v4.media.session.FilmMatcher
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.dialog.AlertDialogBuilder
import androidx.appcompat.app.AlertDialog as LoadingDialog
import app.cynovan.ActorResult
import com.ixvevel.cerystreamv2.ActorResultsActivity
import com.ixvevel.cerystreamv2.HistoryFilm
import com.ixvevel.cerystreamv2.SeriesSeasonsActivity
import com.ixvevel.cerystreamv2.sources.SeasonResult
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import java.io.File
import app.ui.AppUtils as MediaNavigator
import app.ui.DialogActionClickListener2 as ChoiceClickListener

class ResultsAction(
			val arg0: Any?,
			val arg1: Any?,
			val arg2: Any?,
			val arg3: Any?,
			val arg4: Any?,
			val kind: Int
		) : () -> Unit {
			override fun invoke() {
				// Kind 0 expects, in this order, the loading dialog, the film and series result
				// holders, the ActorResultsActivity and the ActorResult.
				if (kind == 0) {
					val dialog = arg0 as LoadingDialog?
					try { if (dialog?.isShowing == true) dialog.dismiss() } catch (ignored: Exception) {}
					@Suppress("UNCHECKED_CAST")
					val films = arg1 as app.runtime.ResultHolder<List<Any?>>
					@Suppress("UNCHECKED_CAST")
					val series = arg2 as app.runtime.ResultHolder<List<Any?>>
					// No results gives a warning log and a toast; exactly one non-empty list opens
					// its covers directly; two non-empty lists ask the user to pick one.
					if (films.element.isEmpty() && series.element.isEmpty()) {
						val activity = arg3 as ActorResultsActivity
						activity.logger.log("WARN", "ActorResults", "Aucun résultat pour: " + (arg4 as ActorResult).name, null)
						MediaNavigator.showToast(activity as Context, "Aucun résultat trouvé")
					} else if (films.element.isNotEmpty() && series.element.isEmpty()) {
						ActorResultsActivity.openCoverResults(arg3 as ActorResultsActivity, (arg4 as ActorResult).name, films.element, isSeries = false)
					} else if (films.element.isEmpty() && series.element.isNotEmpty()) {
						ActorResultsActivity.openCoverResults(arg3 as ActorResultsActivity, (arg4 as ActorResult).name, series.element, isSeries = true)
					} else {
						val activity = arg3 as ActorResultsActivity
						val actor = arg4 as ActorResult
						val builder = AlertDialogBuilder(activity).setTitle(actor.name)
						// The labels carry the counts: 3 films and 2 series give "Films (3)" and
						// "Séries (2)".
						builder.setItems(
							arrayOf<CharSequence>("Films (" + films.element.size + ")", "Séries (" + series.element.size + ")"),
							ChoiceClickListener(activity, actor, films, series, 1)
						)
						builder.setNegativeButton("Annuler", null)
						builder.show()
					}
				} else if (kind == 1) {
					// Kind 1 expects the activity, the series title, the chosen WatchState, a
					// RemoteLogger and the message used for both the log and the toast.
					val activity = arg0 as androidx.appcompat.app.AppCompatActivity
					val title = arg1 as String
					val status = arg2 as WatchState
					// The series-level entry is keyed by the cleaned title plus "|SERIES".
					val key = FilmMatcher.cleanTitle(title) + "|SERIES"
					when (status) {
						WatchState.UNSEEN -> {
							val map = MediaNavigator.loadWatchData(activity)
							map.remove(key)
							// … et toutes les autres entrées enregistrées sous cette série.
							val seriesPrefix = FilmMatcher.cleanTitle(title) + "|"
							val albumKeys = ArrayList<String>()
							val it = map.keys()
							while (it.hasNext()) {
								val k = it.next()
								// With cleaned title t, keys such as "t|SERIES" or "t|S1E2" match,
								// while "t|MOVIE" does not, since it has neither "|S" nor the
								// "|SERIES" suffix.
								if (k.startsWith(seriesPrefix) && (k.contains("|S") || k.endsWith("|SERIES"))) albumKeys.add(k)
							}
							// Removal happens after the loop so the JSON object is not changed
							// while its key iterator is in use.
							albumKeys.forEach { map.remove(it) }
							// The whole remaining map is written back as JSON text, replacing the
							// watch file's contents.
							MediaNavigator.getWatchFile(activity).writeText(map.toString())
							// Nettoie aussi l'éventuelle position de lecture globale (resume.json)
							// de tous les épisodes de cette série.
							val cleanBase = FilmMatcher.cleanTitle(title)
							val rfile = File(activity.applicationContext.filesDir, "resume.json")
							// A missing or unparsable resume.json gives null, and this cleanup is
							// skipped.
							val robj = try {
								if (rfile.exists()) JSONObject(rfile.readText()) else null
							} catch (ignored: Exception) { null }
							if (robj != null) {
								// Only "ep:" keys are checked, and the prefix is stripped before
								// matching against the series.
								val toRemove = robj.keys().asSequence()
									.filter { it.startsWith("ep:") && MediaNavigator.matchesSeries(it.removePrefix("ep:"), cleanBase, title) }
									.toList()
								// The file is rewritten only when at least one entry was removed.
								if (toRemove.isNotEmpty()) {
									toRemove.forEach { robj.remove(it) }
									rfile.writeText(robj.toString())
								}
							}
						}
						WatchState.IN_PROGRESS -> MediaNavigator.putStatus(activity, key, "in_progress")
						WatchState.WATCHED -> MediaNavigator.putStatus(activity, key, "watched")
					}
					(arg3 as RemoteLogger).log("INFO", "FilmWatch", (arg4 as String) + " (série): " + title, null)
					Toast.makeText(activity, arg4 as String, Toast.LENGTH_SHORT).show()
					// Recreating the activity redraws it with the updated watch state.
					activity.recreate()
				} else if (kind == 2) {
					(arg0 as () -> Unit).invoke()
					(arg1 as RemoteLogger).log("INFO", "FilmWatch", (arg2 as String) + ": " + (arg3 as String), null)
					val activity = arg4 as androidx.appcompat.app.AppCompatActivity
					Toast.makeText(activity, arg2 as String, Toast.LENGTH_SHORT).show()
					activity.recreate()
				} else {
					// Any other kind expects the loading dialog, the activity, the logger, the
					// season list and the HistoryFilm.
					val dialog = arg0 as LoadingDialog?
					val activity = arg1 as AppCompatActivity
					val logger = arg2 as RemoteLogger
					@Suppress("UNCHECKED_CAST")
					val seasons = arg3 as List<SeasonResult>
					val film = arg4 as HistoryFilm
					try { if (dialog?.isShowing == true) dialog.dismiss() } catch (ignored: Exception) {}
					// The seasons can arrive after the activity has started closing; in that case
					// only a log entry is made, with no toast and no navigation.
					if (activity.isFinishing || activity.isDestroyed) {
						MediaNavigator.logInfo(logger, "activité fermée pendant saisons")
					} else {
						MediaNavigator.logInfo(logger, "saisons OK")
						if (seasons.isEmpty()) {
							logger.log("WARN", "SeriesNavigation", "Aucune saison pour " + film.title, null)
							MediaNavigator.showToast(activity as Context, "Aucune saison trouvée")
						} else {
							// The grouped count adds per-source totals in map form, for example
							// {a=2, b=1}.
							logger.log("INFO", "SeriesNavigation", "Ouverture saisons: " + seasons.size + " pour " + film.title + " " + seasons.groupBy { it.source }.mapValues { it.value.size }, null)
							val intent = Intent(activity, SeriesSeasonsActivity::class.java)
							intent.putExtra("title", film.title)
							// Copied into an ArrayList so the extra matches putExtra's
							// Serializable overload.
							intent.putExtra("seasons", ArrayList(seasons))
							activity.startActivity(intent)
						}
					}
				}
			}
		}
