/*
 * Runs one update or install of an APK: it reads the URL, version, file name and change list from
 * the launching intent, asks for the unknown-sources permission if it is missing, then installs a
 * valid cached APK directly or runs the download task on a single background thread. startInstall
 * fills the shared static fields of ApkInstallHelper, tries the VIEW intent first and falls back
 * to a PackageInstaller session with a delayed retry task. The finished flag is shared by every
 * exit path (back, error, success), so only the first one to run updates the screen and schedules
 * the close. onResume and checkAlreadyUpdated detect a finished self-update by comparing the
 * installed version with the expected one.
 */
package com.ixvevel.cerystreamv2

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.KeyEvent
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.DelayedJob
import androidx.appcompat.app.AppCompatActivity
import app.shared.StreamHelpers
import app.ui.ApkInstallHelper
import app.ui.InstallRetryTask
import app.ui.AppUtils as MediaNavigator
import app.ui.ProgressLambda
import app.ui.RemoteLogger
import app.ui.TextHelpers
import app.ui.UpdateProgressRunnable
import app.ui.UpdateProgressRunnable as UpdateProgressTask
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.Executors

/**
 * Écran de mise à jour.
 * Flux : autorisation MANAGE_UNKNOWN_APP_SOURCES si absente → APK en cache ou téléchargement
 * → installateur (ACTION_VIEW, repli PackageInstaller).
 */
class UpdateProgressActivity : AppCompatActivity() {

    /**
     * A single thread, so downloads run one at a time off the UI thread; onBackPressed and
     * onDestroy call shutdownNow on it, which interrupts a running download.
     */
    private val executor = Executors.newSingleThreadExecutor()
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    lateinit var logger: RemoteLogger

    // Surveillance de l'installation, relancée après l'ouverture de l'installateur
    private val timeoutTask = DelayedJob(8, this)

    /**
     * Set once by onBackPressed, showError or finishWithRelaunch; those methods and startInstall
     * return early when it is already true, so later results cannot reopen a closed flow.
     */
    @JvmField var finished = false
    /**
     * True from startInstall until an exit path runs; onResume uses it to check the result when
     * the user comes back from the system installer.
     */
    private var waitingForInstall = false
    @JvmField var updateUrl: String = ""

    /**
     * Replaced by "nouvelle" in onCreate when blank; that value selects the generic titles and
     * turns off the version check in checkAlreadyUpdated.
     */
    private var versionName: String = ""
    @JvmField var apkFileName: String = ""

    /**
     * Set by startInstall; while it is null the install button click does nothing.
     */
    @JvmField var apkFile: File? = null

    private var progressValue: Int = 0

    private lateinit var changesText: TextView

    private lateinit var percentText: TextView

    private lateinit var progressBar: ProgressBar

    lateinit var statusText: TextView

    private lateinit var titleText: TextView

    lateinit var installButton: Button

    private var changes: List<String> = emptyList()
    /**
     * True when the intent says so or when the APK name lacks the CeryStreamV2- prefix; it lifts
     * the minimum-size rule and turns off the version check and the app relaunch.
     */
    private var foreignApp: Boolean = false

    /**
     * Sends a back key press (ACTION_DOWN only) to onBackPressed and consumes it, so the key
     * release reaches super unchanged.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) { onBackPressed(); return true }
        return super.dispatchKeyEvent(event)
    }

    /**
     * The result code is ignored; the permission is checked again directly, because only that
     * state decides whether the flow can continue.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_INSTALL_UNKNOWN) {
            if (ApkInstallHelper.canInstallPackages(this)) startUpdateFlow() else showError("Autorisation d'installation refusée")
        }
    }

    /**
     * The first back press cancels the download and install timers and closes the screen; once
     * finished is set, back works as usual.
     */
    override fun onBackPressed() {
        if (finished) { super.onBackPressed(); return }
        finished = true
        waitingForInstall = false
        mainHandler.removeCallbacks(timeoutTask)
        ApkInstallHelper.cancelTimeout()
        executor.shutdownNow()
        Toast.makeText(this, "Mise à jour annulée", Toast.LENGTH_SHORT).show()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger = RemoteLogger.getInstance(this)
        setContentView(R.layout.activity_update_progress)

        titleText = findViewById(R.id.updateTitle)
        changesText = findViewById(R.id.updateChangesText)
        statusText = findViewById(R.id.updateStatusText)
        percentText = findViewById(R.id.updatePercentText)
        progressBar = findViewById(R.id.updateProgressBar)
        installButton = findViewById(R.id.btnOpenInstaller)
        MediaNavigator.applyFocusZoom(installButton, 1.08f)
        installButton.setOnClickListener { startInstall(apkFile ?: return@setOnClickListener) }

        updateUrl = intent.getStringExtra("update_progress_url") ?: ""
        versionName = intent.getStringExtra("update_progress_version") ?: ""
        foreignApp = intent.getBooleanExtra("update_progress_foreign_app", false)
        changes = intent.getStringArrayListExtra("update_progress_changes")
            ?.filter { it.isNotBlank() } ?: emptyList()

        // A supplied name is kept only if it ends in ".apk" (any case). Otherwise it is built from
        // the version, e.g. version "2.3" gives "CeryStreamV2-2.3.apk", or "app-2.3.apk" for a
        // foreign app. A blank version gives "CeryStreamV2-.apk" here, because the "nouvelle"
        // substitution comes later.
        apkFileName = intent.getStringExtra("update_progress_apk_name")
            ?.takeIf { it.endsWith(".apk", true) }
            ?: if (foreignApp) TextHelpers.buildThree("app-", versionName, ".apk")
            else TextHelpers.buildThree("CeryStreamV2-", versionName, ".apk")

        // Un APK qui ne porte pas le nom CeryStreamV2- n'est pas une auto-MAJ CeryStream
        if (!foreignApp && !apkFileName.startsWith("CeryStreamV2-", ignoreCase = true)) {
            // Example: name "player.apk" with the foreign extra false becomes foreign here, so the
            // 18,000,000-byte minimum and the relaunch no longer apply.
            foreignApp = true
        }

        logger.log(
            "INFO",
            "Update",
            "onCreate url=$updateUrl version=$versionName apk=$apkFileName foreign=$foreignApp " +
                "changes=${changes.size} canInstall=${ApkInstallHelper.canInstallPackages(this)} " +
                "sdk=${Build.VERSION.SDK_INT} model=${Build.MODEL}"
        )
        // showError schedules the close after 4 s; the return stops the rest of setup.
        if (updateUrl.isBlank()) { showError("Paramètres de mise à jour invalides"); return }

        if (versionName.isBlank()) versionName = "nouvelle"
        // Example: foreign with version "1.4" gives "Installation 1.4"; not foreign with a blank
        // version gives "Mise à jour CeryStream".
        titleText.text = when {
            foreignApp && versionName == "nouvelle" -> "Installation"
            foreignApp -> "Installation $versionName"
            versionName == "nouvelle" -> "Mise à jour CeryStream"
            else -> "Mise à jour $versionName"
        }
        if (changes.isEmpty()) {
            changesText.visibility = TextView.GONE
            changesText.text = ""
        } else {
            changesText.visibility = TextView.VISIBLE
            changesText.text = changes.joinToString("\n") { "• $it" }
        }
        logger.scheduleFlush()
        // Without the permission the bar stays indeterminate and the settings screen opens; the
        // flow continues in onActivityResult with REQ_INSTALL_UNKNOWN.
        if (!ApkInstallHelper.canInstallPackages(this)) {
            logger.log("WARN", "Update", "Autorisation installation manquante — écran settings")
            showDownloadProgress(0, -1, true)
            statusText.text = "Autorisation installation requise…"
            startActivityForResult(
                Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(Uri.parse("package:$packageName")),
                REQ_INSTALL_UNKNOWN
            )
        } else {
            startUpdateFlow()
        }
    }

    /**
     * Marks the helper as abandoned before cancelling its timeout. It then abandons the recorded
     * session (a sessionId of 0 or more means one was created) and every session this app still
     * owns. Each abandon failure is ignored so the loop continues, and the callback and helper
     * state are cleared last.
     */
    override fun onDestroy() {
        waitingForInstall = false
        mainHandler.removeCallbacks(timeoutTask)
        executor.shutdownNow()
        ApkInstallHelper.abandoned = true
        ApkInstallHelper.cancelTimeout()
        try {
            if (ApkInstallHelper.sessionId >= 0) {
                try {
                    packageManager.packageInstaller.abandonSession(ApkInstallHelper.sessionId)
                    RemoteLogger.getInstance(this).log("INFO", ApkInstallHelper.installSource, "Install abandonnée session=${ApkInstallHelper.sessionId} (sortie app)")
                } catch (_: Exception) {}
            }
            val installer = packageManager.packageInstaller
            installer.mySessions.forEach { session ->
                try { installer.abandonSession(session.sessionId) } catch (_: Exception) {}
            }
        } catch (e: Exception) {
            RemoteLogger.getInstance(this).log("WARN", "Update", "abortPendingInstalls: ${e.message}")
        }
        ApkInstallHelper.pendingCallback = null
        ApkInstallHelper.resetState()
        super.onDestroy()
    }

    /**
     * When the user returns from the installer, a matching version ends the flow. Otherwise the
     * install button is shown again so the installer can be reopened.
     */
    override fun onResume() {
        super.onResume()
        if (waitingForInstall && !finished) {
            checkAlreadyUpdated()
            if (!finished) showInstallButton()
        }
    }

    /**
     * Needs an exact string match between the installed versionName and the expected one. Foreign
     * installs and the "nouvelle" placeholder are skipped because they cannot be matched. Lookup
     * errors are ignored, so the screen keeps waiting.
     */
    private fun checkAlreadyUpdated() {
        if (foreignApp) return
        if (versionName.isBlank() || versionName == "nouvelle") return
        try {
            if (packageManager.getPackageInfo(packageName, 0).versionName == versionName) {
                finishWithRelaunch()
            }
        } catch (_: Exception) {}
    }

    /**
     * Ends the flow: it stops both timers, shows the message on screen and in a toast, and closes
     * the screen after 4000 ms. It does nothing if the flow has already ended.
     */
    fun showError(msg: String) {
        if (finished) return
        finished = true
        waitingForInstall = false
        mainHandler.removeCallbacks(timeoutTask)
        ApkInstallHelper.cancelTimeout()
        installButton.visibility = Button.GONE
        logger.log("ERROR", "Update", "UpdateProgressActivity échec : $msg")
        logger.scheduleFlush()
        progressBar.isIndeterminate = false
        progressBar.progress = 0
        percentText.text = ""
        statusText.text = msg
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
        mainHandler.postDelayed({ finish() }, 4000)
    }

    /**
     * A foreign install closes after 1500 ms with no relaunch. A self-update starts the launch
     * intent after 1000 ms with NEW_TASK|CLEAR_TOP, then closes even if no launch intent exists or
     * starting it throws.
     */
    fun finishWithRelaunch() {
        if (finished) return
        finished = true
        waitingForInstall = false
        mainHandler.removeCallbacks(timeoutTask)
        ApkInstallHelper.cancelTimeout()
        installButton.visibility = Button.GONE
        progressBar.isIndeterminate = true
        percentText.text = ""

        if (foreignApp) {
            statusText.text = "Installation terminée."
            logger.log("INFO", "Update", TextHelpers.buildThree("APK externe ", apkFileName, " installé — pas de relance CeryStream"))
            logger.scheduleFlush()
            Toast.makeText(this, "Installation terminée", Toast.LENGTH_LONG).show()
            mainHandler.postDelayed({ this@UpdateProgressActivity.finish() }, 1500)
        } else {
            // Relancer l'application pour repartir sur la version installée
            statusText.text = "Mise à jour terminée — redémarrage de l'application…"
            logger.log("INFO", "Update", TextHelpers.buildThree("MAJ ", versionName, " installée — relance app"))
            logger.scheduleFlush()
            mainHandler.postDelayed({
                try {
                    val launch = packageManager.getLaunchIntentForPackage(packageName)
                    launch?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    if (launch != null) startActivity(launch)
                } catch (e: Exception) {
                    logger.log("WARN", "Update", TextHelpers.concatTwo("relaunch KO: ", e.message))
                }
                finish()
            }, 1000)
        }
    }

    /**
     * A total of 0 or less is treated as unknown, so the bar is indeterminate and only the
     * downloaded size is shown once it is above zero.
     */
    fun showDownloadProgress(downloaded: Long, total: Long, indeterminate: Boolean) {
        installButton.visibility = Button.GONE
        statusText.text = "Téléchargement en cours…\nVeuillez patienter."
        if (indeterminate || total <= 0) {
            progressBar.isIndeterminate = true
            percentText.text = if (downloaded > 0) "${formatSize(downloaded)} téléchargés" else ""
        } else {
            progressBar.isIndeterminate = false
            // The product is computed as a Long before dividing: 9,437,184 of 18,874,368 bytes
            // gives 50. coerceIn keeps the value in 0..100 if downloaded exceeds total.
            val pct = (downloaded * 100 / total).toInt().coerceIn(0, 100)
            progressBar.progress = pct
            percentText.text = "$pct % · ${formatSize(downloaded)} / ${formatSize(total)}"
        }
    }

    fun showInstallButton() {
        installButton.visibility = Button.VISIBLE
        installButton.post { installButton.requestFocus() }
    }

    /**
     * Shows the install button before launching, so the user can reopen the installer by hand.
     * Files that fail the checks are reported through the callback, and ok stays false so the
     * method ends in showError.
     */
    fun startInstall(file: File) {
        if (finished) return
        waitingForInstall = true
        apkFile = file; progressValue = 0

        progressBar.isIndeterminate = true; percentText.text = "100 %"
        statusText.text = "Téléchargement terminé (100 %).\nOuverture de l'installateur Android…"
        showInstallButton()
        val cb = UpdateProgressTask(this, 1)
        val callback = ProgressLambda(this, 1)
        val installLogger = RemoteLogger.getInstance(this)
        var ok = false
        // If the activity is already closing, the failure goes through the callback and ok stays
        // false.
        if (isFinishing || isDestroyed) {
            installLogger.log("ERROR", "Update", "Activity indisponible pour lancer l'install")
            callback.invoke(false, "Impossible d'ouvrir l'installateur — réessayez")
        } else {
            // Un APK absent ou trop petit est un téléchargement incomplet
            val blocked = when {
                !file.exists() -> "Fichier APK introuvable."
                // Integer division for the message: 12,582,912 bytes shows as "12 Mo". Foreign
                // APKs have no minimum size.
                !foreignApp && file.length() < 18000000L -> "Téléchargement incomplet (${file.length() / 1024 / 1024} Mo). Retéléchargez."
                else -> null
            }
            if (blocked != null) {
                installLogger.log("ERROR", "Update", "Install blocked: $blocked")
                ApkInstallHelper.reportBlocked(this, blocked)
                callback.invoke(false, blocked)
            } else {
                // The helper's static fields are all set, and its flags reset, before any launch.
                // installStarted turns true only after launchCallback has run.
                ApkInstallHelper.pendingCallback = callback
                ApkInstallHelper.launchCallback = cb
                ApkInstallHelper.activityRef = WeakReference(this)
                ApkInstallHelper.stagedFile = file
                ApkInstallHelper.installSource = "Update"
                ApkInstallHelper.resultDelivered = false
                ApkInstallHelper.installStarted = false
                ApkInstallHelper.abandoned = false
                ApkInstallHelper.sessionId = -1
                installLogger.log(
                    "INFO", "Update",
                    "MAJ install immédiat ${file.name} (${file.length()} o) sdk=${Build.VERSION.SDK_INT}"
                )
                ApkInstallHelper.launchCallback?.run()
                ApkInstallHelper.installStarted = true
                if (ApkInstallHelper.launchViewIntent(this, file, "Update")) {
                    ok = true
                } else {
                    installLogger.log("WARN", "Update", "VIEW immédiat échoué — repli PackageInstaller")
                    try {
                        ApkInstallHelper.installWithSession(this, file, "Update")
                        // Called before the new InstallRetryTask is stored and posted 12000 ms
                        // later on the helper's handler.
                        ApkInstallHelper.cancelTimeout()
                        val retry = InstallRetryTask(this, "Update", file, 1)
                        ApkInstallHelper.timeoutTask = retry
                        ApkInstallHelper.mainHandler.postDelayed(retry, 12000L)
                        ok = true
                    } catch (e: Exception) {
                        // The failure is reported once through pendingCallback, which is then
                        // cleared and the helper reset; ok stays false.
                        installLogger.log("WARN", "Update", "PackageInstaller repli échoué: ${e.message}", e)
                        ApkInstallHelper.pendingCallback?.invoke(false, "Impossible d'ouvrir l'installateur Android")
                        ApkInstallHelper.pendingCallback = null
                        ApkInstallHelper.resetState()
                    }
                }
            }
        }
        // Removing the task first means a repeated install click leaves one pending timeoutTask,
        // 800 ms out, not two.
        if (ok) {
            mainHandler.removeCallbacks(timeoutTask)
            mainHandler.postDelayed(timeoutTask, 800)
        } else {
            if (!finished) showError("Impossible d'ouvrir l'installateur Android")
        }
    }

    /**
     * The cache counts only if the file exists, meets the size minimum (unless foreign) and passes
     * isValidApk. The && order means isValidApk runs only on an existing file that passed the size
     * check. Otherwise an indeterminate bar is shown and the download task runs on the executor.
     */
    private fun startUpdateFlow() {
        logger.log("INFO", "Update", TextHelpers.buildFour("startUpdateFlow url=", updateUrl, " file=", apkFileName))
        val targetFile = StreamHelpers.getUpdateApkFile(this, apkFileName)
        val valid = targetFile.exists() && (foreignApp || targetFile.length() >= 18000000L) && StreamHelpers.isValidApk(targetFile)
        RemoteLogger.getInstance(this).log("INFO", "Download",
            "cache check file=$apkFileName exists=${targetFile.exists()} size=${targetFile.length()} ok=$valid")
        val cached = targetFile.takeIf { valid }
        if (cached != null) {
            logger.log("INFO", "Update", "APK en cache — install directe : ${cached.name} size=${cached.length()}")
            startInstall(cached)
            return
        }
        showDownloadProgress(0, -1, true)
        executor.execute(UpdateProgressRunnable(this, 3))
    }

    companion object {
        /**
         * Matched in onActivityResult to resume the flow after the settings screen.
         */
        private const val REQ_INSTALL_UNKNOWN = 9102

        /**
         * Static, taking the activity as a parameter; the companion object can reach its private
         * views.
         */
        @JvmStatic
        fun showDownloadComplete(ctx: UpdateProgressActivity) {
            ctx.progressBar.isIndeterminate = true
            ctx.progressBar.progress = 100
            ctx.percentText.text = "100 %"
            ctx.statusText.text = "Téléchargement terminé.\nOuverture de l'installateur…"
            ctx.showInstallButton()
        }

        /**
         * Divides by 1,048,576 with one decimal: 18,874,368 bytes gives "18.0 Mo". String.format
         * uses the default locale, so a French device shows "18,0 Mo".
         */
        private fun formatSize(bytes: Long): String = String.format("%.1f Mo", bytes / (1024.0 * 1024.0))
    }

}
