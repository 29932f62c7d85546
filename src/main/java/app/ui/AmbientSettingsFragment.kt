/*
 * Shows and edits two ambient screensaver preferences: the on/off flag ambient_screensaver_enabled
 * and the idle delay ambient_idle_timeout_sec, which is clamped to 5–300 s and moved in 5 s steps.
 * onViewCreated reads both values once to fill the switch, hint and delay label, then attaches
 * listeners that write changes back. The switch goes through AmbientScreensaver.setAmbientEnabled,
 * while the delay buttons write the preference themselves. They then reschedule the idle timer of
 * the activity held in AmbientScreensaver.foregroundActivity, so the new delay applies right away.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import app.shared.StreamHelpers
import com.ixvevel.cerystreamv2.R

class AmbientSettingsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_ambient_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val ctx = requireContext()
        val logger = RemoteLogger.getInstance(ctx)
        val swAmbient = view.findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.swAmbientScreensaver)
        val tvHint = view.findViewById<TextView>(R.id.tvAmbientHint)
        val tvTimeout = view.findViewById<TextView>(R.id.tvTimeoutValue)
        val btnMinus = view.findViewById<Button>(R.id.btnTimeoutMinus)
        val btnPlus = view.findViewById<Button>(R.id.btnTimeoutPlus)

        // Re-reads the stored delay on every call instead of caching it. A missing key shows 60 s,
        // and a stored 2 shows as 5 s after clamping.
        fun showTimeout() {
            val sec = StreamHelpers.coerceIntIn(
                tvTimeout.context.applicationContext.getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE)
                    .getInt("ambient_idle_timeout_sec", 60),
                5,
                300
            )
            tvTimeout.text = "$sec s"
        }

        // Defaults to true, so the switch starts on when no value has been stored yet.
        swAmbient.isChecked = ctx.applicationContext.getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE)
            .getBoolean("ambient_screensaver_enabled", true)
        tvHint.text = if (swAmbient.isChecked) {
            "Activé : délai configurable ci-dessous (hors recherche / lecture / transfert)."
        } else {
            "Désactivé : plus d’écran de veille CeryStream sur cette machine."
        }
        showTimeout()

        // The listener is attached only after the initial isChecked assignment above, so filling
        // in the saved state triggers no write and no log line.
        swAmbient.setOnCheckedChangeListener { _, isChecked ->
            AmbientScreensaver.setAmbientEnabled(ctx, isChecked)
            tvHint.text = if (isChecked) {
                "Activé : délai configurable ci-dessous (hors recherche / lecture / transfert)."
            } else {
                "Désactivé : plus d’écran de veille CeryStream sur cette machine."
            }
            logger.log("INFO", "Ambient", "toggle -> $isChecked", null)
        }

        // Example: stored 295 with delta +5 gives next 300, which is written. At 300, another +5
        // clamps back to 300, so next equals cur and nothing is written, logged or toasted.
        fun bump(delta: Int) {
            val cur = StreamHelpers.coerceIntIn(
                ctx.applicationContext.getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE)
                    .getInt("ambient_idle_timeout_sec", 60),
                5,
                300
            )
            val next = StreamHelpers.coerceIntIn(
                cur + delta,
                5,
                300
            )
            if (next != cur) {
                ctx.applicationContext.getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE).edit()
                    .putInt("ambient_idle_timeout_sec", StreamHelpers.coerceIntIn(next, 5, 300)).apply()
                // Réarme la veille de l'activité courante avec le nouveau délai
                val activity: Activity? = AmbientScreensaver.foregroundActivity.get()
                // When no activity is registered, or it is finishing or destroyed, no timer is
                // touched and only the preference changes.
                if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                    // The pending idle callback is removed first, so only the newly scheduled one,
                    // using the new delay, stays on the handler.
                    AmbientScreensaver.handler.removeCallbacks(AmbientScreensaver.idleRunnable)
                    AmbientScreensaver.scheduleIdle(activity)
                }
                showTimeout()
                RemoteLogger.getInstance(ctx).log("INFO", "Ambient", "Délai veille = $next s", null)
                Toast.makeText(ctx, "Délai veille : $next s", Toast.LENGTH_SHORT).show()
            }
        }
        btnMinus.setOnClickListener { bump(-5) }
        btnPlus.setOnClickListener { bump(+5) }

        AppUtils.applyFocusZoom(swAmbient, 1.06f)
        AppUtils.applyFocusZoom(btnMinus, 1.06f)
        AppUtils.applyFocusZoom(btnPlus, 1.06f)
    }

    companion object {

        /**
         * Moves the screensaver delay by delta seconds within 5–300 s, shows it in tvValue and re-arms
         * the current activity's idle timer, as the fragment's own -5/+5 buttons do.
         */
        @JvmStatic
        fun adjustTimeout(ctx: Context, tvValue: TextView, delta: Int) {
            val prefs = ctx.applicationContext.getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE)
            val cur = StreamHelpers.coerceIntIn(prefs.getInt("ambient_idle_timeout_sec", 60), 5, 300)
            val next = StreamHelpers.coerceIntIn(cur + delta, 5, 300)
            // Returns early at either bound, e.g. at 5 s with delta -5, so nothing is written,
            // rescheduled or shown.
            if (next == cur) return
            prefs.edit().putInt("ambient_idle_timeout_sec", next).apply()
            val activity: Activity? = AmbientScreensaver.foregroundActivity.get()
            if (activity != null && !activity.isFinishing && !activity.isDestroyed) AmbientScreensaver.scheduleIdleCheck(activity)
            tvValue.text = "$next s"
            Toast.makeText(ctx, "Délai veille : $next s", Toast.LENGTH_SHORT).show()
        }
    }
}
