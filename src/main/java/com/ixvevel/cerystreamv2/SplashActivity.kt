package com.ixvevel.cerystreamv2

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.device.DeviceInfo
import app.shared.StreamHelpers
import app.ui.CallbackDispatcher
import app.ui.CheckResult
import app.ui.DeviceCheckClient
import app.ui.RemoteLogger
import app.ui.ServerRequestRunnable
import app.ui.SplashButtonListener
import app.ui.SplashStartupTask
import org.json.JSONObject

/**
 * Écran de démarrage : vérifie le compte puis lance MainActivity.
 * Sans compte, affiche les boutons "Se connecter" et "Quitter".
 */
class SplashActivity : AppCompatActivity() {

    private lateinit var statusText: TextView
    private lateinit var btnConnect: Button
    private lateinit var btnQuit: Button
    lateinit var logger: RemoteLogger

    /** URL du fichier de version. */
    private val versionUrl = "https://downloads.example/apks/CeryStream/version.json"
    private val timeoutMs = 5000

    private val handler = Handler(Looper.getMainLooper())
    private val startTime = SystemClock.elapsedRealtime()
    private var finished = false
    /** Vrai une fois le contrôle du compte terminé. */
    var accountChecked = false
    /** Résultat du contrôle de compte (null = pas encore reçu). */
    @JvmField
    var accountStatus: CheckResult? = null
    /** Vrai une fois le délai minimal d'affichage écoulé ; proceedToMain attend ce drapeau. */
    var minSplashElapsed by this::accountChecked
    /** Adresse et délai de la sonde serveur lancée au démarrage. */
    val vpsUrl get() = versionUrl
    val vpsTimeoutMs get() = timeoutMs

    /** Appelé à la fin du délai minimal : continue si le contrôle du compte est aussi arrivé. */
    fun continueIfReady() = proceedToMain()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger = RemoteLogger.forContext(this)
        logger.log("INFO", "Splash", "onCreate démarrage", null)

        StreamHelpers.writeRealDebridStatus(this)

        setContentView(R.layout.activity_splash)

        statusText = findViewById(R.id.statusText)
        btnConnect = findViewById(R.id.btnConnect)
        btnQuit = findViewById(R.id.btnQuit)

        btnConnect.setOnClickListener(SplashButtonListener(this, 0))
        btnQuit.setOnClickListener(SplashButtonListener(this, 1))

        // Sans compte : pas de contrôle serveur, on affiche les deux boutons.
        if (!DeviceInfo.hasAccount(this)) {
            statusText.text = "Chargement…"
            Thread(SplashStartupTask(this, 1)).start()
            Thread(SplashStartupTask(this, 2)).start()
            statusText.text = "Un compte est requis pour utiliser CeryStream.\nParamètres > Identification."
            btnConnect.visibility = android.view.View.VISIBLE
            btnQuit.visibility = android.view.View.VISIBLE
            // Focus is best effort, and any exception from requestFocus is ignored.
            try { btnConnect.requestFocus() } catch (_: Exception) {}

        } else {
            // Compte existant : tâches de fond puis contrôle du compte auprès du serveur.
            statusText.text = "Vérification du compte…"

            Thread(SplashStartupTask(this, 1)).start()
            Thread(SplashStartupTask(this, 2)).start()

            val callbackDispatcher = CallbackDispatcher(5, this)

            val devicePayload = JSONObject()
                .put("deviceId", DeviceInfo.getDeviceId(this))
                .put("pseudo", DeviceInfo.getPseudo(this))
            // The device check runs on DeviceCheckClient.executor, off the main thread, and its
            // answer goes to callbackDispatcher.
            DeviceCheckClient.executor.execute(ServerRequestRunnable(devicePayload, callbackDispatcher, 2))
            // Posted on the main looper, so this task runs on the UI thread after 400 ms.
            handler.postDelayed(SplashStartupTask(this, 0), 400)
        }
    }

    fun showBlockedMessage(reason: String) {
        statusText.text = "Accès bloqué.\n" + reason
        // On garde uniquement "Quitter" quand l'accès est bloqué.
        btnConnect.visibility = android.view.View.GONE
        btnQuit.visibility = android.view.View.VISIBLE
        try { btnQuit.requestFocus() } catch (_: Exception) {}
    }

    /**
     * Une fois le compte contrôlé : affiche le blocage, ou lance MainActivity.
     */
    @Synchronized
    fun proceedToMain() {
        // @Synchronized together with this flag makes the block-or-launch step run at most once,
        // however many times proceedToMain is called.
        if (finished) return
        // Nothing is launched once the splash is already closing.
        if (isFinishing) return

        // Until both the check flag and its result are set, the call does nothing, and a later
        // call is needed to move on.
        if (accountChecked && accountStatus != null) {
            if (accountStatus!!.blocked) {
                // Setting finished before showing the message stops any later call from launching
                // MainActivity.
                finished = true
                showBlockedMessage(accountStatus!!.message ?: "Accès bloqué.")
                return
            }

            finished = true

            // startTime is taken when the activity object is built, so elapsed counts from before
            // onCreate; e.g. 10000 then 10650 gives 650 ms.
            val elapsed = SystemClock.elapsedRealtime() - startTime
            statusText.text = "Lancement…"
            logger.log("INFO", "Splash", "Lancement MainActivity (delai+check, ${elapsed}ms depuis splash)", null)
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }
}
