/*
 * Runs a two-pane TV settings screen: a vertical RecyclerView menu of fixed entries on the left,
 * and a content frame on the right that holds either one fragment per entry or a focusable
 * placeholder text. dispatchKeyEvent moves focus between the panes. RIGHT from the menu opens the
 * selected section through openSelectedSection and showSection. LEFT inside the content first
 * tries to move left within it, then falls back to selectMenuItem. selectedIndex, currentTag and
 * menuFocusPending are shared state, kept in step by showSection, showSectionFragment,
 * showPlaceholderText and a global focus listener. onActivityResult also resumes a pending APK
 * update download once the unknown-sources permission screen returns.
 */
package com.ixvevel.cerystreamv2

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.DeviceIdFragment as AccountFragment
import app.ui.AdminFragment
import app.ui.AmbientSettingsFragment
import app.ui.ApkDownloader
import app.ui.ApkInstallHelper
import app.ui.CacheClearFragment
import app.ui.DebridersFragment
import app.ui.HomeMenuFragment
import app.ui.InfoFragment
import app.ui.LocationFragment
import app.ui.LogsSettingsFragment
import app.ui.AppUtils as MediaNavigator
import app.ui.PlayerSettingsFragment
import app.ui.RemoteLogger
import app.ui.SeniorModeFragment
import app.ui.SettingsEntry
import app.ui.SettingsFocusRunnable
import app.ui.SettingsMenuAdapter
import app.ui.ShareCallback
import app.ui.SoundSettingsFragment
import app.ui.SourcesSettingsFragment
import app.ui.UpdateChecker
import app.ui.UpdateSettingsFragment
import app.dialog.AlertDialogBuilder

class SettingsActivity : AppCompatActivity() {

    /**
     * Created in onCreate. onActivityResult reads its activity, logger and pendingApkUrl, and
     * clears pendingApkUrl after each install-permission return.
     */
    lateinit var updateChecker: UpdateChecker

    lateinit var settingsMenuRecycler: RecyclerView
    lateinit var contentFrame: View
    lateinit var contentAnchor: View
    lateinit var contentPlaceholder: TextView
    private lateinit var contentTitle: TextView
    private lateinit var contentSubtitle: TextView
    lateinit var menuAdapter: SettingsMenuAdapter
    /**
     * The list order fixes the menu positions, and selectedIndex indexes into it. Each key must
     * match a case in showSection's when; an unmatched key shows the "Section indisponible"
     * placeholder. Keys should stay unique, because indexOfFirst picks the first match both for
     * openTab and for "admin". With these 14 entries, "admin" sits at index 13 and "sources" at
     * 11.
     */
    @JvmField val menuItems = listOf(
        SettingsEntry("info", "Infos", "Version · build · Git", "Général"),
        SettingsEntry("update", "Mise à jour", "OTA · versions", "Général"),
        SettingsEntry("sound", "Son", "Alerte MAJ · popup partages · volume", "Général"),
        SettingsEntry("cache", "Cache", "Vider les fichiers temporaires", "Général"),
        SettingsEntry("logs", "Logs", "Diagnostics VPS", "Général"),
        SettingsEntry("deviceid", "Identification", "Compte site · appareil", "Compte"),
        SettingsEntry("seniormode", "Mode facile", "Interface simplifiée", "Compte"),
        SettingsEntry("location", "Localisation", "Lieu · météo · profil", "Expérience"),
        SettingsEntry("homemenu", "Menu accueil", "Boutons TV · YouTube", "Expérience"),
        SettingsEntry("ambient", "Écran de veille", "Activer · désactiver", "Expérience"),
        SettingsEntry("player", "Lecteur", "Veille pendant lecture", "Expérience"),
        SettingsEntry("sources", "Sources", "Catalogues streaming", "Streaming"),
        SettingsEntry("debriders", "Débrideurs", "Real-Debrid · premium", "Streaming"),
        SettingsEntry("admin", "Admin", "Espace protégé", "Avancé"),
    )

    /**
     * Key of the fragment currently in the content frame, or null while the placeholder is shown.
     * showSectionFragment replaces the fragment only when the requested tag differs from it.
     */
    private var currentTag: String? = null
    /**
     * Set by selectSectionDelayed to the view id it was asked to focus. It keeps its previous
     * value when that call passes null.
     */
    @JvmField var pendingPosition: Int? = null
    /**
     * True while focus is meant to be in the menu, false while it is meant to be in the content.
     * The focus listener in onCreate, selectMenuItem, openSelectedSection, selectSectionDelayed
     * and the LEFT handling all write it.
     */
    @JvmField var menuFocusPending: Boolean = true
    @JvmField var initialized = false
    /**
     * Starts at DEFAULT_INDEX. selectMenuItem and showSection keep it inside menuItems.indices
     * with coerceIn.
     */
    @JvmField var selectedIndex = DEFAULT_INDEX
    /**
     * Set only by a correct password in showAdminPasswordDialog. It lives in this activity
     * instance alone; nothing in this file saves or restores it.
     */
    private var adminUnlocked = false
    lateinit var logger: RemoteLogger

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The logger is fetched before any other step, so the START line is recorded even if the
        // layout inflation that follows fails.
        logger = RemoteLogger.getInstance(this)
        updateChecker = UpdateChecker(this)
        logger.log("INFO", "Lifecycle", "SettingsActivity.onCreate: START", null)
        setContentView(R.layout.activity_settings)

        // These lookups must follow setContentView, or findViewById finds nothing and the lateinit
        // fields would hold null.
        settingsMenuRecycler = findViewById(R.id.settingsMenuRecycler)
        contentFrame = findViewById(R.id.settingsContentFrame)
        contentAnchor = findViewById(R.id.settingsContentAnchor)
        contentPlaceholder = findViewById(R.id.settingsContentPlaceholder)
        contentTitle = findViewById(R.id.settingsContentTitle)
        contentSubtitle = findViewById(R.id.settingsContentSubtitle)
        // Default leftward navigation out of the frame or the anchor lands on the menu list.
        // dispatchKeyEvent treats this same id as "no explicit left target inside the content".
        contentFrame.nextFocusLeftId = R.id.settingsMenuRecycler
        contentAnchor.nextFocusLeftId = R.id.settingsMenuRecycler

        MediaNavigator.applyFocusZoom(contentPlaceholder, 1.08f)

        // The listener returns false for every key, so it consumes nothing and every event
        // continues to the default handling.
        contentAnchor.setOnKeyListener { _, _, _ -> false }

        menuAdapter = SettingsMenuAdapter(this, menuItems)

        settingsMenuRecycler.apply {
            layoutManager = LinearLayoutManager(this@SettingsActivity, RecyclerView.VERTICAL, false)
            adapter = menuAdapter
        }
        // The posted block runs after onCreate returns, by which time showSection below has
        // already set selectedIndex to startIndex. It therefore re-applies the start selection
        // once the list is attached, not index 0.
        settingsMenuRecycler.post {
            if (selectedIndex in menuItems.indices) {
                menuAdapter.setSelectedPosition(selectedIndex)
            }
        }

        logger.log("INFO", "Settings", "setupSettingsMenu: ${menuItems.size} items", null)

        // Navigation directe vers la section demandée via l'intent (openTab).
        val requestedTab = intent.getStringExtra("openTab").orEmpty()

        // Example: openTab "sources" gives 11. An absent or unknown extra makes indexOfFirst
        // return -1, which falls back to DEFAULT_INDEX.
        val startIndex = menuItems.indexOfFirst { it.key == requestedTab }
            .let { if (it >= 0) it else DEFAULT_INDEX }
        // openTab=deviceid : focus direct sur le contenu ; sinon le focus reste sur le menu.
        showSection(startIndex, focusContent = requestedTab == "deviceid")
        // For "deviceid", selectMenuItem is skipped so its posted menu-focus runnable cannot pull
        // focus back from the content that showSection just asked to focus.
        if (requestedTab != "deviceid") selectMenuItem(startIndex)

        // The observer belongs to the whole window, so this listener also sees focus moving inside
        // the menu. Focus landing on a view in neither zone, such as a dialog, leaves
        // menuFocusPending unchanged.
        contentFrame.viewTreeObserver.addOnGlobalFocusChangeListener { _, newFocus ->
            if (isInMenu(newFocus)) {
                menuFocusPending = true
            } else if (isInContent(newFocus)) {
                menuFocusPending = false
            }
        }

        logger.log("INFO", "Lifecycle", "SettingsActivity.onCreate: END", null)
    }

    /**
     * Walks the parent chain up to the first ancestor that is not a View, which is the window
     * root. A view counts as menu if it is the menu label or sits anywhere under the recycler.
     */
    fun isInMenu(view: View?): Boolean {
        if (view == null) return false
        // Le label du menu n'est pas dans la RecyclerView.
        if (view.id == R.id.settingsMenuLabel) return true

        var parent: View? = view
        while (parent != null) {
            if (parent === settingsMenuRecycler) return true
            parent = parent.parent as? View
        }
        return false
    }

    /**
     * The placeholder counts only while visible, because a hidden placeholder must not keep focus
     * logic in the content zone. The anchor counts directly, and any other view counts if
     * contentFrame is one of its ancestors.
     */
    fun isInContent(view: View?): Boolean {
        if (view == null) return false
        if (view === contentPlaceholder && contentPlaceholder.visibility == View.VISIBLE) return true
        if (view === contentAnchor) return true

        var parent: View? = view
        while (parent != null) {
            if (parent === contentFrame) return true
            parent = parent.parent as? View
        }
        return false
    }

    /**
     * Only request code 1001 is handled. If install permission is now granted and the checker
     * still holds a URL, the download starts with a derived file name. Without permission, a long
     * toast asks the user to allow it. In every 1001 case, pendingApkUrl ends as null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val checker = updateChecker
        // 1001 : retour de l'écran d'autorisation d'installation d'applications inconnues.
        if (requestCode == 1001) {
            val activity = checker.activity
            if (ApkInstallHelper.canInstallPackages(activity)) {
                val url = checker.pendingApkUrl
                if (url != null) {
                    val canInstall = ApkInstallHelper.canInstallPackages(activity)
                    val updateLogger = checker.logger
                    if (!canInstall) {
                        updateLogger.log("INFO", "Update", "Requesting install permission", null)
                        checker.pendingApkUrl = url
                        val permissionIntent = Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES")
                            .setData(Uri.parse("package:" + activity.packageName))
                        activity.startActivityForResult(permissionIntent, 1001)
                    } else {
                        checker.pendingApkUrl = null
                        // The version comes from the "f" query parameter when it matches
                        // CeryStreamV2-<v>.apk, so f=CeryStreamV2-2.4.1.apk gives 2.4.1. Otherwise
                        // it is taken from the text after the last dash of the URL and before
                        // ".apk", so "…-2.4.1.apk" gives 2.4.1. A URL with no dash yields a blank
                        // result, which becomes "latest".
                        val fileParam = Uri.parse(url).getQueryParameter("f")
                        val version = fileParam
                            ?.let { Regex("CeryStreamV2-(.+)\\.apk", RegexOption.IGNORE_CASE).find(it) }
                            ?.groupValues?.get(1)
                            ?: url.substringAfterLast("-", "").substringBefore(".apk").ifBlank { "latest" }
                        val fileName = "CeryStreamV2-$version.apk"
                        // Only exceptions thrown while starting the download are caught here.
                        // Failures reported later go through ShareCallback. onDownloadFailed is
                        // posted to the UI thread so the checker may touch views.
                        try {
                            Toast.makeText(activity, "Téléchargement de la version $version…", Toast.LENGTH_SHORT).show()
                            ApkDownloader.download(activity, url, fileName, ShareCallback(checker, url, fileName))
                        } catch (e: Exception) {
                            updateLogger.log("ERROR", "Update", "Failed to start download", e)
                            activity.runOnUiThread { checker.onDownloadFailed(e) }
                        }
                    }
                }
            } else {
                Toast.makeText(
                    activity,
                    "Autorisez l'installation d'applications inconnues pour continuer",
                    Toast.LENGTH_LONG,
                ).show()
            }
            // The URL is cleared whether or not a download started, so a later permission-screen
            // return cannot restart an old download.
            checker.pendingApkUrl = null
        }
    }

    /**
     * Example of the clamp: indexOfFirst returning -1 becomes 0, and 20 becomes 13. menuItems is a
     * fixed non-empty list, so the coerceIn range is always valid.
     */
    fun selectMenuItem(index: Int) {
        menuFocusPending = true
        // The index is clamped into the menu range. The focus of the selected row (scroll, then
        // focus) is posted so it runs on a later main-loop pass.
        selectedIndex = index.coerceIn(0, menuItems.lastIndex)
        menuAdapter.setSelectedPosition(selectedIndex)
        settingsMenuRecycler.post(SettingsFocusRunnable(this, 0))
    }

    /**
     * "admin" goes straight to the password dialog without calling showSection. Header and
     * placeholder therefore keep whatever the last showSection call set for this index.
     */
    fun openSelectedSection() {
        menuFocusPending = false
        val entry = menuItems[selectedIndex]
        if (entry.key == "admin") {
            showAdminPasswordDialog()
            return
        }
        showSection(selectedIndex, focusContent = true)
    }

    /**
     * Only ACTION_DOWN events are intercepted; key-up events and unhandled keys reach
     * super.dispatchKeyEvent. BACK always finishes the activity, so content fragments never see
     * it, and sections are not on a back stack anyway.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    logger.log("INFO", "Navigation", "BACK — fermeture paramètres", null)
                    finish()
                    return true
                }
                // RIGHT is consumed only when focus is on the menu label or inside the recycler.
                // From anywhere else it falls through to default focus search within the content.
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    val currentFocus = currentFocus
                    if (currentFocus != null) {
                        var isMenuFocus = currentFocus.id == R.id.settingsMenuLabel

                        // Parcourir la hiérarchie si le focus n'est pas sur le label du menu
                        if (!isMenuFocus) {
                            var parent: View? = currentFocus
                            while (parent != null) {
                                if (parent === settingsMenuRecycler) {
                                    isMenuFocus = true
                                    break
                                }
                                parent = parent.parent as? View
                            }
                        }

                        // Ne traiter que si le focus est dans le menu
                        if (isMenuFocus) {
                            openSelectedSection()
                            return true
                        }
                    }
                }
                // LEFT inside the content follows three steps. First, a usable explicit
                // nextFocusLeftId inside the content is focused. Second, focusSearch is tried.
                // Third, focus returns to the menu row of selectedIndex. A direct left move into
                // the menu is therefore replaced by re-selecting the row of the shown section.
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    val currentFocus = currentFocus
                    if (currentFocus != null) {
                        var isInContent =
                            currentFocus === contentPlaceholder && contentPlaceholder.visibility == View.VISIBLE
                        if (!isInContent) {
                            var parent: View? = currentFocus
                            while (parent != null) {
                                if (parent === contentFrame) {
                                    isInContent = true
                                    break
                                }
                                parent = parent.parent as? View
                            }
                        }
                        if (isInContent) {
                            val currentFocusAfterSuper = getCurrentFocus()
                            if (currentFocusAfterSuper == null) {
                                logFocusEvent(
                                    event = "lost",
                                    zone = "content",
                                    itemName = menuItems[selectedIndex].title,
                                    position = selectedIndex,
                                )
                                menuFocusPending = true
                                selectMenuItem(selectedIndex)
                                return true
                            }
                            // Cible gauche explicite (nextFocusLeftId) encore dans le contenu ?
                            val explicitLeftId = currentFocusAfterSuper.nextFocusLeftId
                            // An id pointing at the menu recycler counts as no explicit target
                            // here, so that case falls to focusSearch and then to the menu restore
                            // below.
                            val explicitLeft =
                                if (explicitLeftId != View.NO_ID && explicitLeftId != R.id.settingsMenuRecycler) {
                                    findViewById<View>(explicitLeftId)
                                } else {
                                    null
                                }
                            // The explicit target is rejected when it is missing, not focusable,
                            // not visible, or outside the content zone per isInContent.
                            if (explicitLeft == null || !explicitLeft.isFocusable ||
                                explicitLeft.visibility != View.VISIBLE || !isInContent(explicitLeft)
                            ) {
                                // Chercher le prochain focusable à GAUCHE via focusSearch
                                val nextFocus = currentFocusAfterSuper.focusSearch(View.FOCUS_LEFT)
                                // Si pas de prochain focusable valide → restaurer le menu
                                if (nextFocus == null || !isInContent(nextFocus) || nextFocus === currentFocusAfterSuper) {
                                    // Reached when focusSearch finds nothing, finds a view outside
                                    // the content (for example a menu row), or returns the same
                                    // view. Re-selecting selectedIndex keeps the highlighted row
                                    // equal to the displayed section rather than whichever row
                                    // lies geometrically to the left.
                                    logFocusEvent(
                                        event = "lost",
                                        zone = "content",
                                        itemName = menuItems[selectedIndex].title,
                                        position = selectedIndex,
                                    )
                                    menuFocusPending = true
                                    selectMenuItem(selectedIndex)
                                    return true
                                }
                                // The event is consumed after moving focus by hand, so the default
                                // handling does not move it a second time.
                                nextFocus.requestFocus()
                                return true
                            }
                            // Only reached when the explicit left target passed every check above.
                            // The same id is read again and focused.
                            val nextLeftId = currentFocusAfterSuper.nextFocusLeftId
                            if (nextLeftId != View.NO_ID && nextLeftId != R.id.settingsMenuRecycler) {
                                findViewById<View>(nextLeftId)?.requestFocus()
                                return true
                            }
                        }
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * changed is computed before selectedIndex is overwritten. Selection and header are updated on
     * every call, even when nothing else happens. Example: showSection(0, false) while "info" is
     * already shown logs changed=false and returns after the header update.
     */
    fun showSection(index: Int, focusContent: Boolean) {
        val safeIndex = index.coerceIn(0, menuItems.lastIndex)
        val entry = menuItems[safeIndex]
        val changed = safeIndex != selectedIndex || currentTag != entry.key

        selectedIndex = safeIndex
        menuAdapter.setSelectedPosition(selectedIndex)
        showSectionHeader(entry)

        val tag = entry.key
        logger.log(
            "INFO",
            "Settings",
            "selectSection: $tag pos=$safeIndex focusContent=$focusContent changed=$changed",
            null,
        )

        // A repeat request for the current section that does not ask for content focus ends here,
        // so no fragment is rebuilt and no focus is moved.
        if (!changed && !focusContent) return

        // Each case passes the view id that should get focus once the fragment's views exist. A
        // null id means the first focusable child of the content is used instead.
        when (tag) {
            "info" -> {
                showSectionFragment(
                    fragment = InfoFragment(),
                    tag = tag,
                    focusContent = focusContent,
                    focusIdOnCreated = null,
                )
                return
            }
            "location" -> {
                showSectionFragment(
                    fragment = LocationFragment(),
                    tag = tag,
                    focusContent = focusContent,
                    focusIdOnCreated = R.id.etLocationQuery,
                )
                return
            }
            "deviceid" -> {
                showSectionFragment(
                    fragment = AccountFragment(),
                    tag = tag,
                    focusContent = focusContent,
                    focusIdOnCreated = R.id.btnConnectAccount,
                )
                return
            }
            "seniormode" -> {
                showSectionFragment(
                    fragment = SeniorModeFragment(),
                    tag = tag,
                    focusContent = focusContent,
                    focusIdOnCreated = R.id.swSeniorMode,
                )
                return
            }
            "cache" -> {
                showSectionFragment(
                    fragment = CacheClearFragment(),
                    tag = tag,
                    focusContent = focusContent,
                    focusIdOnCreated = R.id.btnClearCache,
                )
                return
            }
            "logs" -> {
                showSectionFragment(
                    fragment = LogsSettingsFragment(),
                    tag = tag,
                    focusContent = focusContent,
                    focusIdOnCreated = R.id.btnSendLogs,
                )
                return
            }
            "sound" -> {
                showSectionFragment(
                    fragment = SoundSettingsFragment(),
                    tag = tag,
                    focusContent = focusContent,
                    focusIdOnCreated = R.id.btnChooseUpdateSound,
                )
                return
            }
            "update" -> {
                showSectionFragment(
                    fragment = UpdateSettingsFragment(),
                    tag = tag,
                    focusContent = focusContent,
                    focusIdOnCreated = R.id.btnCheckUpdate,
                )
                return
            }
            "ambient" -> {
                showSectionFragment(
                    fragment = AmbientSettingsFragment(),
                    tag = tag,
                    focusContent = focusContent,
                    focusIdOnCreated = R.id.swAmbientScreensaver,
                )
                return
            }
            "player" -> {
                showSectionFragment(
                    fragment = PlayerSettingsFragment(),
                    tag = tag,
                    focusContent = focusContent,
                    focusIdOnCreated = R.id.swKeepAwake,
                )
                return
            }
            "homemenu" -> {
                showSectionFragment(
                    fragment = HomeMenuFragment(),
                    tag = tag,
                    focusContent = focusContent,
                    focusIdOnCreated = R.id.swHomeTv,
                )
                return
            }
            "sources" -> {
                showSectionFragment(
                    fragment = SourcesSettingsFragment(),
                    tag = tag,
                    focusContent = focusContent,
                    focusIdOnCreated = null,
                )
                return
            }
            "debriders" -> {
                showSectionFragment(
                    fragment = DebridersFragment(),
                    tag = tag,
                    focusContent = focusContent,
                    focusIdOnCreated = R.id.swRealDebridPremium,
                )
                return
            }
            "admin" -> {
                // While locked, no fragment is installed. The placeholder is shown and, only when
                // content focus was asked for, the password dialog opens.
                if (adminUnlocked) {
                    showSectionFragment(
                        fragment = AdminFragment(),
                        tag = tag,
                        focusContent = focusContent,
                        focusIdOnCreated = R.id.btnChooseUpdateSound,
                    )
                } else {
                    showPlaceholderText("Admin protégé — appuyez OK / → puis mot de passe")
                    if (focusContent) {
                        selectSectionDelayed()
                        showAdminPasswordDialog()
                    }
                }
                return
            }
        }

        // Reached only by a key with no case in the when above. The placeholder is focused after
        // the usual delay when content focus was asked for.
        showPlaceholderText("Section indisponible")
        if (focusContent) {
            selectSectionDelayed()
        }
    }

    /**
     * When already unlocked, no dialog is shown and the admin fragment is installed and focused
     * directly.
     */
    private fun showAdminPasswordDialog() {
        if (adminUnlocked) {
            showSectionFragment(
                fragment = AdminFragment(),
                tag = "admin",
                focusContent = true,
                focusIdOnCreated = R.id.btnChooseUpdateSound,
            )
            return
        }

        logger.log("INFO", "Settings", "Admin password dialog requested", null)

        val passwordInput = EditText(this).apply {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            hint = "Mot de passe admin"
            setTextColor(0xFFFFFFFF.toInt())
            setHintTextColor(0xFF888888.toInt())
        }

        AlertDialogBuilder(this)
            .setTitle("Admin — sons MAJ")
            .setMessage("Mot de passe admin pour les sons d'alerte.")
            .setView(passwordInput)
            .setPositiveButton("Valider") { _, _ ->
                val expected = BuildConfig.ADMIN_PASSWORD
                // An empty or missing configured password refuses every attempt, so no input can
                // unlock admin.
                if (expected.isNullOrEmpty()) {
                    Toast.makeText(this, "Configuration manquante", Toast.LENGTH_LONG).show()
                    return@setPositiveButton
                }
                // The comparison is exact: case-sensitive and without trimming.
                if (passwordInput.text.toString() == expected) {
                    adminUnlocked = true
                    // selectMenuItem posts focus back to the admin row. showSection with
                    // focusContent=false then installs AdminFragment, because the placeholder left
                    // currentTag null and changed is therefore true. It does not steal focus.
                    selectMenuItem(menuItems.indexOfFirst { it.key == "admin" })
                    showSection(selectedIndex, focusContent = false)
                } else {
                    Toast.makeText(this, "Mot de passe incorrect", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("Annuler") { dialog, _ -> dialog.dismiss() }
            .create()
            .apply {
                // Focus is requested once the dialog is shown, so remote key input goes to the
                // password field at once.
                setOnShowListener { passwordInput.requestFocus() }
                show()
            }
    }

    /**
     * The fragment is replaced only when the tag differs from currentTag. Asking again for the
     * shown section only moves focus, and the fresh fragment instance passed in is discarded.
     * allowStateLoss lets the commit run even after state has been saved, without throwing.
     */
    private fun showSectionFragment(
        fragment: Fragment,
        tag: String,
        focusContent: Boolean,
        focusIdOnCreated: Int?
    ) {
        if (currentTag != tag) {
            currentTag = tag
            // The placeholder is hidden before the replace so it neither shows behind the fragment
            // nor counts as focusable content in isInContent and hasFocusInContent.
            contentPlaceholder.visibility = View.GONE
            supportFragmentManager.commit(allowStateLoss = true) {
                replace(R.id.settingsContentFrame, fragment, tag) // ✅ ONLY replace, no addToBackStack
            }
        }

        if (focusContent) {
            selectSectionDelayed(focusIdOnCreated = focusIdOnCreated)
        }
    }

    /**
     * The fragment commit runs asynchronously, and the default 220 ms delay gives the new views a
     * chance to exist before lookup. If the target is not ready, focusContentById returns false
     * and the first focusable child is tried instead.
     */
    private fun selectSectionDelayed(
        delayMs: Long = 220L,
        focusIdOnCreated: Int? = null,
    ) {
        if (focusIdOnCreated != null) {
            pendingPosition = focusIdOnCreated
        }
        // Set immediately, before focus actually moves, so the state already reads "content"
        // during the delay.
        menuFocusPending = false
        contentFrame.postDelayed({
            // Cible de focus prioritaire si fournie, sinon premier focusable du contenu
            if (focusIdOnCreated != null && focusContentById(focusIdOnCreated)) return@postDelayed
            // Tries each content child in order; the boolean result is ignored.
            hasFocusInContent()
        }, delayMs)
    }

    /**
     * Clearing currentTag makes the next showSectionFragment always replace, even for a tag that
     * was shown before the placeholder. Any fragment in the frame is removed, and the placeholder
     * is made focusable so LEFT handling and delayed focus have a target.
     */
    fun showPlaceholderText(text: String) {
        currentTag = null
        val existing = supportFragmentManager.findFragmentById(R.id.settingsContentFrame)
        if (existing != null) {
            supportFragmentManager.commit {
                remove(existing)
            }
        }
        contentPlaceholder.text = text
        contentPlaceholder.visibility = View.VISIBLE
        contentPlaceholder.isFocusable = true
        contentPlaceholder.isFocusableInTouchMode = true
        contentPlaceholder.nextFocusLeftId = R.id.settingsMenuRecycler
    }

    fun showSectionHeader(entry: SettingsEntry) {
        contentTitle.text = entry.title
        contentSubtitle.text = entry.subtitle
    }

    /**
     * The search is limited to contentFrame's subtree. It returns false for a missing, disabled,
     * unfocusable or non-visible view, and otherwise returns the requestFocus result.
     */
    fun focusContentById(viewId: Int): Boolean {
        val target = contentFrame.findViewById<View>(viewId) ?: return false
        if (!target.isEnabled || !target.isFocusable || target.visibility != View.VISIBLE) return false
        return target.requestFocus()
    }

    /**
     * Requests focus rather than only testing for it. It tries the frame's direct children in
     * order, skipping the anchor and a hidden placeholder, and stops at the first child subtree
     * where a request succeeds.
     */
    fun hasFocusInContent(): Boolean {
        val root = contentFrame as? ViewGroup ?: return false
        for (i in 0 until root.childCount) {
            val child = root.getChildAt(i)
            if (child.id == R.id.settingsContentAnchor) continue
            // Le placeholder masqué ne doit pas compter comme contenu focusable.
            if (child === contentPlaceholder && contentPlaceholder.visibility != View.VISIBLE) continue
            if (requestFirstFocusable(child)) return true
        }
        return false
    }

    /** Structured focus log for Settings navigation. */
    fun logFocusEvent(event: String, zone: String, itemName: String?, position: Int?) {
        val parts = mutableListOf("zone=$zone")
        if (itemName != null) parts += "item=$itemName"
        if (position != null) parts += "pos=$position"
        logger.log("INFO", "Focus", "SettingsMenu $event: ${parts.joinToString(", ")}", null)
    }

    companion object {
        /**
         * Index of the first entry, "info". It is the start section when openTab is absent or
         * unknown.
         */
        const val DEFAULT_INDEX = 0

        /**
         * Pre-order depth-first search: a non-visible view skips its whole subtree. A focusable
         * view whose requestFocus fails still lets its children be tried. The first child that
         * accepts focus ends the search.
         */
        private fun requestFirstFocusable(view: View): Boolean {
            if (view.visibility != View.VISIBLE) return false
            if (view.isFocusable && view.isEnabled && view.requestFocus()) return true
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    if (requestFirstFocusable(view.getChildAt(i))) return true
                }
            }
            return false
        }
    }
}
