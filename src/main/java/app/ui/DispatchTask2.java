/*
 * Runs one of four small main-thread or background actions, chosen by `kind`, on an untyped owner
 * and argument that each branch casts to the types it expects. Kinds 0 and 1 show long toasts for
 * an UpdateChecker: a download error or an install failure. Kind 2 asks a YoutubeActivity's
 * WebView for focus and logs whether it got it. Any other kind loads the XMLTV programme guide,
 * logs through an optional Function3, and always finishes by clearing the refresh flag and calling
 * an optional completion callback.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import kotlin.jvm.functions.Function3;
import app.cynovan.XmltvEpgLoader;
import app.shared.StreamHelpers;

import com.ixvevel.cerystreamv2.YoutubeActivity;

import kotlin.jvm.functions.Function0;

import java.util.List;

public final class DispatchTask2 implements Runnable {
	public final int kind;
	public final Object owner;
	public final Object argument;

	public DispatchTask2(Object owner, int kind, Object arg) {
		this.kind = kind;
		this.owner = owner;
		this.argument = arg;
	}

	@Override
	public void run() {

		switch (kind) {

			case 0: {

				final UpdateChecker activity = (UpdateChecker) owner;
				Exception e = (Exception) argument;

				StreamHelpers.checkParameterNotNull(activity, "this$0");
				StreamHelpers.checkParameterNotNull(e, "$e");

				// getMessage() may be null, in which case the toast shows the text "null" after
				// the prefix.
				Toast.makeText(activity.activity, "Erreur téléchargement : " + e.getMessage(), Toast.LENGTH_LONG).show();
				return;
			}

			case 1: {

				final UpdateChecker activity = (UpdateChecker) owner;
				String message = (String) argument;

				StreamHelpers.checkParameterNotNull(activity, "this$0");

				// A null message falls back to the fixed reinstall hint, so the toast never shows
				// "null".
				Toast.makeText(activity.activity, message != null ? message : "Installation échouée — retéléchargez via Mise à jour", Toast.LENGTH_LONG).show();
				return;
			}

			/* Redonne le focus à la WebView et journalise le résultat. */

			case 2: {

				final YoutubeActivity owner = (YoutubeActivity) this.owner;
				String reason = (String) this.argument;

				List allowedDomains = YoutubeActivity.allowedDomains;

				StreamHelpers.checkParameterNotNull(owner, "this$0");
				StreamHelpers.checkParameterNotNull(reason, "$reason");

				View webView = owner.webView;

				if (webView == null) {
					StreamHelpers.throwUninitialized("webView");
				}
				boolean focusOk = webView.requestFocus();
				RemoteLogger logger = owner.logger;

				View webView2 = owner.webView;

				if (webView2 == null) {
					StreamHelpers.throwUninitialized("webView");
				}

				// hasFocus() is read after requestFocus(), so the log records both whether the
				// request was accepted and whether focus actually stuck.
				logger.log("INFO", "Youtube", "requestFocus(" + reason + ") ok=" + focusOk + " hasFocus=" + webView2.hasFocus(), null);
				return;
			}

			/* Chargement de l'EPG ; l'indicateur de chargement est toujours remis à false. */

			default: {
				// Both the logger and the completion callback may be null; each use is guarded.
				final Function3 logger = (Function3) this.owner;

				final Function0 done = (Function0) this.argument;

				try {
					int nb = XmltvEpgLoader.loadPrograms();

					if (logger != null) {
						logger.invoke("INFO", "TV-EPG", "EPG chargé — " + nb + " programme(s) en cours");
					}

					// Set only after a successful load, so a failed load leaves the previous value
					// of `loaded` in place.
					XmltvEpgLoader.loaded = true;

				} catch (Exception e3) {
					if (logger != null) {
						logger.invoke("WARN", "TV-EPG", "EPG indisponible: " + e3.getMessage());
					}
				} finally {
					// Done in finally, so the flag is cleared and `done` is invoked after both
					// success and failure, on whichever thread runs this task.
					XmltvEpgLoader.refreshing = false;
					if (done != null) {
						done.invoke();
					}
				}
			}
		}
	}
}
