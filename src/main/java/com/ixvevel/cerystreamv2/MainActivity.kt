package com.ixvevel.cerystreamv2

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.ActivityCallback
import app.ui.ActorPanel
import app.ui.AmbientScreensaver as ActivityTracker
import app.ui.AppUtils
import app.ui.ExitDialogListener
import app.ui.MainActivityTask
import app.ui.MainExitClickListener
import app.ui.PeriodicTask
import app.ui.RemoteLogger
import app.ui.SeniorModeAction
import app.ui.SeniorModeClickListener
import app.ui.ShareUi
import app.ui.UpdateCheckListener
import app.ui.UpdateChecker

/**
 * Écran d'accueil : roue du menu (Streaming, TV, Youtube, Navigateur, Browser, Paramètres,
 * "Mise à jour <v>"), ou, en mode facile, le panneau des acteurs favoris et ses gros boutons.
 */
class MainActivity : AppCompatActivity() {

    lateinit var logger: RemoteLogger
    lateinit var menuWheel: WheelMenuView
    lateinit var seniorActorsRecycler: RecyclerView
    lateinit var updateChecker: UpdateChecker
    lateinit var actorPanel: ActorPanel
    private lateinit var seniorPanel: View

    @JvmField
    val handler = Handler(Looper.getMainLooper())

    /** Contrôle silencieux : affiche ou masque l'entrée et le bouton de mise à jour. */
    @JvmField
    val updateListener = UpdateCheckListener(this, 1)

    /** Dernière mise à jour trouvée ; null quand l'application est à jour. */
    @JvmField
    var updateVersion: String? = null
    @JvmField
    var updateUrl: String? = null
    @JvmField
    var updateChanges: List<String> = emptyList()

    /** L'activité comme contexte de l'installation relancée (ActionRunnable). */
    val context: Activity
        get() = this

    private val transferTask = PeriodicTask(this, 0)
    private val updateTask = PeriodicTask(this, 1)
    private var menuItems: List<String> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger = RemoteLogger.getInstance(this)
        logger.log("INFO", "Lifecycle", "MainActivity.onCreate: START", null)

        setContentView(R.layout.activity_main)

        menuWheel = findViewById(R.id.menuWheel)
        seniorActorsRecycler = findViewById(R.id.seniorActorsRecycler)
        seniorPanel = findViewById(R.id.seniorPanel)
        updateChecker = UpdateChecker(this)

        refreshUpdateButton()

        // Panneau du mode facile : acteurs favoris en ligne, puis les quatre boutons.
        seniorActorsRecycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        actorPanel = ActorPanel(
            this, seniorPanel, seniorActorsRecycler, findViewById<TextView>(R.id.seniorActorsTitle),
            null, null, null, null, logger
        )
        seniorActorsRecycler.adapter = actorPanel.actorAdapter
        findViewById<View>(R.id.btnSeniorSearchActor).setOnClickListener { SeniorModeAction(this, 0).invoke() }
        findViewById<View>(R.id.btnSeniorFavorites).setOnClickListener(SeniorModeClickListener(actorPanel, 0))
        findViewById<View>(R.id.btnSeniorSettings).setOnClickListener { SeniorModeAction(this, 1).invoke() }
        findViewById<View>(R.id.btnSeniorUpdate).setOnClickListener(MainExitClickListener(this, 0))
        for (id in intArrayOf(R.id.btnSeniorSearchActor, R.id.btnSeniorFavorites, R.id.btnSeniorSettings, R.id.btnSeniorUpdate)) {
            AppUtils.applyFocusZoom(findViewById<View>(id), 1.08f)
        }

        val btnOff = findViewById<View>(R.id.btnOff)
        btnOff.setOnClickListener(MainExitClickListener(this, 1))
        AppUtils.applyFocusZoom(btnOff, 1.08f)

        // Enregistrement du partage, boîte de réception et transfert en attente.
        SeniorModeAction(this, 2).invoke()

        menuWheel.post(MainActivityTask(this, 2))
        logger.log("INFO", "Lifecycle", "MainActivity.onCreate: END", null)
    }

    override fun onResume() {
        super.onResume()
        // Le mode facile a pu être activé ou coupé depuis les paramètres.
        if (!applicationContext.getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE)
                .getBoolean("senior_mode_enabled", false)
        ) {
            showSeniorMode(false)
        }
        handler.post(MainActivityTask(this, 1))
        // Les entrées TV / Youtube suivent les réglages de l'accueil.
        refreshUpdateButton()
        ShareUi.attachShareBadge(this)
        handler.removeCallbacks(transferTask)
        handler.removeCallbacks(updateTask)
        handler.postDelayed(transferTask, 5000L)
        handler.post(updateTask)
        ActivityTracker.postDecorRedraw(this)
    }

    override fun onPause() {
        handler.removeCallbacks(transferTask)
        handler.removeCallbacks(updateTask)
        ShareUi.detachShareBadge(this)
        super.onPause()
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Reconstruit la roue : les entrées TV et Youtube selon les réglages de l'accueil, et
     * "Mise à jour <v>" en dernier quand une version plus récente est connue. La roue n'est
     * rechargée que si la liste a changé, pour ne pas perdre la sélection.
     */
    fun refreshUpdateButton() {
        val prefs = applicationContext.getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE)
        val items = listOfNotNull(
            "Streaming",
            if (prefs.getBoolean("home_menu_tv_enabled", true)) "TV" else null,
            if (prefs.getBoolean("home_menu_youtube_enabled", true)) "Youtube" else null,
            "Navigateur",
            "Browser",
            "Paramètres",
            updateVersion?.let { "Mise à jour $it" }
        )
        if (items == menuItems) return
        menuItems = items
        logger.log("INFO", "Menu", "setupMenu: wheel with ${items.size} items", null)
        WheelMenuView.setItems(menuWheel, items, ActivityCallback(8, this))
    }

    /** Vrai quand la vue qui a le focus est dans le panneau du mode facile. */
    fun isFocusInSeniorMode(): Boolean {
        var view: View? = currentFocus
        while (view != null) {
            if (view === seniorPanel) return true
            view = view.parent as? View
        }
        return false
    }

    /** Bascule l'accueil entre la roue et le panneau du mode facile. */
    fun showSeniorMode(enabled: Boolean) {
        if (enabled) {
            menuWheel.visibility = View.GONE
            seniorPanel.visibility = View.VISIBLE
            actorPanel.refresh()
            seniorActorsRecycler.post(MainActivityTask(this, 0))
        } else if (seniorPanel.visibility == View.VISIBLE) {
            seniorPanel.visibility = View.GONE
            menuWheel.visibility = View.VISIBLE
            menuWheel.post(MainActivityTask(this, 3))
        }
    }

    /**
     * Bouton MAJ du mode facile : ouvre l'écran de mise à jour pour la version trouvée, sinon
     * la page de mise à jour du site.
     */
    fun startUpdate() {
        val url = updateUrl
        if (url == null) {
            SeniorModeClickListener(actorPanel, 1).onClick(findViewById(R.id.btnSeniorUpdate))
            return
        }
        logger.log("INFO", "Update", "Mode facile — MAJ $updateVersion", null)
        startActivity(AppUtils.buildUpdateIntent(this, url, updateVersion, null, false, updateChanges))
    }

    /**
     * Entrée "Mise à jour <v>" : télécharge et installe directement la dernière version ; sans
     * version connue, lance une vérification manuelle.
     */
    fun downloadLatestVersion() {
        val url = updateUrl
        if (url == null) {
            updateChecker.checkForUpdate(true, UpdateCheckListener(this, 0))
            return
        }
        startActivity(AppUtils.buildUpdateIntent(this, url, updateVersion, null, false, updateChanges))
    }

    /** Résultat de l'installation relancée après un nouveau téléchargement. */
    fun handleRetryResult(result: Any?, url: String?) {
        if (result == true) {
            logger.log("INFO", "Update", "Réinstallation lancée ($url)", null)
            return
        }
        logger.log("WARN", "Update", "Réinstallation échouée ($url)", null)
        AppUtils.showToast(this, "Installation échouée — réessayez via Mise à jour")
    }

    /** Retour : demande confirmation avant de quitter l'application. */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_UP) {
                logger.log("INFO", "Navigation", "BACK pressed: showing exit confirmation", null)
                AlertDialog.Builder(this)
                    .setTitle("Quitter l'application")
                    .setMessage("Voulez-vous vraiment quitter CeryStream ?")
                    .setPositiveButton("Oui", ExitDialogListener(this, 0))
                    .setNegativeButton("Non", ExitDialogListener(this, 1))
                    .show()
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }
}
