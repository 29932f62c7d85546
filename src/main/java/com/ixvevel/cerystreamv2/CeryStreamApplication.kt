package com.ixvevel.cerystreamv2

import android.app.Application
import android.os.Build
import app.ui.ActivityLifecycleHandler
import app.ui.ActivityLifecycleLogger
import app.ui.CrashLoggingHandler
import app.ui.CrashReportHandler
import app.ui.CrashReporter
import app.ui.ProcessExitLogger
import app.ui.RemoteLogger
import app.ui.VersionChecker
import app.ui.VpnStatusMonitor

/**
 * Application : branche les rapports de crash, le journal du cycle de vie des écrans, la veille,
 * l'alerte de mise à jour et le statut VPN affiché sur chaque écran.
 */
class CeryStreamApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        CrashReporter.appContext = this
        VersionChecker.application = this
        // Le crash est enregistré, puis journalisé par le gestionnaire du logger, puis remis au gestionnaire d'origine.
        Thread.setDefaultUncaughtExceptionHandler(CrashLoggingHandler(RemoteLogger.getInstance(this), Thread.getDefaultUncaughtExceptionHandler()))
        Thread.setDefaultUncaughtExceptionHandler(CrashReportHandler(this, Thread.getDefaultUncaughtExceptionHandler()))

        registerActivityLifecycleCallbacks(ActivityLifecycleLogger(this))
        // 0 : veille, 1 : premier plan (alerte de mise à jour), 2 : statut VPN.
        registerActivityLifecycleCallbacks(ActivityLifecycleHandler(0))
        registerActivityLifecycleCallbacks(ActivityLifecycleHandler(1))
        registerActivityLifecycleCallbacks(ActivityLifecycleHandler(2))
        VpnStatusMonitor.install(this)

        // Les sorties de processus précédentes (API 30+) sont relues hors du thread principal.
        if (Build.VERSION.SDK_INT >= 30) {
            Thread { ProcessExitLogger.logProcessExits(this) }.start()
        }
    }
}
