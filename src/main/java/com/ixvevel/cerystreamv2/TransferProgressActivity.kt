package com.ixvevel.cerystreamv2

import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.ui.ActionClickListener
import app.ui.AppUtils
import app.ui.DeviceBackupClient
import app.ui.PreferencesJson
import app.ui.ProgressOrLogoTask
import app.ui.RemoteLogger
import app.ui.ScreenFocusTask
import app.ui.TransferProgressTask
import org.json.JSONObject
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Device-to-device data transfer, started by the device-backup status check with the "role" extra.
 * The source sends its files (histories, favourites, resume points; not the log, PreferencesJson.logFileKeys)
 * and its settings (PreferencesJson, without the device id) to device-backup.php; the target
 * downloads them and writes them back. Progress goes to the screen and to the server.
 */
class TransferProgressActivity : AppCompatActivity() {

    /** "source" sends the data, any other value receives it. */
    @JvmField var role: String? = null
    lateinit var statusText: TextView
    lateinit var percentText: TextView
    lateinit var progressBar: ProgressBar
    lateinit var peerText: TextView
    lateinit var btnDone: Button
    private lateinit var logger: RemoteLogger

    private val executor = Executors.newSingleThreadExecutor()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger = RemoteLogger.getLogger(this)
        isActive.set(true)
        setContentView(R.layout.activity_transfer_progress)

        statusText = findViewById(R.id.transferStatusText)
        percentText = findViewById(R.id.transferPercentText)
        progressBar = findViewById(R.id.transferProgressBar)
        peerText = findViewById(R.id.transferPeerText)
        btnDone = findViewById(R.id.btnTransferDone)
        btnDone.setOnClickListener(ActionClickListener(8, this))

        role = intent.getStringExtra("role")
        findViewById<TextView>(R.id.transferTitle).text =
            if (role == "source") "Transfert : envoi des données" else "Transfert : réception des données"
        statusText.text = "Connexion…"
        percentText.text = "0 %"
        logger.log("INFO", "Transfer", "TransferProgressActivity.onCreate role=$role", null)

        // The transfer talks to the server, so it runs off the main thread.
        executor.execute(ScreenFocusTask(this, 3))
    }

    override fun onDestroy() {
        isActive.set(false)
        // Taken by TransferStartRunnable before this screen started.
        AppUtils.quaternaryInstance.releaseKeepAwake()
        executor.shutdown()
        super.onDestroy()
    }

    /** Ends the screen on an error: the message, a dash for the percentage and a close button. */
    fun showErrorMessage(message: String) {
        logger.log("WARN", "Transfer", "Transfert interrompu: $message", null)
        runOnUiThread(TransferProgressTask(this, message, 0))
    }

    /** Sends this device's lists. Runs on the worker thread. */
    fun runSourceTransfer(context: Context, machineId: String) {
        val transfer = DeviceBackupClient.requestStatus(machineId)?.optJSONObject("transfer")
        val transferId = transfer?.optInt("id", 0) ?: 0
        val peer = peerLabel(transfer)
        report(machineId, "source", 5, "Préparation des données…", peer)

        val files = JSONObject()
        val names = backupFiles(context)
        names.forEachIndexed { i, name ->
            files.put(name, File(context.filesDir, name).readText(Charsets.UTF_8))
            report(machineId, "source", 5 + 45 * (i + 1) / names.size, "Préparation : $name", peer)
        }
        val prefs = PreferencesJson.exportPreferences(settings(context), PreferencesJson.deviceIdKeys)

        report(machineId, "source", 60, "Envoi vers l'autre appareil…", peer)
        val response = DeviceBackupClient.postJson(
            JSONObject()
                .put("action", "upload")
                .put("deviceId", machineId)
                .put("transferId", transferId)
                .put("files", files)
                .put("prefs", prefs)
        )
        if (response == null || !response.optBoolean("ok", false)) {
            showErrorMessage(response?.optString("error")?.takeIf { it.isNotBlank() } ?: "Échec de l'envoi des données")
            return
        }
        DeviceBackupClient.reportProgress(100, machineId, "source", "Données envoyées")
        DeviceBackupClient.markTransferDone(context, transferId, "source")
        logger.log("INFO", "Transfer", "Export terminé: ${files.length()} fichier(s) id=$transferId", null)
        runOnUiThread(TransferProgressTask(this, "Données envoyées à l'autre appareil", 1))
    }

    /** Receives the other device's lists and writes them over this device's. Runs on the worker thread. */
    fun runTargetTransfer(context: Context, machineId: String) {
        val transfer = DeviceBackupClient.requestStatus(machineId)?.optJSONObject("transfer")
        val transferId = transfer?.optInt("id", 0) ?: 0
        val peer = peerLabel(transfer)
        report(machineId, "target", 10, "Téléchargement des données…", peer)

        val response = DeviceBackupClient.postJson(
            JSONObject()
                .put("action", "download")
                .put("deviceId", machineId)
                .put("transferId", transferId)
        )
        val files = response?.optJSONObject("files")
        if (response == null || !response.optBoolean("ok", false) || files == null) {
            showErrorMessage(response?.optString("error")?.takeIf { it.isNotBlank() } ?: "Aucune donnée à restaurer")
            return
        }

        // Plain file names only, and never the log.
        val names = files.keys().asSequence().filter { File(it).name == it && it !in PreferencesJson.logFileKeys }.toList()
        var restored = 0
        names.forEachIndexed { i, name ->
            File(context.filesDir, name).writeText(files.getString(name), Charsets.UTF_8)
            restored++
            report(machineId, "target", 10 + 80 * (i + 1) / names.size, "Restauration : $name", peer)
        }
        report(machineId, "target", 95, "Restauration des réglages…", peer)
        response.optJSONObject("prefs")?.let { PreferencesJson.importPreferences(settings(context), it, PreferencesJson.deviceIdKeys) }
        DeviceBackupClient.reportProgress(100, machineId, "target", "Données restaurées")
        DeviceBackupClient.markTransferDone(context, transferId, "target")
        logger.log("INFO", "Transfer", "Restauration terminée: $restored fichier(s) id=$transferId", null)
        runOnUiThread(TransferProgressTask(this, "Données restaurées sur cet appareil", 1))
    }

    private fun report(machineId: String, role: String, percent: Int, status: String, peer: String) {
        runOnUiThread(ProgressOrLogoTask(this, percent, status, peer))
        DeviceBackupClient.reportProgress(percent, machineId, role, status)
    }

    /** The files of filesDir that move, the log left out. */
    private fun backupFiles(context: Context): List<String> =
        context.filesDir.listFiles().orEmpty().filter { it.isFile && it.name !in PreferencesJson.logFileKeys }.map { it.name }.sorted()

    private fun settings(context: Context) = context.getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE)

    private fun peerLabel(transfer: JSONObject?): String {
        val peer = transfer?.optString("peer", "").orEmpty()
        return if (peer.isBlank()) "" else "Autre appareil : $peer"
    }

    companion object {
        /** True while the screen is open, so the status check does not start it twice. */
        @JvmField val isActive = AtomicBoolean(false)
        @JvmField val active = isActive
        @JvmField val transferActive = isActive
    }
}
