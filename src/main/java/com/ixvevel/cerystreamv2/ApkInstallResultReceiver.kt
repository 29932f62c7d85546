package com.ixvevel.cerystreamv2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import app.ui.ApkInstallHelper
import app.ui.RemoteLogger

/**
 * Reçoit le résultat de la session PackageInstaller ouverte par ApkInstallHelper et le remet au
 * callback en attente.
 */
class ApkInstallResultReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != "com.ixvevel.cerystreamv2.APK_INSTALL_RESULT") return
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
        val message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)
        val source = ApkInstallHelper.installSource
        RemoteLogger.getInstance(context).log("INFO", source, "PackageInstaller status=$status msg=$message", null)

        when (status) {
            // Android demande la confirmation de l'utilisateur : l'écran système est ouvert.
            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                ApkInstallHelper.cancelTimeout()
                ApkInstallHelper.awaitingResult = true
                @Suppress("DEPRECATION")
                val confirm = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: return
                confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(confirm)
            }
            PackageInstaller.STATUS_SUCCESS -> {
                ApkInstallHelper.cancelTimeout()
                val callback = ApkInstallHelper.pendingCallback
                ApkInstallHelper.pendingCallback = null
                ApkInstallHelper.resetState()
                callback?.invoke(true, null)
            }
            else -> {
                ApkInstallHelper.cancelTimeout()
                val callback = ApkInstallHelper.pendingCallback
                ApkInstallHelper.pendingCallback = null
                ApkInstallHelper.resetState()
                callback?.invoke(false, ApkInstallHelper.buildFailureMessage(status, message))
            }
        }
    }
}
