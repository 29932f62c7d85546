/*
 * Lets the user browse a Downloads folder, list its entries and delete selected files, opening the
 * folder directly when it is readable and otherwise listing completed .apk downloads found through
 * MediaStore and DownloadManager. onCreate resolves the root folder once, picks the direct or
 * DownloadManager route, and hands off to openDirectory or showDownloadManagerFallback. Both
 * routes rebuild entries and the adapter, then refresh the buttons and the status line. The state
 * they share is currentDir, entries, useDownloadManager and selectedFiles, which holds absolute
 * paths and is kept across directory changes. deleteSelectedFiles and the permission callback
 * reload through the same two routes.
 */
package com.ixvevel.cerystreamv2

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.storage.StorageManager
import android.provider.MediaStore
import android.support.v4.media.session.FilmMatcher
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.ItemComparator
import app.ui.RemoteLogger as AppLogger
import app.ui.AppUtils
import app.ui.BrowserEntry
import app.ui.DownloadsAdapter
import java.io.File

/**
 * Explorateur local des fichiers téléchargés.
 */
class DownloadsBrowserActivity : AppCompatActivity() {

    lateinit var recyclerView: RecyclerView
    private lateinit var pathView: TextView
    private lateinit var statusView: TextView
    private lateinit var selectAllButton: TextView
    private lateinit var deleteSelectedButton: TextView
    private lateinit var downloadsRoot: File
    private var useDownloadManager: Boolean = false
    /**
     * Folder shown now; the DownloadManager view sets it to the root, so Back and reload treat
     * that view as the root.
     */
    @JvmField var currentDir: File? = null
    /**
     * Absolute paths of the checked files; the set keeps insertion order and ignores duplicates,
     * and opening another folder does not clear it, so a selection can span folders.
     */
    @JvmField val selectedFiles: LinkedHashSet<String> = linkedSetOf()
    /**
     * Rows currently shown; updateButtons, updateStatus and selectedPaths all count from this
     * list.
     */
    @JvmField var entries: List<BrowserEntry> = emptyList()
    @JvmField var adapter: DownloadsAdapter? = null
    lateinit var logger: AppLogger

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger = AppLogger.forContext(this)
        logger.log("INFO", "Lifecycle", "DownloadsBrowserActivity.onCreate: START", null)
        setContentView(R.layout.activity_downloads_browser)

        recyclerView = findViewById(R.id.browserRecycler)
        pathView = findViewById(R.id.browserPath)
        statusView = findViewById(R.id.browserStatus)
        deleteSelectedButton = findViewById(R.id.btnDeleteSelected)
        selectAllButton = findViewById(R.id.btnSelectAll)

        downloadsRoot = resolveDownloadDir()

        selectAllButton.setOnClickListener { toggleSelectAll() }
        AppUtils.applyFocusZoom(selectAllButton, 1.08f, true)
        selectAllButton.nextFocusDownId = R.id.browserRecycler
        selectAllButton.nextFocusRightId = R.id.btnDeleteSelected

        deleteSelectedButton.setOnClickListener { deleteSelectedFiles() }
        AppUtils.applyFocusZoom(deleteSelectedButton, 1.08f, true)
        deleteSelectedButton.nextFocusDownId = R.id.browserRecycler
        deleteSelectedButton.nextFocusLeftId = R.id.btnSelectAll

        recyclerView.layoutManager = LinearLayoutManager(this)

        // Root is resolved again here; the readability test below decides between listing the
        // folder directly and the DownloadManager route.
        downloadsRoot = resolveDownloadDir()
        // Readable if it is already a readable directory; otherwise, if it exists or mkdirs
        // creates it, readability decides; any other case counts as unreadable.
        val readable = when {
            downloadsRoot.isDirectory && downloadsRoot.canRead() -> true
            downloadsRoot.exists() || downloadsRoot.mkdirs() -> downloadsRoot.canRead()
            else -> false
        }
        var canOpen = true
        if (readable) {
            useDownloadManager = false
        } else if (queryCompletedApks().isEmpty()) {
            if (Build.VERSION.SDK_INT >= 33) {
                AppUtils.showToast(this, "Autorisez l'accès au stockage pour parcourir Téléchargements")
                canOpen = false
            } else {
                val hasPerm = ContextCompat.checkSelfPermission(
                    this, Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
                if (!hasPerm) {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ),
                        PERM_CODE
                    )
                    // The listing waits for onRequestPermissionsResult, which opens the root on
                    // grant.
                    AppUtils.showToast(this, "Autorisez l'accès au stockage pour parcourir Téléchargements")
                    canOpen = false
                } else {
                    useDownloadManager = false
                }
            }
        } else {
            // Unreadable folder but DownloadManager reports completed APKs, so those are listed
            // without needing storage permission.
            useDownloadManager = true
            logger.log("INFO", "Browser", "Accès Téléchargements via DownloadManager (sans permission stockage)", null)
        }

        if (canOpen) {
            openDirectory(downloadsRoot)
        }
        logger.log("INFO", "Lifecycle", "DownloadsBrowserActivity.onCreate: END", null)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only the key-down of Back is handled; below the root it climbs one level, and at the
        // root or in DownloadManager mode it closes the screen.
        if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_BACK) {
            val current = currentDir
            if (current != null && current.absolutePath != downloadsRoot.absolutePath) {
                val parent = current.parentFile
                if (parent != null) {
                    logger.log("INFO", "Navigation", "BACK — dossier parent", null)
                    openDirectory(parent)
                    return true
                }
            }
            logger.log("INFO", "Navigation", "BACK pressed in DownloadsBrowserActivity", null)
            finish()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    fun openDirectory(directory: File) {
        // In DownloadManager mode the root can only be shown as the merged APK list, never listed
        // from disk.
        if (useDownloadManager && directory.absolutePath == downloadsRoot.absolutePath) {
            showDownloadManagerFallback()
            return
        }
        if (!directory.isDirectory || !directory.canRead()) {
            // An unreadable root still falls back to the DownloadManager list when that list is
            // not empty; any other unreadable folder only gets a toast and leaves the current view
            // as it is.
            if (directory.absolutePath == downloadsRoot.absolutePath && queryCompletedApks().isNotEmpty()) {
                useDownloadManager = true
                showDownloadManagerFallback()
                return
            }
            AppUtils.showToast(this, "Dossier inaccessible")
            logger.log("WARN", "Browser", "Dossier inaccessible: " + directory.absolutePath, null)
            return
        }
        useDownloadManager = false

        currentDir = directory
        pathView.text = directory.absolutePath

        val items = mutableListOf<BrowserEntry>()
        // A ".." row is added only below the root, so navigation can never climb above it through
        // the list.
        if (directory.absolutePath != downloadsRoot.absolutePath) {
            items += BrowserEntry(
                directory,
                ".. Dossier parent",
                directory.parentFile?.name.orEmpty(),
                true,
                true,
                false
            )
        }

        // listFiles returns null on an I/O error, which yields an empty listing instead of a
        // crash.
        val children = directory.listFiles()?.filterNotNull() ?: emptyList()
        // Directories sort first because false orders before true, then names compare
        // case-insensitively; for example "Zeta/", "alpha.apk" and "beta/" become beta, Zeta,
        // alpha.apk.
        val ordered = children.sortedWith(
            compareBy<File>(
                { !it.isDirectory },
                { it.name.lowercase() }
            )
        )
        for (file in ordered) {
            if (!file.isHidden) {
                items += FilmMatcher.toFileItem(file)
            }
        }

        entries = items
        adapter = DownloadsAdapter(this, items)
        recyclerView.adapter = adapter
        updateButtons()
        // Posted so it runs after the new adapter has laid out its rows; in an empty list
        // getChildAt(0) is null and nothing takes focus.
        recyclerView.post { recyclerView.getChildAt(0)?.requestFocus() }

        updateStatus(directory)
        logger.log("INFO", "Browser", "Ouvert: ${directory.absolutePath} (${entries.size} entrées)", null)
    }

    /**
     * Fallback accès stockage refusé : liste les téléchargements via DownloadManager.
     */
    private fun showDownloadManagerFallback() {
        currentDir = downloadsRoot
        pathView.text = "${downloadsRoot.absolutePath} (via DownloadManager)"

        // Résultats MediaStore d'abord, puis ceux du DownloadManager ; doublons retirés par chemin.
        val completed = queryCompletedApks()
        // distinctBy keeps the first file with each path, and the filter then keeps only existing
        // files whose names end in .apk, whatever their case.
        val merged = (queryDownloadsFolderDirect() + completed)
            .distinctBy { it.absolutePath }
        val diskApks = merged
            .filter { it.isFile && it.name.endsWith(".apk", ignoreCase = true) }
            .sortedWith(ItemComparator(3))
        entries = diskApks.map { FilmMatcher.toFileItem(it) }
        adapter = DownloadsAdapter(this, entries)
        recyclerView.adapter = adapter
        updateButtons()
        recyclerView.post { recyclerView.getChildAt(0)?.requestFocus() }
        var fallbackStatus = "${entries.size} APK"
        fallbackStatus += " · accès sans permission stockage"
        // This replaces the usual count summary; a later updateStatus call, as in toggleSelectAll,
        // overwrites it with the generic counts.
        statusView.text = fallbackStatus
        logger.log("INFO", "Browser", "Fallback DownloadManager: ${entries.size} APK", null)
    }

    /**
     * Asks DownloadManager for successful downloads only; returning inside use still closes the
     * cursor, and a null cursor yields an empty list.
     */
    private fun queryCompletedApks(): List<File> {
        val dm = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val query = DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL)
        dm.query(query)?.use { cursor ->
            return collectApkFiles(cursor)
        }
        return emptyList()
    }

    /**
     * For each row it tries three sources in turn and stops at the first that names an existing
     * .apk file: the local URI path, then the path of getUriForDownloadedFile, then the title
     * taken as a file name inside downloadsRoot.
     */
    private fun collectApkFiles(cursor: Cursor): List<File> {
        // File equality is path-based, so a download reached twice is kept once, in first-seen
        // order.
        val apks = LinkedHashSet<File>()
        // getColumnIndex returns -1 for a missing column; each source is skipped when its index is
        // negative.
        val idIdx = cursor.getColumnIndex(DownloadManager.COLUMN_ID)
        val localUriIdx = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)
        val titleIdx = cursor.getColumnIndex(DownloadManager.COLUMN_TITLE)
        while (cursor.moveToNext()) {
            val localUri = if (localUriIdx >= 0) cursor.getString(localUriIdx) else null
            var added = false
            if (localUri != null) {
                // A malformed URI string only makes this source fail; the row then moves on to the
                // next one.
                val file = runCatching {
                    val path: String = Uri.parse(localUri).path.orEmpty()
                    File(path)
                }.getOrNull()
                if (file != null && file.isFile && file.name.endsWith(".apk", true)) {
                    apks.add(file)
                    added = true
                }
            }
            if (!added && idIdx >= 0) {
                val resolvedPath = runCatching {
                    val id = cursor.getLong(idIdx)
                    val dm = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                    dm.getUriForDownloadedFile(id)?.path
                }.getOrNull()
                resolvedPath?.takeIf { it.isNotBlank() }?.let { path ->
                    val resolved = File(path)
                    if (resolved.isFile && resolved.name.endsWith(".apk", true)) {
                        apks.add(resolved)
                        added = true
                    }
                }
            }
            if (!added && titleIdx >= 0) {
                val title = cursor.getString(titleIdx).orEmpty()
                if (title.endsWith(".apk", true)) {
                    val guess = File(downloadsRoot, title)
                    if (guess.isFile) {
                        apks.add(guess)
                    }
                }
            }
        }
        return apks.toList()
    }

    /** Recherche MediaStore des fichiers .apk de Téléchargements (Android 10+). */
    private fun queryDownloadsFolderDirect(): List<File> {
        // Below Android 10 (API 29) no query is made and the list is empty.
        val files = ArrayList<File>()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val resolver = contentResolver
            val projection = arrayOf(
                MediaStore.Downloads.DATA,
                MediaStore.Downloads.DISPLAY_NAME,
                MediaStore.Downloads.RELATIVE_PATH
            )
            val selection = "${MediaStore.Downloads.DISPLAY_NAME} LIKE ?"
            // Matches display names ending in ".apk"; the caller filters the extension again.
            val args = arrayOf("%.apk")
            resolver.query(
                MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL),
                projection,
                selection,
                args,
                null
            )?.use { cursor ->
                val dataIdx = cursor.getColumnIndex(MediaStore.Downloads.DATA)
                val nameIdx = cursor.getColumnIndex(MediaStore.Downloads.DISPLAY_NAME)
                while (cursor.moveToNext()) {
                    val path = if (dataIdx >= 0) cursor.getString(dataIdx) else null
                    // The DATA column path is preferred; when it is blank, the display name is
                    // looked up inside downloadsRoot, and only files that exist are kept.
                    val file = when {
                        !path.isNullOrBlank() -> File(path)
                        nameIdx >= 0 -> File(downloadsRoot, cursor.getString(nameIdx))
                        else -> null
                    }
                    if (file != null && file.isFile) files.add(file)
                }
            }
        }
        return files
    }

    private fun resolveDownloadDir(): File {
        // Candidates are tried in insertion order; the set drops repeated paths so each one is
        // checked once.
        val candidates = LinkedHashSet<File>()
        // Each group sits in runCatching, so a Throwable in one group only drops that group's
        // remaining candidates.
        runCatching {
            candidates.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS))
        }
        runCatching {
            val external = Environment.getExternalStorageDirectory()
            candidates.add(File(external, "Download"))
            candidates.add(File(external, "Downloads"))
            candidates.add(File(external, "download"))
            candidates.add(File(external, "downloads"))
        }
        candidates.add(File("/storage/emulated/0/Download"))
        candidates.add(File("/storage/emulated/0/Downloads"))
        candidates.add(File("/sdcard/Download"))
        candidates.add(File("/sdcard/Downloads"))
        candidates.add(File("/mnt/sdcard/Download"))
        candidates.add(File("/storage/sdcard0/Download"))
        runCatching {
            for (base in getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS)) {
                if (base != null) {
                    candidates.add(base)
                    // Walks up to six ancestors of each app-specific downloads folder and tries
                    // Download and Downloads beside each one, which can reach the shared storage
                    // root from the app's own folder.
                    var parent: File? = base
                    repeat(6) {
                        parent = parent?.parentFile
                        if (parent != null) {
                            candidates.add(File(parent, "Download"))
                            candidates.add(File(parent, "Downloads"))
                        }
                    }
                }
            }
        }
        runCatching {
            val sm = getSystemService(StorageManager::class.java)
            if (sm != null) {
                for (volume in sm.storageVolumes) {
                    val dir = volume.directory ?: continue
                    candidates.add(File(dir, "Download"))
                    candidates.add(File(dir, "Downloads"))
                }
            }
        }
        val appSpecific = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        if (appSpecific != null) {
            candidates.add(appSpecific)
        }

        // First pass accepts only a readable directory.
        for (candidate in candidates) {
            if (candidate.isDirectory && candidate.canRead()) {
                logger.log("INFO", "Download", "Download trouvé: ${candidate.absolutePath}", null)
                return candidate
            }
        }
        // Second pass accepts any existing readable path, even a plain file.
        for (candidate in candidates) {
            if (candidate.exists() && candidate.canRead()) {
                logger.log("INFO", "Download", "Download (fichier/existe): ${candidate.absolutePath}", null)
                return candidate
            }
        }
        val publicDownloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        runCatching { publicDownloads.mkdirs() }
        if (publicDownloads.isDirectory) {
            logger.log("INFO", "Download", "Download créé/utilisé: ${publicDownloads.absolutePath}", null)
            return publicDownloads
        }
        // Last resort: the app-specific downloads folder, or, when that is null,
        // filesDir/Download, which alone is created through also.
        val appFallback = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: File(filesDir, "Download")
            .also { it.mkdirs() }
        logger.log("INFO", "Download", "Download repli app: ${appFallback.absolutePath}", null)
        return appFallback
    }

    /**
     * Despite the name, this returns the path of every APK row in the current listing, which is
     * the set that select-all works on.
     */
    fun selectedPaths(): List<String> {
        return entries
            .filter { it.isApk }
            .map { it.file.absolutePath }
    }

    private fun toggleSelectAll() {
        val allPaths = selectedPaths()
        // An empty listing never counts as all selected, so the add branch runs and adds nothing;
        // for example, with three APKs of which two are checked, all three are added.
        val allSelected = allPaths.isNotEmpty() && allPaths.all { it in selectedFiles }
        if (allSelected) {
            // Only this folder's paths are removed, so selections made in other folders survive.
            selectedFiles.removeAll(allPaths)
        } else {
            selectedFiles.addAll(allPaths)
        }
        updateButtons()
        adapter?.notifyDataSetChanged()
        updateStatus(currentDir ?: downloadsRoot)
    }

    fun deleteSelectedFiles() {
        val deletedCount = selectedFiles.size
        if (deletedCount == 0) {
            return
        }

        var deleted = 0
        // Iterates over a copy, and a file counts as removed when it was deleted or was already
        // gone; for example, with three selected and one failing, the log reads 2/3.
        for (path in selectedFiles.toList()) {
            val file = File(path)
            val removed = runCatching {
                (file.exists() && file.delete()) || !file.exists()
            }.getOrDefault(false)
            if (removed) {
                deleted++
            }
        }

        // The whole selection is cleared, failures included, before the listing reloads.
        selectedFiles.clear()
        logger.log("INFO", "Browser", "Suppression sélection: $deleted/$deletedCount supprimé(s)", null)
        AppUtils.showToast(this, "$deleted fichier(s) supprimé(s)")
        
        // Recharger la liste
        val current = currentDir
        // Reloads the view the user was in: the DownloadManager list, or currentDir, with the root
        // as the default.
        if (useDownloadManager) {
            showDownloadManagerFallback()
        } else if (current != null && current.absolutePath != downloadsRoot.absolutePath) {
            openDirectory(current)
        } else {
            openDirectory(downloadsRoot)
        }
    }

    /** Same as [updateButtons], under the name the item click handler uses. */
    fun updateSelectionUi() = updateButtons()

    /** Same as [updateStatus], under the name the item click handler uses. */
    fun updatePathLabel(directory: File) = updateStatus(directory)

    /**
     * Select-all shows only when the listing has APK rows and its label flips once every one of
     * them is checked; the delete button shows the selection count over all folders.
     */
    fun updateButtons() {
        val allPaths = selectedPaths()
        val hasFiles = allPaths.isNotEmpty()
        val allSelected = hasFiles && allPaths.all { it in selectedFiles }
        
        if (hasFiles) {
            selectAllButton.visibility = View.VISIBLE
            if (allSelected) {
                selectAllButton.text = "Tout désélectionner"
            } else {
                selectAllButton.text = "Tout sélectionner"
            }
        } else {
            selectAllButton.visibility = View.GONE
        }

        val selectedCount = selectedFiles.size
        if (selectedCount > 0) {
            deleteSelectedButton.visibility = View.VISIBLE
            deleteSelectedButton.text = "Supprimer la sélection ($selectedCount)"
        } else {
            deleteSelectedButton.visibility = View.GONE
        }

        // Mettre à jour le focus de la liste selon les boutons visibles
        val nextId = if (selectAllButton.visibility == View.VISIBLE) {
            R.id.btnSelectAll
        } else if (deleteSelectedButton.visibility == View.VISIBLE) {
            R.id.btnDeleteSelected
        } else {
            R.id.browserRecycler
        }
        recyclerView.nextFocusUpId = nextId
    }

    fun updateStatus(directory: File) {
        // Counts come from entries and the selection spans all folders; for example, the root with
        // two folders, three APKs, one other file and two selected reads "6 élément(s) · 2
        // dossier(s) · 3 APK · 1 autre(s) · 2 sélectionné(s) · Racine Téléchargements".
        val folders = entries.count { it.isDirectory && !it.isParent }
        val apks = entries.count { it.isApk }
        val others = entries.count { !it.isDirectory && !it.isApk }
        val selected = selectedFiles.size
        
        val builder = StringBuilder()
        builder.append("${entries.size} élément(s)")
        if (folders > 0) builder.append(" · $folders dossier(s)")
        if (apks > 0) builder.append(" · $apks APK")
        if (others > 0) builder.append(" · $others autre(s)")
        if (selected > 0) builder.append(" · $selected sélectionné(s)")
        if (directory.absolutePath == downloadsRoot.absolutePath) {
            builder.append(" · Racine Téléchargements")
        }
        statusView.text = builder.toString()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result, the read permission, is checked; on grant the root resolved in
        // onCreate is opened without resolving it again.
        if (requestCode == PERM_CODE && grantResults.isNotEmpty() &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openDirectory(downloadsRoot)
        } else if (requestCode == PERM_CODE) {
            AppUtils.showToast(this, "Accès stockage refusé")
        }
    }

    companion object {
        /**
         * Request code tying the permission request in onCreate to its result here.
         */
        private const val PERM_CODE = 9101
    }
}
