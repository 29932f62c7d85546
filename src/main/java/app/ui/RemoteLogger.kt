package app.ui

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.device.DeviceInfo
import app.shared.getVersionCodeLong
import java.io.File
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class RemoteLogger(context: Context) {

    companion object : AppUtils(0, 0) {
        // Singleton instance and initialization flag
        @Volatile
        private var instance: RemoteLogger? = null
        private var initialized = false
        override fun getLogger(context: Context): RemoteLogger = instance ?: synchronized(RemoteLogger::class.java) {
            instance ?: RemoteLogger(context.applicationContext).also { instance = it }
        }

        // Other names callers use for getLogger, and the companion as a field for Java, where it
        // is typed as the shared AppUtils companion.
        @JvmStatic fun getInstance(context: Context): RemoteLogger = getLogger(context)
        @JvmStatic fun get(context: Context): RemoteLogger = getLogger(context)
        @JvmStatic fun forContext(context: Context): RemoteLogger = getLogger(context)
        @JvmField val companion = this

        @JvmStatic
        fun escapeJson(s: String) =
            s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "")
                .replace(Regex("[\\x00-\\x1f]")) { "\\u%04x".format(it.value[0].code) }

        @JvmStatic
        fun levelOf(line: String) = when {
            line.contains("] [FATAL]") -> "FATAL"
            line.contains("] [ERROR]") -> "ERROR"
            line.contains("] [WARN]")  -> "WARN"
            line.contains("] [INFO]")  -> "INFO"
            line.contains("] [DEBUG]") -> "DEBUG"
            else -> "LOG"
        }

        // Redact sensitive tokens/secrets before sending to server
        @JvmStatic
        fun redactSecrets(msg: String): String {
            val tokenPattern = Regex("(?i)(token|bearer|password|secret|api[_-]?key)([=:\\s]+)([^\\s,|]+)")
            var result = tokenPattern.replace(msg) { "${it.groupValues[1]}${it.groupValues[2]}[REDACTED]" }
            result = result.replace(Regex("(?i)access[_-]?token[=:\\s]+[^\\s,|]+"), "access_token=[REDACTED]")
            result = result.replace(Regex("(?i)refresh[_-]?token[=:\\s]+[^\\s,|]+"), "refresh_token=[REDACTED]")
            result = result.replace(Regex("(?i)https?://[^\\s\"]*real-debrid\\.com[^\\s\"]*"), "https://real-debrid.com/[REDACTED]")
            return result
        }

    }

    @JvmField val appContext: Context = context.applicationContext
    val logFile = File(appContext.filesDir, "cerystreamv2_logs.txt")
    private val executor = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val timestampFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())
    private val lock    = ReentrantLock()  // Lock protecting the log file and the flushing flag
    @JvmField val primaryUrl  = "https://app-server.example/app-logs/cerystreamv2.php"
    @JvmField val fallbackUrl = "https://app-server.example/app-logs/cerystreamv2.php"
    private val needsDeviceId = context.applicationContext
        .getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE)
        .getString("device_id", null).isNullOrEmpty()
    private val machineName = DeviceInfo.deviceFingerprint(appContext)
    val userAgent: String = try {
        val pi = appContext.packageManager.getPackageInfo(appContext.packageName, 0)
        "CeryStreamV2/${pi.versionName ?: "unknown"} (${pi.getVersionCodeLong()}) device/${DeviceInfo.deviceDescription(appContext)}"
    } catch (e: Exception) {
        "CeryStreamV2/unknown device/${DeviceInfo.deviceDescription(appContext)}"
    }

    private var flushing = false

    fun customDeviceId(): String {
        return appContext.applicationContext
            .getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE)
            .getString("custom_device_id", "")
            ?.trim()
            ?: ""
    }

    /** Identifiant court envoyé au serveur. */
    fun deviceId(): String {
        val custom = customDeviceId()
        if (custom.isNotEmpty()) return custom
        return machineName.take(8)
    }

    fun deviceTagPrefix(): String {
        val custom = customDeviceId()
        return if (custom.isEmpty()) "" else "[$custom] "
    }

    /** Envoi asynchrone. */
    fun scheduleFlush() {
        executor.execute { flushLogs() }
    }

    /** Same as scheduleFlush: callers on the main thread must not upload there. */
    fun flush() = scheduleFlush()

    /** Attend la fin du flush (logs FATAL). */
    fun awaitFlush(timeoutMs: Long) {
        val done = java.util.concurrent.CountDownLatch(1)
        executor.execute {
            try { flushLogs() } finally { done.countDown() }
        }
        try { done.await(timeoutMs, java.util.concurrent.TimeUnit.MILLISECONDS) }
        catch (_: InterruptedException) { Thread.currentThread().interrupt() }
    }

    // Upload du fichier log complet sur le serveur (endpoint primaire puis secondaire).
    fun flushLogs() {
        val linesSnapshot = lock.withLock {
            if (flushing || !logFile.exists() || logFile.length() == 0L) return
            flushing = true
            logFile.readLines()
        }
        try {
            val prefix = deviceTagPrefix()
            val linesJson = linesSnapshot.joinToString(
                    prefix    = "[",
                    postfix   = "]"
                ) { "\"$prefix${escapeJson(redactSecrets(it))}\"" }
            val folder = DeviceInfo.folderName(appContext).ifEmpty { DeviceInfo.machineLabel(appContext) }
            val payload = buildString {
                append("{")
                append("\"app\":\"CeryStreamV2\",")
                append("\"batch\":true,")
                append("\"lines\":$linesJson,")
                append("\"machine\":\"").append(escapeJson(DeviceInfo.machineLabel(appContext))).append("\",")
                append("\"pseudo\":\"").append(escapeJson(customDeviceId())).append("\",")
                append("\"deviceId\":\"").append(deviceId()).append("\",")
                append("\"folder\":\"").append(folder).append("\",")
                append("\"device\":\"").append(Build.MODEL).append("\",")
                append("\"sdk\":").append(Build.VERSION.SDK_INT)
                append("}")
            }
            val sent = postJson(primaryUrl, payload) || postJson(fallbackUrl, payload)
            if (sent) {
                lock.withLock {
                    // Lines appended during the upload stay for the next flush.
                    val current = if (logFile.exists()) logFile.readLines() else emptyList()
                    if (current.take(linesSnapshot.size) == linesSnapshot) {
                        val rest = current.drop(linesSnapshot.size)
                        if (rest.isEmpty()) logFile.delete() else logFile.writeText(rest.joinToString("") { "$it\n" })
                    }
                }
            } else {
                Log.w("RemoteLogger", "Batch flush failed on all endpoints")
            }
        } catch (e: Exception) {
            Log.w("RemoteLogger", "Failed to flush logs", e)
        } finally {
            lock.withLock { flushing = false }
        }
    }

    fun appVersion(): String = try {
        appContext.packageManager.getPackageInfo(appContext.packageName, 0).versionName ?: "unknown"
    } catch (_: Exception) { "unknown" }

    fun log(level: String, tag: String, message: String, throwable: Throwable? = null) {
        val upper = level.uppercase(Locale.getDefault())
        // En cas d'erreur/fatal on enrichit le message de diagnostic (breadcrumbs + mémoire)
        // AVANT le logcat + la mémoire partagée, pour que chaque ligne envoyée au serveur
        // (dont le FATAL) contienne le contexte. Coût nul sur le chemin normal (INFO/DEBUG).
        val machineMessage = if (upper == "FATAL" || upper == "ERROR") {
            val mem = DebugLog.memorySnapshot(appContext)
            val entries = DebugLog.logEntries
            val breadcrumbs = if (entries.isEmpty()) "(aucun breadcrumb)"
                              else entries.joinToString("\n  ")
            val ex = throwable?.let { "ex=${it.javaClass.name} msg=${it.message}" } ?: "ex=none"
            "$message | $ex | $mem | breadcrumbs:\n  $breadcrumbs"
        } else message
        // Copie courte en mémoire (breadcrumbs) pour WARN/ERROR/FATAL.

        if (upper == "WARN" || upper == "ERROR" || upper == "FATAL") {
            DebugLog.addLogEntry("[$upper/$tag] ${message.take(160)}")
        }
        val timestamp = synchronized(timestampFormat) { timestampFormat.format(Date()) }
        val exceptionDetails = throwable?.let {
            buildString {
                append(" | ERROR: ${it.message}\n${DeviceInfo.stackTraceText(it)}")
                var current = it.cause
                var i = 0
                while (current != null && current !== it && i < 5) {
                    append("\nCaused by [${++i}] ${current.javaClass.name}: ${current.message}\n")
                    append(DeviceInfo.stackTraceText(current))
                    current = current.cause
                }
            }
        } ?: ""
        val formatted = "[$timestamp] [$upper] [$tag] $machineMessage$exceptionDetails"
        // Mirror to logcat
        Log.println(
            when (upper) {
                "DEBUG" -> Log.DEBUG
                "INFO"  -> Log.INFO
                "WARN"  -> Log.WARN
                "ERROR" -> Log.ERROR
                "FATAL" -> Log.ASSERT
                else    -> Log.VERBOSE
            }, tag, machineMessage + (throwable?.message ?: "")
        )
        // Append to file
        lock.withLock {
            try {
                logFile.appendText("$formatted\n")
            } catch (e: Exception) {
                Log.e("RemoteLogger", "Failed to write log file", e)
            }
        }
        if (upper == "FATAL") {
            // Envoi synchrone du FATAL, puis envoi de l'historique complet (attente bornée).
            val safeLine = redactSecrets(formatted)
            // Envoi rapide du FATAL (un seul POST « message » par endpoint) — borné par le timeout HTTP (8 s).
            try {
                val folderName = DeviceInfo.folderName(appContext).ifEmpty { DeviceInfo.machineLabel(appContext) }
                val escaped = escapeJson(safeLine)
                val msgJson = "{" +
                    "\"app\":\"CeryStreamV2\"," +
                    "\"level\":\"FATAL\"," +
                    "\"message\":\"${deviceTagPrefix()}$escaped\"," +
                    "\"machine\":\"${escapeJson(DeviceInfo.machineLabel(appContext))}\"," +
                    "\"pseudo\":\"${escapeJson(customDeviceId())}\"," +
                    "\"deviceId\":\"${deviceId()}\"," +
                    "\"folder\":\"$folderName\"," +
                    "\"device\":\"${Build.MODEL}\"," +
                    "\"sdk\":${Build.VERSION.SDK_INT}" +
                    "}"
                if (!postJson(primaryUrl, msgJson)) postJson(fallbackUrl, msgJson)
            } catch (e: Exception) {
                Log.e("RemoteLogger", "postFatalSync failed", e)
            }
            awaitFlush(10000)  // Wait up to 10 s to send full log file
        } else {
            // Envoi de la ligne seule si aucun flush n'est en cours
            val safeLine = redactSecrets(formatted)
            val shouldFlush = lock.withLock { !flushing }
            if (shouldFlush) {
                // deviceTagPrefix() lit les préférences (I/O disque) : le faire sur l'executor, pas sur le thread UI.
                executor.execute { postMessage(safeLine) }
            }
        }
    }

    fun logDeviceProfile(force: Boolean = false) {
        val version = appVersion()
        val prefs = appContext.getSharedPreferences("CeryStreamV2Prefs", Context.MODE_PRIVATE)
        val lastVersion = prefs.getString("device_diag_version", null)
        if (!force && lastVersion == version) return
        prefs.edit().putString("device_diag_version", version).apply()
        log("INFO", "Device", "=== Profil appareil (débogage) ===")
        val profile = DeviceInfo.buildDeviceProfile(appContext)
        // Aplatit le profil JSON en lignes (préfixe vide au départ).
        val lines = ArrayList<String>()
        DeviceInfo.flattenJson(profile, "", lines)
        for (line in lines) log("INFO", "Device", line)
        log("INFO", "Device", "=== Fin profil appareil ===")
    }

    private fun postMessage(message: String) {
        val folder = DeviceInfo.folderName(appContext).ifEmpty { DeviceInfo.machineLabel(appContext) }
        val escaped = escapeJson(message)
        val prefix = deviceTagPrefix()
        val jsonMsg = "{" +
            "\"app\":\"CeryStreamV2\"," +
            "\"level\":\"${levelOf(message)}\"," +
            "\"message\":\"$prefix$escaped\"," +
            "\"machine\":\"${escapeJson(DeviceInfo.machineLabel(appContext))}\"," +
            "\"pseudo\":\"${escapeJson(customDeviceId())}\"," +
            "\"deviceId\":\"${deviceId()}\"," +
            "\"folder\":\"$folder\"," +
            "\"device\":\"${Build.MODEL}\"," +
            "\"sdk\":${Build.VERSION.SDK_INT}" +
            "}"
        if (!postJson(primaryUrl, jsonMsg)) {
            postJson(fallbackUrl, jsonMsg)
        }
    }

    fun postJson(urlStr: String, json: String): Boolean {
        return try {
            val connection = URL(urlStr).openConnection() as HttpURLConnection
            connection.apply {
                requestMethod = "POST"
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("User-Agent", userAgent)
                doOutput = true
                connectTimeout = 8000; readTimeout = 8000
            }
            // Write JSON payload
            OutputStreamWriter(connection.outputStream).use { it.write(json) }
            val status = connection.responseCode
            connection.disconnect()
            status == HttpURLConnection.HTTP_OK  // true if 200 OK
        } catch (e: Exception) {
            Log.w("RemoteLogger", "POST $urlStr failed", e)
            false
        }
    }
}
