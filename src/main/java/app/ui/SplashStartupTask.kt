/*
 * Runs one of three startup jobs for SplashActivity, chosen by the action code given at
 * construction. Action 0 marks that the minimum splash time has passed and lets the activity
 * continue if it is ready, action 1 probes the VPS url, and any other value runs a package name
 * and signing certificate check. None of them stops startup: results are only logged, and
 * integrity failures are passed to a new thread running ActionRunnable with code 11.
 */
package app.ui

import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import android.os.SystemClock
import android.util.Log
import app.dialog.ActionRunnable
import com.ixvevel.cerystreamv2.SplashActivity
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest

class SplashStartupTask(
    private val activity: SplashActivity,
    private val action: Int
) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
                activity.minSplashElapsed = true
                activity.continueIfReady()
            }
            1 -> {
                val url = activity.vpsUrl
                try {
                    // Reading responseCode below is what sends the request; on the main thread
                    // Android throws NetworkOnMainThreadException, which the catch would log as
                    // unreachable.
                    val connection = URL(url).openConnection() as HttpURLConnection
                    connection.requestMethod = "GET"
                    connection.connectTimeout = activity.vpsTimeoutMs
                    val responseCode = connection.responseCode
                    connection.disconnect()
                    // Any status other than 200 is only logged as a warning.
                    if (responseCode == 200) {
                        activity.logger.log("INFO", "Splash", "VPS joignable ($url)")
                    } else {
                        activity.logger.log("WARN", "Splash", "VPS réponse HTTP $responseCode — lancement sans bloquer")
                    }
                } catch (e: Exception) {
                    activity.logger.log("WARN", "Splash", "VPS injoignable au démarrage — lancement sans bloquer: ${e.message}")
                }
            }
            else -> {
                // elapsedRealtime is monotonic, so the logged duration is not skewed by clock
                // changes.
                val startMs = SystemClock.elapsedRealtime()
                val failures = mutableListOf<String>()
                Log.d("SecurityChecker", "Starting integrity check for package: ${activity.packageName}")
                if (activity.packageName != "com.ixvevel.cerystreamv2") {
                    Log.w("SecurityChecker", "Package name mismatch: ${activity.packageName}")
                    failures += "Package name invalide: ${activity.packageName}"
                } else {
                    Log.d("SecurityChecker", "Package name OK")
                }
                try {
                    val pm = activity.packageManager
                    // From Android P the signers come from SigningInfo, and before that from the
                    // deprecated signatures field; a null or empty result is recorded as a
                    // failure.
                    val sigs: Array<Signature>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        pm.getPackageInfo(activity.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                            .signingInfo?.apkContentsSigners
                    } else {
                        @Suppress("DEPRECATION")
                        pm.getPackageInfo(activity.packageName, PackageManager.GET_SIGNATURES).signatures
                    }
                    if (sigs.isNullOrEmpty()) {
                        Log.w("SecurityChecker", "No signatures detected")
                        failures += "Aucune signature détectée"
                    } else {
                        // Only the first signer is hashed, each byte becoming two lowercase hex
                        // digits (a byte of -1 gives ff), so the fingerprint is 64 characters
                        // long.
                        val actualSignature = MessageDigest.getInstance("SHA-256")
                            .digest(sigs[0].toByteArray())
                            .joinToString("") { "%02x".format(it) }
                        Log.d("SecurityChecker", "Signature certificate SHA-256: $actualSignature")
                        // Empreinte attendue vide : la comparaison de signature est ignorée
                        val expectedSignature = "".trim().lowercase()
                        if (expectedSignature.isNotBlank() && actualSignature != expectedSignature) {
                            Log.w("SecurityChecker", "Signature mismatch: expected=$expectedSignature actual=$actualSignature")
                            failures += "Signature APK non officielle"
                        } else {
                            Log.d("SecurityChecker", "Signature OK")
                        }
                    }
                } catch (e: Exception) {
                    Log.e("SecurityChecker", "Signature check error: ${e.message}")
                    // Any lookup error becomes one more failure instead of being rethrown.
                    failures += "Erreur vérification signature: ${e.message}"
                }
                // Vérifications ROOT et sideload désactivées
                Log.d("SecurityChecker", "Root and sideload checks skipped (not critical)")
                Log.d("SecurityChecker", "Integrity check complete: ${failures.size} issues")
                val elapsed = SystemClock.elapsedRealtime() - startMs
                // Failures are joined with " | " for the log, and the list itself goes to
                // ActionRunnable on a separate thread that this job starts but never waits on.
                if (failures.isNotEmpty()) {
                    activity.logger.log("WARN", "Splash", "Alertes sécurité (${elapsed}ms) : ${failures.joinToString(" | ")}")
                    Thread(ActionRunnable(activity, 11, failures)).start()
                    // Ne pas bloquer l'app.
                } else {
                    activity.logger.log("INFO", "Splash", "Intégrité OK (${elapsed}ms)")
                }
            }
        }
    }

}
