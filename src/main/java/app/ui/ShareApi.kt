/*
 * Sends device and share actions as JSON POSTs on one background thread, so requests run one after
 * another in the order they are submitted. Each public function builds a body from DeviceInfo
 * values and queues a PayloadSyncTask or an ActionRunnable. postJson is the blocking transport
 * that tries each server in turn, and saveAccount stores the account block from a server reply.
 */
package app.ui

import android.content.Context
import android.os.Build
import app.dialog.ActionRunnable
import app.device.DeviceInfo
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONObject

object ShareApi {
    @JvmField
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
    @JvmField
    val shareUrls: List<String> = listOf("http://203.0.113.10/app-share/share.php", "https://app-server.example/app-share/share.php")

    @JvmStatic
    fun saveAccount(context: Context, json: JSONObject) {
        // Nothing is saved unless the reply has an "account" object whose username and
        // compositePseudo are both non-blank after trimming.
        val account = json.optJSONObject("account")
        if (account == null) return
        val username = account.optString("username", "").trim().toString()
        val compositePseudo = account.optString("compositePseudo", "").trim().toString()
        if (username.length > 0 && compositePseudo.length > 0) {
            DeviceInfo.saveAccount(context, username, compositePseudo)
        }
    }

    @JvmStatic
    fun deleteShare(context: Context, shareId: String, callback: () -> Unit) {
        val pseudo = DeviceInfo.getPseudo(context)
        val deviceId = DeviceInfo.getDeviceId(context)
        // With both pseudo and device id empty, no request is sent and the callback runs at once
        // on the calling thread.
        if (pseudo.length == 0 && deviceId.length == 0) {
            callback.invoke()
            return
        }
        val body = JSONObject()
        body.put("action", "delete")
        body.put("toPseudo", pseudo)
        body.put("deviceId", deviceId)
        body.put("id", shareId)
        executor.execute(PayloadSyncTask(body, context, callback, 0))
    }

    @JvmStatic
    fun postJson(body: String): String? {
        for (urlStr in shareUrls) {
            try {
                val conn = URL(urlStr).openConnection() as HttpURLConnection
                try {
                    conn.requestMethod = "POST"
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    conn.doOutput = true
                    conn.connectTimeout = 8000
                    conn.readTimeout = 8000
                    conn.instanceFollowRedirects = true
                    OutputStreamWriter(conn.outputStream, Charsets.UTF_8).use { writer ->
                        writer.write(body)
                    }
                    val code = conn.responseCode
                    if (code in 200 until 300) {
                        BufferedReader(InputStreamReader(conn.inputStream, Charsets.UTF_8)).use { reader ->
                            return reader.readText()
                        }
                    }
                } finally {
                    conn.disconnect()
                }
            } catch (e: Exception) {
                // Try the next server
            }
        }
        return null
    }

    @JvmStatic
    fun registerDevice(context: Context) {
        val pseudo = DeviceInfo.getPseudo(context)
        // Without a pseudo no registration is sent.
        if (pseudo.length == 0) return
        val body = JSONObject()
        body.put("action", "register")
        body.put("pseudo", pseudo)
        body.put("deviceId", DeviceInfo.getDeviceId(context))
        body.put("machine", DeviceInfo.getMachineId(context))
        body.put("model", Build.MODEL ?: "")
        executor.execute(ActionRunnable(body, 23, context))
    }

    @JvmStatic
    fun syncAccount(context: Context, callback: () -> Unit) {
        val body = JSONObject()
        body.put("action", "syncAccount")
        body.put("deviceId", DeviceInfo.getDeviceId(context))
        body.put("pseudo", DeviceInfo.getPseudo(context))
        executor.execute(PayloadSyncTask(body, context, callback, 1))
    }


    /** Tells the server what became of a share sent to this device, for example RECEIVED once imported. */
    @JvmStatic
    fun reportStatus(context: Context, shareId: String, status: ShareStatus) {
        val body = JSONObject()
        body.put("action", "status")
        body.put("toPseudo", DeviceInfo.getPseudo(context))
        body.put("deviceId", DeviceInfo.getDeviceId(context))
        body.put("id", shareId)
        // The enum name is sent lowercased, so RECEIVED becomes "received"; no callback runs
        // afterwards.
        body.put("status", status.name.lowercase())
        executor.execute(PayloadSyncTask(body, context, null, 1))
    }
}
