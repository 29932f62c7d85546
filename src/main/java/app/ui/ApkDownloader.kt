/*
 * Downloads an APK through the system DownloadManager and decides, from the download's status,
 * whether the result can be handed on for installation. startDownload first clears older entries
 * and any file with the same name. It then adds the device's machine id and pseudo to the URL,
 * enqueues the request, saves its id and target path in the "apk_download_helper" preferences and
 * schedules a DelayedPoller on the main thread. checkDownloadStatus reads that row back: it
 * reports progress while the download runs, calls the failure callback on failure, and on success
 * checks size and ZIP signature before calling the completion callback. Callbacks live in maps
 * keyed by download id, and clearDownload and cancelPoll tear down that shared state.
 */
package app.ui

import app.ui.RemoteLogger as AppLogger

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import app.device.DeviceInfo
import java.io.File
import java.io.FileInputStream

object ApkDownloader {
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())
    @JvmField
    var receiverRegistered = false

    val completeReceiver = DownloadCompleteReceiver()
    /**
     * Completion callbacks by download id; a null value is allowed and means success is handled
     * without notifying anyone.
     */
    val callbacks = mutableMapOf<Long, ((Context, File) -> Unit)?>()
    val progressCallbacks = mutableMapOf<Long, (Long, Long) -> Unit>()
    val failureCallbacks = mutableMapOf<Long, (Int) -> Unit>()
    /**
     * The single pending poller; startDownload and the terminal branches of checkDownloadStatus go
     * through cancelPoll before scheduling a new one or finishing.
     */
    var pollTask: DelayedPoller? = null

    fun startDownload(activity: Activity, url: String, fileName: String, callback: ((Context, File) -> Unit)?) {
        val appCtx = activity.applicationContext
        val logger = AppLogger.getLogger(appCtx)
        logger.log("INFO", "Update", "Starting download: " + url + " -> " + fileName, null)
        val dst = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName)
        // Supprimer les téléchargements précédents du même fichier
        val downloadManager = appCtx.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Labelled block, so a failed query skips only the cleanup scan and the download still
        // goes ahead.
        run scan@{
            val cursor = try {
                downloadManager.query(DownloadManager.Query())
            } catch (e: Exception) {
                logger.log("WARN", "Update", "DownloadManager.query failed: " + e.message, null)
                return@scan
            }
            cursor.use { c ->
                val idCol = c.getColumnIndex(DownloadManager.COLUMN_ID)
                val uriCol = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)
                val titleCol = c.getColumnIndex(DownloadManager.COLUMN_TITLE)
                var scanned = 0
                // Looks at no more than 200 rows of the whole DownloadManager list, so entries
                // beyond that are left alone.
                while (c.moveToNext() && scanned < 200) {
                    scanned++
                    val localUri = if (uriCol >= 0) c.getString(uriCol) ?: "" else ""
                    val title = if (titleCol >= 0) c.getString(titleCol) ?: "" else ""
                    // Matching is case-sensitive: an entry whose local URI ends with fileName or
                    // whose title contains it is removed, together with any callbacks still
                    // registered for its id.
                    if (localUri.endsWith(fileName, false) || title.contains(fileName, false)) {
                        val id = c.getLong(idCol)
                        downloadManager.remove(id)
                        callbacks.remove(id)
                        progressCallbacks.remove(id)
                        failureCallbacks.remove(id)
                        logger.log("INFO", "Update", "Removed stale download id=" + id + " for " + fileName, null)
                    }
                }
            }
        }

        // Supprimer le fichier existant
        if (dst.exists()) {
            logger.log("INFO", "Update", "Deleting existing APK: " + dst.getAbsolutePath(), null)
            // If deletion fails, the file is only scheduled for removal at VM exit, so the new
            // download may still find a file at dst.
            if (!dst.delete()) dst.deleteOnExit()
        }

        // Ajouter les paramètres machine et pseudo à l'URL
        val uri = Uri.parse(url)
        val builder = uri.buildUpon()

        // Ajouter machine si pas déjà présent
        val machine = uri.getQueryParameter("machine")
        // An empty machine value counts as missing, but Uri.Builder appends rather than replaces,
        // so the URL then carries two machine parameters.
        if (machine == null || machine.isEmpty())
            builder.appendQueryParameter("machine", DeviceInfo.getMachineId(appCtx))

        // Ajouter pseudo depuis SharedPreferences si pas déjà présent
        val appPrefs = appCtx.applicationContext.getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE)
        val pseudoRaw = appPrefs.getString("custom_device_id", "")
        // Example: a stored pseudo of "  tv1 " becomes "tv1" and is appended; a value of only
        // whitespace gives "" and no pseudo parameter.
        val pseudo = if (pseudoRaw != null) pseudoRaw.trim().toString() else ""
        if (pseudo.length > 0) {
            val existingPseudo = uri.getQueryParameter("pseudo")
            if (existingPseudo == null || existingPseudo.isEmpty())
                builder.appendQueryParameter("pseudo", pseudo)
        }

        val finalUrl = builder.build().toString()

        val req = DownloadManager.Request(Uri.parse(finalUrl))
                .setTitle("CeryStreamV2")
                .setDescription("Téléchargement " + fileName)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
                .setMimeType("application/vnd.android.package-archive")
        // enqueue returns the id that every other method keys on; it is stored with the absolute
        // target path because checkDownloadStatus takes the file location from preferences, not
        // from the cursor.
        val id = downloadManager.enqueue(req)
        val prefs = appCtx.getSharedPreferences("apk_download_helper", Context.MODE_PRIVATE)
        prefs.edit().putLong("download_id", id).putString("apk_path", dst.absolutePath).apply()
        // Only the completion callback is registered here; checkDownloadStatus reads
        // progressCallbacks and failureCallbacks under the same id.
        callbacks.put(id, callback)
        if (!receiverRegistered) {
            val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            // From Android 13 registration goes through ApiCompatHelpers; older versions use the
            // plain registerReceiver call, which carries no export flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ApiCompatHelpers.registerReceiverQuietly(appCtx, completeReceiver, filter)
            } else {
                @Suppress("UnspecifiedRegisterReceiverFlag", "DEPRECATION")
                appCtx.registerReceiver(completeReceiver, filter)
            }
            receiverRegistered = true
        }
        // Cancelling first keeps a single poller pending even when downloads start back to back;
        // the first run comes 400 ms after enqueue.
        cancelPoll()
        val poller = DelayedPoller(appCtx.applicationContext)
        pollTask = poller
        mainHandler.postDelayed(poller, 400L)
        logger.log("INFO", "Update", "Download enqueued: id=" + id + ", path=" + dst.absolutePath, null)
    }

    /**
     * Forgets the stored download. It drops the callbacks under the id read from preferences,
     * which may differ from the id a caller just handled, then removes both preference keys. It
     * does not touch the DownloadManager entry or the file.
     */
    fun clearDownload(context: Context) {
        cancelPoll()
        val id = getDownloadId(context.applicationContext)
        if (id != -1L) {
            callbacks.remove(id)
            progressCallbacks.remove(id)
            failureCallbacks.remove(id)
        }
        context.applicationContext.getSharedPreferences("apk_download_helper", Context.MODE_PRIVATE)
                .edit()
                .remove("download_id")
                .remove("apk_path")
                .apply()
    }

    @JvmStatic
    fun getDownloadId(ctx: Context): Long {
        val prefs = ctx.getSharedPreferences("apk_download_helper", Context.MODE_PRIVATE)
        // -1 means no download is stored.
        return prefs.getLong("download_id", -1L)
    }

    @JvmStatic
    fun checkDownloadStatus(ctx: Context, downloadId: Long) {
        val logger = AppLogger.getLogger(ctx)
        val downloadManager = ctx.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val query = DownloadManager.Query().setFilterById(downloadId)
        val cursor = downloadManager.query(query)
        // An id that DownloadManager no longer knows returns silently, leaving callbacks,
        // preferences and the poller untouched.
        if (!cursor.moveToFirst()) {
            cursor.close()
            return
        }
        val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
        val reason = if (cursor.getColumnIndex(DownloadManager.COLUMN_REASON) >= 0) cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON)) else 0
        // File size comparison — get total_size from DownloadManager before closing
        val totalSizeCol = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
        val bytesSoFarCol = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
        // totalSize stays -1 when the column is absent, and progress callbacks receive it
        // unchanged.
        val totalSize = if (totalSizeCol >= 0) cursor.getLong(totalSizeCol) else -1L
        val bytesSoFar = if (bytesSoFarCol >= 0) cursor.getLong(bytesSoFarCol) else 0L
        cursor.close()
        logger.log("INFO", "Download", "Status for id=" + downloadId + ": status=" + status + ", reason=" + reason, null)
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            val prefs = ctx.getSharedPreferences("apk_download_helper", Context.MODE_PRIVATE)
            val localPath = prefs.getString("apk_path", "") ?: ""
            val file = if (localPath.isBlank()) null else File(localPath)
            // A successful download whose stored path is blank, whose file is missing or which is
            // shorter than 18000000 bytes falls through to the block below. That block deletes the
            // file and also removes the DownloadManager entry.
            if (file != null && file.exists() && file.length() >= 18000000L) {

                // Validate file is a valid ZIP/APK
                var isValid = false
                try {
                    FileInputStream(file).use { fis ->
                        val magic = ByteArray(2)
                        // Only the first two bytes are checked, and they must be 0x50 and 0x4B,
                        // the ZIP signature; a read error leaves isValid false.
                        if (fis.read(magic) == 2 && magic[0] == 0x50.toByte() && magic[1] == 0x4B.toByte())
                            isValid = true
                    }
                } catch (e: Exception) {
                }

                if (isValid) {
                    // Validate file size matches expected size
                    if (totalSize > 0 && file.length() != totalSize) {
                        logger.log("ERROR", "Download", "Size mismatch: file=" + file.length() + " expected=" + totalSize, null)
                        file.delete()
                        cancelPoll()
                        clearDownload(ctx)
                        return
                    }
                    cancelPoll()
                    // State is cleared before the callback runs, so a download started from inside
                    // the callback keeps its stored id and callbacks.
                    val cb = callbacks.remove(downloadId)
                    progressCallbacks.remove(downloadId)
                    failureCallbacks.remove(downloadId)
                    clearDownload(ctx)
                    logger.log("INFO", "Download", "Ready to install: " + file.name + " (" + file.length() + " bytes)", null)
                    if (cb != null) {
                        cb.invoke(ctx, file)
                    }
                    return
                }

                // Invalid file
                logger.log("ERROR", "Download", "Downloaded file is not a valid APK zip: " + localPath, null)
                file.delete()
                cancelPoll()
                clearDownload(ctx)
                return
            }
            val fileSize = if (file == null) 0L else file.length()
            logger.log("ERROR", "Download", "APK invalide (HTML ou tronqué) : " + localPath + " (" + fileSize + " bytes)", null)
            if (file != null && file.exists()) file.delete()
            // Supprimer aussi de DownloadManager
            downloadManager.remove(downloadId)
            cancelPoll()
            clearDownload(ctx)
            return
        }
        // Running and pending only report progress with bytesSoFar and totalSize as read above,
        // changing no state. A status none of these branches handles, such as paused, returns
        // without effect.
        if (status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PENDING) {
            val cb = progressCallbacks[downloadId]
            if (cb != null) {
                cb.invoke(bytesSoFar, totalSize)
            }
            return
        }
        // On failure the reason code goes to the failure callback, then every callback for this id
        // and the stored state are dropped; the file and the DownloadManager entry are left as
        // they are.
        if (status == DownloadManager.STATUS_FAILED) {
            logger.log("ERROR", "Download", "Download failed: reason=" + reason, null)
            val reasonFailure = failureCallbacks.remove(downloadId)
            if (reasonFailure != null) {
                reasonFailure.invoke(reason)
            }
            progressCallbacks.remove(downloadId)
            callbacks.remove(downloadId)
            cancelPoll()
            clearDownload(ctx)
            return
        }
    }

    /**
     * Removes the pending poller from the main queue and forgets it; with nothing pending it only
     * clears the field.
     */
    fun cancelPoll() {
        val task = pollTask
        if (task != null) mainHandler.removeCallbacks(task)
        pollTask = null
    }

    /** The stored download id, under the name the poller reads; -1 when none is running. */
    @JvmStatic
    fun getCurrentDownloadId(ctx: Context): Long = getDownloadId(ctx)

    /** Same as cancelPoll. */
    @JvmStatic
    fun cancelPolling() = cancelPoll()

    /** startDownload for callers whose completion callback returns a value. */
    fun download(activity: Activity, url: String, fileName: String, callback: ((Context, File) -> Any?)?) =
        startDownload(activity, url, fileName, callback?.let { cb -> { context: Context, file: File -> cb(context, file); Unit } })
}
