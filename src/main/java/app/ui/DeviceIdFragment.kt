/*
 * Shows this device's identifiers and whether it is linked to a site account, and handles linking
 * and unlinking from this screen. onViewCreated binds the views, draws them with refreshViews and
 * wires the two buttons. If the preferences hold a link token but the device is not linked yet, it
 * resumes polling through LinkApi. Both linking paths report progress in tvAccountStatus, lock the
 * connect button while waiting, and redraw the whole panel when LinkApi calls back. Unlinking only
 * clears preference keys and redraws.
 */
package app.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.device.DeviceInfo
import com.ixvevel.cerystreamv2.R
import app.ui.AppUtils as MediaNavigator

class DeviceIdFragment : Fragment() {

        /**
         * These view fields are assigned in onViewCreated, so refreshViews and the click handlers
         * must not run before it, or the lateinit access throws.
         */
        lateinit var tvAccountStatus: TextView
        lateinit var tvAccountUsername: TextView
        lateinit var tvHardwareIdValue: TextView
        lateinit var tvFullLogIdValue: TextView
        lateinit var tvDeviceModelValue: TextView
        lateinit var btnConnect: Button
        lateinit var btnDisconnect: Button

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View = inflater.inflate(R.layout.fragment_device_id, container, false)

        override fun onDestroyView() {
            // Sets the shared LinkApi.polling flag to false as the view goes away; any completion
            // callbacks that still arrive are also dropped by their isAdded checks.
            LinkApi.polling.set(false)
            super.onDestroyView()
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            val ctx = requireContext()
            tvAccountStatus = view.findViewById(R.id.tvAccountStatus)
            tvAccountUsername = view.findViewById(R.id.tvAccountUsername)
            tvHardwareIdValue = view.findViewById(R.id.tvHardwareIdValue)
            tvFullLogIdValue = view.findViewById(R.id.tvFullLogIdValue)
            tvDeviceModelValue = view.findViewById(R.id.tvDeviceModelValue)
            btnConnect = view.findViewById(R.id.btnConnectAccount)
            btnDisconnect = view.findViewById(R.id.btnDisconnectAccount)
            // Runs before the resume check, which may then replace tvAccountStatus with its
            // waiting message.
            refreshViews(ctx)

            btnConnect.setOnClickListener { connectAccount() }
            btnDisconnect.setOnClickListener { disconnectAccount(ctx) }
            MediaNavigator.applyFocusZoom(btnConnect, 1.1f, true, null, 20)
            MediaNavigator.applyFocusZoom(btnDisconnect, 1.1f, true, null, 20)

            // Reprise : un jeton de liaison est enregistré mais le compte n'est pas encore lié
            val sp = ctx.applicationContext.getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE)
            // Trimming makes a whitespace-only token count as absent, and a missing key falls back
            // to the empty default.
            val token = sp.getString("app_link_token", "")?.trim().orEmpty()
            if (token.isNotEmpty() && !DeviceInfo.isLinked(ctx)) {
                tvAccountStatus.text = "En attente de création du compte sur le site…"
                setConnectBusy(true)
                // The first lambda writes each status text into tvAccountStatus; the trailing
                // lambda receives the final outcome.
                LinkApi.startLinkPolling(ctx, token, { status -> tvAccountStatus.text = status }) { linked, username, error ->
                    if (!isAdded) return@startLinkPolling
                    setConnectBusy(false)
                    if (linked) {
                        refreshViews(ctx)
                        // With username "abc" the toast reads "Compte connecté : abc"; a null
                        // username leaves just "Compte connecté".
                        Toast.makeText(ctx, "Compte connecté" + (username?.let { " : $it" } ?: ""), Toast.LENGTH_LONG).show()
                    } else {
                        refreshViews(ctx)
                        MediaNavigator.toastLong(ctx, error ?: "Liaison non terminée")
                    }
                }
            }
        }

        /** Verrouille le bouton pendant que la liaison est en cours. */
        fun setConnectBusy(busy: Boolean) {
            // Le bouton peut ne pas encore être initialisé.
            if (!this::btnConnect.isInitialized) return
            // isClickable blocks clicks and alpha 0.55 dims the button; both are restored when
            // busy is false.
            btnConnect.isClickable = !busy
            btnConnect.alpha = if (busy) 0.55f else 1f
        }

        /**
         * Reads every value from DeviceInfo on each call, so it can be called again after any
         * change in link state to redraw the whole panel.
         */
        fun refreshViews(ctx: Context) {
            tvHardwareIdValue.text = DeviceInfo.getHardwareId(ctx)
            tvFullLogIdValue.text = DeviceInfo.getFullLogId(ctx)
            tvDeviceModelValue.text = android.os.Build.MODEL
            if (DeviceInfo.isLinked(ctx)) {
                tvAccountStatus.text = "Connecté"
                tvAccountUsername.visibility = View.VISIBLE
                tvAccountUsername.text = "Pseudo site : ${DeviceInfo.getSiteUsername(ctx)}\nMachine : ${DeviceInfo.getMachineName(ctx)}"
                btnConnect.text = "Reconnecter"
                btnDisconnect.visibility = View.VISIBLE
            } else {
                tvAccountStatus.text = "Non connecté"
                tvAccountUsername.visibility = View.GONE
                btnConnect.text = "Se connecter"
                btnDisconnect.visibility = View.GONE
            }
            // bouton déconnecter visible ⇒ il joue le rôle « suivant » du D-pad
            btnConnect.nextFocusDownId =
                if (btnDisconnect.visibility == View.VISIBLE) R.id.btnDisconnectAccount else R.id.btnConnectAccount
        }

        /**
         * Starts a new link flow instead of polling a stored token; the busy state and status text
         * are set first so progress shows at once.
         */
        private fun connectAccount() {
            val ctx = requireContext()
            setConnectBusy(true)
            tvAccountStatus.text = "Génération du lien de création…"
            LinkApi.startLinkFlow(ctx, { status -> tvAccountStatus.text = status }) { linked, username, error ->
                if (!isAdded) return@startLinkFlow
                setConnectBusy(false)
                // Redraws before checking the outcome, so in either case the flow's last status
                // text is replaced by the stored link state.
                refreshViews(ctx)
                if (linked) {
                    Toast.makeText(ctx, "Compte connecté" + (username?.let { " : $it" } ?: "") + ".", Toast.LENGTH_LONG).show()
                } else {
                    MediaNavigator.toastLong(ctx, error ?: "Liaison non terminée")
                }
            }
        }

        private fun disconnectAccount(ctx: Context) {
            // Removes the linked flag, the site username and the link token from the same
            // preference file that onViewCreated reads, so a later view creation does not resume
            // polling. apply updates memory at once and writes to disk in the background.
            ctx.applicationContext.getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE).edit()
                .remove(DeviceInfo.KEY_LINKED).remove(DeviceInfo.KEY_SITE_USERNAME).remove("app_link_token").apply()
            refreshViews(ctx)
            Toast.makeText(ctx, "Compte déconnecté", Toast.LENGTH_SHORT).show()
        }
    }
