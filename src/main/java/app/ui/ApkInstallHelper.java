/*
 * Checks a downloaded APK and hands it to the Android installer to update the running app in
 * place. updateApk is the entry point: it rejects files that are too small or not a complete ZIP,
 * copies the file into the app cache when needed, and logs installed versus new version codes and
 * whether signing certificates differ. On Android 8+ it then writes the APK into a
 * PackageInstaller session whose result is broadcast to ApkInstallResultReceiver, falling back to
 * a VIEW intent on a FileProvider URI; below Android 8 the VIEW intent is the only route. Progress
 * lives in public static fields (callbacks, staged file, session id, retry task), which resetState
 * and cancelTimeout clear. Failures reach the user through showError and the caller through a
 * callback invoked with false and a message.
 */
package app.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.ixvevel.cerystreamv2.ApkInstallResultReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.Executors;
import app.dialog.AlertDialogBuilder;

/**
 * Install APK helper — in-place update through PackageInstaller session.
 */
public final class ApkInstallHelper {

    /**
     * Package names that installViaViewIntentFast grants URI read access to one by one, instead of
     * asking the system which activities resolve the intent.
     */
    public static final List<String> INSTALLER_PACKAGES =
            app.shared.StreamHelpers.listOfVarargs(new String[]{
                    "com.android.packageinstaller",
                    "com.google.android.packageinstaller",
                    "com.android.permissioncontroller",
                    "com.mgoogle.android.packageinstaller"
            });

    static {
        Executors.newSingleThreadExecutor();
    }

    /**
     * Main-looper handler; the retry timeout and yieldToInstaller post to it, so those runnables
     * run on the UI thread whichever thread posts them.
     */
    public static final Handler mainHandler      = new Handler(Looper.getMainLooper());

    /**
     * Caller's result callback; updateApk's failure paths invoke it with false and a message, then
     * set it to null so those paths fire it at most once.
     */
    @Nullable public static kotlin.jvm.functions.Function2  pendingCallback;
    @Nullable public static kotlin.jvm.functions.Function0 pendingSessionCallback;
    /**
     * Weak so this static field does not keep a finished Activity alive; updateApk sets it and
     * resetState clears it.
     */
    @Nullable public static WeakReference activityRef;

    /**
     * The copy handed to the installer; updateApk sets it only after validation and staging
     * succeeded, and resetState clears it.
     */
    @Nullable public static File stagedFile;
    /**
     * updateApk sets it to false before each install attempt, and resetState resets it as well.
     */
    public static boolean        fallbackTried = false;
    public static boolean        awaitingResult = false;
    /**
     * Source tag: "Install" by default and after resetState, "Update" once updateApk has staged a
     * file.
     */
    public static String         installSource = "Install";
    public static boolean        installStarted = false;
    /**
     * Id of the last session created by installViaSession, or -1 for none; it is set right after
     * createSession, so it keeps the id even when writing fails and the session is abandoned.
     */
    public static int            sessionId = -1;
    /**
     * Retry runnable pending on mainHandler; updateApk cancels any earlier one before posting a
     * new one, and cancelTimeout removes and forgets it.
     */
    @Nullable public static InstallRetryTask timeoutTask = null;
    /** Run just before the installer is opened from UpdateProgressActivity. */
    @Nullable public static Runnable launchCallback;
    /** Set when the update screen is destroyed, cleared when it starts an install. */
    public static boolean        abandoned = false;
    public static boolean        resultDelivered = false;

    // -------------------------------------------------------------------------
    // Public API
    // -------------------------------------------------------------------------

    public static boolean canInstallPackages(Context context) {
        // When isAmazonDevice returns true the permission check is skipped and installing is
        // treated as allowed.
        if (ApkInstallHelper.isAmazonDevice()) return true;
        // Below Android 8 there is no per-app permission to install unknown apps, so true is
        // returned; from Android 8 on, PackageManager answers.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? context.getPackageManager().canRequestPackageInstalls()
                : true;
    }

    public static void cancelTimeout() {
        // The field is read once into a local so removal and clearing act on the same task; with
        // nothing pending, only the field is set to null.
        InstallRetryTask task = ApkInstallHelper.timeoutTask;
        if (task != null) mainHandler.removeCallbacks(task);
        ApkInstallHelper.timeoutTask = null;
    }

    public static String computeSignatureHash(@Nullable byte[] bytes) throws NoSuchAlgorithmException {
        // A null input returns null, which callers read as "no signer, cannot compare".
        if (bytes == null)
            return null;
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] hashBytes = digest.digest(bytes);

        // A SHA-256 digest is always 32 bytes; they are joined with no separator, prefix or
        // postfix, each rendered by TextTransformFunctions.HEX_FORMAT, and limit -1 keeps every
        // byte, so the "..." truncation text never appears.
        return kotlin.collections.ArraysKt.joinToString(hashBytes, "", "", "", -1, "...", TextTransformFunctions.HEX_FORMAT);
    }

    public static void abortInstall(Context context, kotlin.jvm.functions.Function2 callback, String message) {
        // resetState leaves pendingCallback alone, so it is nulled here first; only the callback
        // passed in is told false and the message.
        ApkInstallHelper.pendingCallback = null;
        ApkInstallHelper.resetState();
        ApkInstallHelper.showError(context, message);
        if (callback != null) callback.invoke(Boolean.FALSE, message);
    }

    public static void updateApk(Activity activity, File file, kotlin.jvm.functions.Function2 callback) {
        RemoteLogger logger = RemoteLogger.companion.getLogger(activity);

        // The callback and activity are recorded before validation so the failure paths below can
        // report through pendingCallback.
        pendingCallback = callback;
        pendingSessionCallback = null;

        activityRef = new WeakReference(activity);
        RemoteLogger appLogger = RemoteLogger.companion.getLogger(activity);

        // ── Validation magic bytes ─────────────────────────────────────────
        String err = null;
        if (!file.exists()) {
            err = "Fichier APK introuvable.";
        } else {
            long size = file.length();
            // The loop body runs at most once and then breaks, so it acts as an if: any file under
            // 18,000,000 bytes is rejected. Example: 17,000,000 bytes gives mb = 17000000 / 1024 /
            // 1024 = 16, so the message reports 16 Mo.
            while (size < 18000000L) {
                appLogger.log("ERROR", "Update", "APK too small: " + size + " bytes" +
                        " (min=18000000)", null);
                long mb = size / 1024L / 1024L;
                err = "Téléchargement incomplet (" + mb + " Mo). Retéléchargez.";
                break;
            }
            if (err == null) {
                boolean isZip;
                // The first two bytes must be 0x50 0x4B, the ZIP local-header signature every APK
                // starts with; a short read or any exception counts as not a ZIP.
                try (FileInputStream headStream = new FileInputStream(file)) {
                    byte[] head = new byte[2];
                    isZip = headStream.read(head) == 2
                            && head[0] == (byte) 0x50 && head[1] == (byte) 0x4B;
                } catch (Exception ex) {
                    isZip = false;
                }
                if (!isZip) {
                    err = "Fichier corrompu (pas un APK valide). Retéléchargez via Menu → Mise à jour.";
                } else {
                    // EOCD tail-read (un échec de lecture ne bloque pas l'installation)
                    boolean hasEocd = false;
                    try {
                        long fileSize = file.length();
                        if (fileSize >= 22L) {
                            // The ZIP End Of Central Directory record is 22 bytes and may be
                            // followed by a comment of up to 65535 bytes, so it must start within
                            // the last 65557 bytes. Example: a 20,000,000-byte file skips
                            // 19,934,443 bytes and reads a 65,557-byte tail.
                            long searchStart = Math.min(fileSize, 65557L);
                            try (FileInputStream stream = new FileInputStream(file)) {
                                long actualFileSize = file.length();
                                int tailLen = (int) Math.min(searchStart, actualFileSize);
                                stream.skip(actualFileSize - (long) tailLen);
                                byte[] tailBuf = new byte[tailLen];
                                int totalRead = 0;
                                // A single read may return fewer bytes than asked, so reading
                                // repeats until the tail is full or the stream ends.
                                while (totalRead < tailLen) {
                                    int n = stream.read(tailBuf, totalRead, tailLen - totalRead);
                                    if (n <= 0) break;
                                    totalRead += n;
                                }
                                // The scan runs backwards from the last offset where a full
                                // 22-byte record fits, so the record nearest the end is found
                                // first; starting at tailLen - 22 keeps i + 3 inside the buffer.
                                int i = tailLen - 22;
                                while (i > -1) {
                                    if (tailBuf[i] == (byte) 0x50
                                            && tailBuf[i + 1] == (byte) 0x4B
                                            && tailBuf[i + 2] == (byte) 0x05
                                            && tailBuf[i + 3] == (byte) 0x06) {
                                        hasEocd = true;
                                        break;
                                    }
                                    --i;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        Log.w("ApkInstallHelper",
                                "EOCD check failed: " + ex.getMessage());
                        // A read failure is logged and treated as if the record were found, so
                        // only a completed scan with no match blocks the install.
                        hasEocd = true;
                    }
                    if (!hasEocd) {
                        appLogger.log("ERROR", "Update", "APK missing ZIP EOCD: " + file.getAbsolutePath(), null);
                        err = "APK tronqué (archive incomplète). Retéléchargez via Menu → Mise à jour.";
                    } else {
                        err = null;
                    }
                }
            }
        }

        // Validation failures are logged, shown and passed to the callback once; resetState is not
        // called on this path.
        if (err != null) {
            logger.log("ERROR", "Update", "Install blocked: " + err, null);
            showError(activity, err);
            if (pendingCallback != null) pendingCallback.invoke(false, err);
            pendingCallback = null;
            return;
        }

        // ── Copie staging ──────────────────────────────────────────────────
        File staged = null;
        // A file outside the app cache, or one isInAppCache rejects for size, is copied to
        // cacheDir/apk_install under its own name; a file already in the cache is used as is.
        if (!isInAppCache(activity, file)) {
            try {
                File stageDir = new File(activity.getCacheDir(), "apk_install");
                stageDir.mkdirs();
                staged = new File(stageDir, file.getName());
                // A leftover copy from an earlier attempt is removed so the new copy starts from
                // an empty file.
                if (staged.exists()) staged.delete();
                try (FileInputStream fis = new FileInputStream(file)) {
                    try (FileOutputStream fos = new FileOutputStream(staged)) {
                        app.shared.StreamHelpers.copyTo(fis, fos, 8192);
                    }
                }
                // A copy whose length differs from the source is deleted and counted as a staging
                // failure, the same outcome as any exception during the copy.
                if (staged.length() != file.length()) {
                    logger.log("ERROR", "Update",
                            "Stage size mismatch " + staged.length() + " vs " + file.length(), null);
                    staged.delete();
                    staged = null;
                }
                if (staged != null) {
                    logger.log("INFO", "Update", "APK staged: " + staged.getAbsolutePath(), null);
                }
            } catch (Exception ex) {
                logger.log("ERROR", "Update", "Stage failed: " + ex.getMessage(), ex);
                staged = null;
            }
        } else {
            logger.log("INFO", "Update", "APK déjà en cache app — pas de recopie : "
                    + file.getAbsolutePath(), null);
            staged = file;
        }

        // Without a staged file the install cannot go on; unlike the validation branch, this path
        // also runs resetState.
        if (staged == null) {
            String msg = "Impossible de préparer l'APK pour l'installation.";
            showError(activity, msg);
            if (pendingCallback != null) pendingCallback.invoke(false, msg);
            pendingCallback = null;
            resetState();
            return;
        }

        // ── In-place upgrade ───────────────────────────────────────────────
        Long installedVer = null;
        Long newVer       = null;
        String sigNote    = "signature compatible ou non vérifiable";

        try {
            PackageInfo pi = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0);
            installedVer = app.shared.StreamHelpers.getVersionCodeLong(pi);
        } catch (Exception ignored) {}

        try {
            // Versions and signatures are read from the original file path, not from the staged
            // copy.
            String apkPath = file.getAbsolutePath();
            PackageInfo apkPi =
                    activity.getPackageManager().getPackageArchiveInfo(apkPath, 0);
            if (apkPi != null) {
                if (apkPi.applicationInfo != null) {
                    // The archive's applicationInfo is pointed at the APK path, the usual step so
                    // data loaded through it comes from the archive rather than from an unset
                    // location.
                    apkPi.applicationInfo.sourceDir = apkPath;
                    apkPi.applicationInfo.publicSourceDir = apkPath;
                }
                newVer = app.shared.StreamHelpers.getVersionCodeLong(apkPi);
            }
        } catch (Exception ignored) {}

        try {
            String currentHash = null;
            // From Android 9 signers come from SigningInfo, earlier from the signatures array; in
            // both cases only the first signer's certificate is hashed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo pi = activity.getPackageManager().getPackageInfo(
                        activity.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                SigningInfo si = pi.signingInfo;
                Signature[] signers = si != null ? si.getApkContentsSigners() : null;
                Signature sig = signers != null && signers.length > 0 ? signers[0] : null;
                byte[] sigBytes = sig != null ? sig.toByteArray() : null;
                currentHash = ApkInstallHelper.computeSignatureHash(sigBytes);
            } else {
                PackageInfo pi = activity.getPackageManager().getPackageInfo(
                        activity.getPackageName(), PackageManager.GET_SIGNATURES);
                Signature[] sigs = pi.signatures;
                Signature sig = sigs != null && sigs.length > 0 ? sigs[0] : null;
                byte[] sigBytes = sig != null ? sig.toByteArray() : null;
                currentHash = ApkInstallHelper.computeSignatureHash(sigBytes);
            }

            // The new APK is inspected only when the installed app yielded a hash; if either hash
            // is null, the default note stays.
            if (currentHash != null) {
                String newHash = null;
                try {
                    int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                            ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES;
                    String apkPath = file.getAbsolutePath();
                    PackageInfo apkPi = activity.getPackageManager()
                            .getPackageArchiveInfo(apkPath, flags);
                    if (apkPi != null) {
                        if (apkPi.applicationInfo != null) {
                            apkPi.applicationInfo.sourceDir = apkPath;
                            apkPi.applicationInfo.publicSourceDir = apkPath;
                        }
                        byte[] sigBytes;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            SigningInfo si = apkPi.signingInfo;
                            Signature[] signers = si != null ? si.getApkContentsSigners() : null;
                            Signature sig = signers != null && signers.length > 0 ? signers[0] : null;
                            sigBytes = sig != null ? sig.toByteArray() : null;
                        } else {
                            Signature[] sigs = apkPi.signatures;
                            Signature sig = sigs != null && sigs.length > 0 ? sigs[0] : null;
                            sigBytes = sig != null ? sig.toByteArray() : null;
                        }
                        newHash = ApkInstallHelper.computeSignatureHash(sigBytes);
                    }
                } catch (Exception ignored) {}

                // A mismatch only changes the note in the log; the install still proceeds and
                // Android decides whether to accept the new signer.
                if (newHash != null && !app.text.StringUtils.sameText(currentHash, newHash)) {
                    sigNote = "signatures différentes — tentative MAJ quand même (Android tranche)";
                }
            }
        } catch (Exception ignored) {}

        StringBuilder upgradeLog = new StringBuilder("MAJ in-place : installé=");
        upgradeLog.append(installedVer);
        upgradeLog.append(" → nouveau=");
        upgradeLog.append(newVer);
        upgradeLog.append(" | ");
        upgradeLog.append(sigNote);
        upgradeLog.append(" | ");
        upgradeLog.append(file.getName());
        String upgradeMsg = upgradeLog.toString();
        logger.log("INFO", "Update", upgradeMsg, null);

        appLogger = RemoteLogger.companion.getLogger(activity);

        // Install state is set only once validation and staging have succeeded, so a blocked file
        // leaves stagedFile and installSource untouched.
        pendingCallback = callback;
        pendingSessionCallback = null;

        activityRef = new WeakReference(activity);
        stagedFile = staged;
        installSource = "Update";
        fallbackTried = false;

        StringBuilder installLog = new StringBuilder("Installing ");
        installLog.append(staged.getName());
        installLog.append(" (");
        installLog.append(staged.length());
        installLog.append(" bytes) staged from ");
        installLog.append(file.getName());
        installLog.append(" amazon=");
        installLog.append(isAmazonDevice());
        installLog.append(" sdk=");
        installLog.append(Build.VERSION.SDK_INT);
        String installMsg = installLog.toString();
        appLogger.log("INFO", "Update", installMsg, null);

        // Install strategy: Android < 8 → VIEW intent only.
        // Android 8+ → try PackageInstaller session first, fallback to VIEW.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (pendingSessionCallback != null) pendingSessionCallback.invoke();
            // Before Android 8 only the VIEW intent is used; if it cannot start, the caller gets
            // false with a message and state is reset, while on success the method returns with
            // state still set.
            boolean ok = ApkInstallHelper.installViaViewIntent(activity, staged, "Update");
            if (!ok) {
                if (pendingCallback != null)
                    pendingCallback.invoke(false, "Impossible d'ouvrir l'installateur Android");
                pendingCallback = null;
                resetState();
            }
            return;
        }
        try {
            // installViaSession throws on any failure, an IOException included since it is
            // rethrown unchecked, and the catch below then switches to the VIEW intent.
            installViaSession(activity, staged, "Update");
            // After a commit, any earlier timeout is cancelled and an InstallRetryTask for attempt
            // 1 is posted to run after 12 seconds unless cancelTimeout removes it first.
            cancelTimeout();
            InstallRetryTask task = new InstallRetryTask(activity, "Update", staged, 1);
            ApkInstallHelper.timeoutTask = task;
            mainHandler.postDelayed(task, 12000L);
            Toast.makeText(activity, "Installation en cours…", Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            appLogger.log("WARN", "Update", "PackageInstaller failed, fallback VIEW: "
                    + ex.getMessage(), ex);
            if (pendingSessionCallback != null) pendingSessionCallback.invoke();
            boolean ok = ApkInstallHelper.installViaViewIntent(activity, staged, "Update");
            if (!ok) {
                if (pendingCallback != null)
                    pendingCallback.invoke(false, "Impossible d'ouvrir l'installateur Android");
                pendingCallback = null;
                resetState();
            }
        }
    }

    // -------------------------------------------------------------------------
    // PackageInstaller session
    // -------------------------------------------------------------------------

    public static void installViaSession(Activity activity, File file, String source) {
        try {
            PackageInstaller packageInstaller = activity.getPackageManager().getPackageInstaller();

            PackageInstaller.SessionParams params =
                    new PackageInstaller.SessionParams(
                            PackageInstaller.SessionParams.MODE_FULL_INSTALL);

            // Declaring the full size up front lets the platform check and reserve storage before
            // any data is written.
            params.setSize(file.length());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                ApiCompatHelpers.markInstallReasonUser(params);

            int sessionIdLocal = packageInstaller.createSession(params);

            sessionId = sessionIdLocal;
            PackageInstaller.Session session = packageInstaller.openSession(sessionIdLocal);

            try {
                try (FileInputStream stream = new FileInputStream(file)) {
                    // The whole file is written as one entry named "base.apk" from offset 0 with
                    // its exact length; fsync flushes it to storage before the stream closes and
                    // the session commits.
                    try (OutputStream out = session.openWrite("base.apk", 0, file.length())) {
                        app.shared.StreamHelpers.copyTo(stream, out, 8192);
                        session.fsync(out);
                    }
                }
                // From Android 12 a PendingIntent must state its mutability, and it has to be
                // mutable so the installer can add the status extras to the broadcast.
                int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    flags |= PendingIntent.FLAG_MUTABLE;

                Intent resultIntent = new Intent(activity, ApkInstallResultReceiver.class)
                        .setAction("com.ixvevel.cerystreamv2.APK_INSTALL_RESULT");

                // Using the session id as request code gives each session its own PendingIntent,
                // so FLAG_UPDATE_CURRENT does not overwrite another session's.
                PendingIntent result = PendingIntent.getBroadcast(
                        activity, sessionIdLocal, resultIntent, flags);

                // commit hands the session to the system, which later broadcasts the outcome to
                // ApkInstallResultReceiver with the action set above.
                session.commit(result.getIntentSender());
                RemoteLogger logger = RemoteLogger.companion.getLogger(activity);
                logger.log("INFO", source, "PackageInstaller session committed id=" + sessionIdLocal, null);

            } catch (Exception ex) {
                // Any failure while writing or committing abandons the session so its partial data
                // is discarded, then rethrows; close runs in every case.
                session.abandon();
                throw ex;
            } finally {
                session.close();
            }
        } catch (IOException ex) {
            // An IOException from createSession, openSession or the writes is rethrown without
            // being declared, so callers only need a catch of Exception.
            throw sneakyThrow(ex);
        }
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    public static boolean installViaViewIntent(Activity activity, File file, String tag) {
        RemoteLogger logger = RemoteLogger.companion.getLogger(activity);
        // The authority must match a FileProvider declared as package name plus ".fileprovider",
        // and the file must sit under one of that provider's configured paths.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);

        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(1);
        intent.addFlags(335675392);
        try {
            // Read access to the content URI is granted to each package whose activity resolves
            // the intent, so whichever installer the system picks can open the file.
            for (ResolveInfo info : activity.getPackageManager().queryIntentActivities(intent, 65536)) {
                activity.grantUriPermission(info.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            // true means only that the installer screen was started; it says nothing about whether
            // the install later succeeds.
            activity.startActivity(intent);
            logger.log("INFO", tag, "Install VIEW intent started — yield foreground", null);

            yieldToInstaller(activity, tag);

            if (isAmazonDevice()) {
                Toast.makeText(activity, "Suivez les instructions à l'écran pour installer",
                        Toast.LENGTH_LONG).show();
            }
            return true;
        } catch (Exception ex) {
            logger.log("ERROR", tag, "Install VIEW failed: " + ex.getMessage(), ex);
            Toast.makeText(activity, "Erreur installation : " + ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    public static boolean installViaViewIntentFast(Activity activity, File file, String tag) {
        // Unlike installViaViewIntent, no intent resolution is done: access goes to the fixed
        // INSTALLER_PACKAGES list with each grant failure ignored, no toast is shown on error, and
        // getUriForFile sits inside the try, so its failure also returns false.
        RemoteLogger logger = RemoteLogger.companion.getLogger(activity);
        try {
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);

            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(335675393);

            for (String pkg : INSTALLER_PACKAGES) {
                try {
                    activity.grantUriPermission(pkg, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (Exception ignored) {}
            }

            activity.startActivity(intent);
            logger.log("INFO", tag, "Install VIEW fast started — yield foreground", null);
            yieldToInstaller(activity, tag);
            return true;
        } catch (Exception ex) {
            logger.log("ERROR", tag, "Install VIEW fast failed: " + ex.getMessage(), ex);
            return false;
        }
    }

    /** The VIEW-intent install, as UpdateProgressActivity names it. */
    public static boolean launchViewIntent(Activity activity, File file, String tag) {
        return installViaViewIntent(activity, file, tag);
    }

    /** The PackageInstaller session install, as UpdateProgressActivity names it. */
    public static void installWithSession(Activity activity, File file, String source) {
        installViaSession(activity, file, source);
    }

    /** An APK that fails the checks before install is reported like updateApk's own checks. */
    public static void reportBlocked(Context context, String message) {
        // Only the error is shown; no callback is invoked and no state is reset here.
        showError(context, message);
    }

    public static boolean isInAppCache(Context context, File file) {
        // A missing file or one under the 18,000,000-byte minimum is never reported as cached, so
        // updateApk stages a copy for it.
        if (!file.exists() || file.length() < 18000000L) return false;
        try {
            // Canonical paths resolve symlinks and ".." before comparing, and the trailing
            // separator keeps a sibling such as ".../cache2/a.apk" from matching ".../cache".
            // Example: root /data/data/p/cache and file /data/data/p/cache/apk_install/a.apk give
            // true.
            String rootPath = context.getCacheDir().getCanonicalFile().getPath();
            String filePath = file.getCanonicalFile().getPath();
            return app.text.StringUtils.startsWith(filePath, rootPath + File.separator, false);
        } catch (Exception ignored) {
            return false;
        }
    }

    public static boolean isAmazonDevice() {
        String manufacturer = Build.MANUFACTURER;
        // A null manufacturer or brand is replaced with an empty string so the comparison never
        // sees null; a match on either field is enough.
        if (manufacturer == null) manufacturer = "";
        String brand = Build.BRAND;
        if (brand == null) brand = "";
        return app.text.StringUtils.sameText(manufacturer, "Amazon") || app.text.StringUtils.sameText(brand, "Amazon");
    }

    public static void resetState() {
        // Clears per-install progress; pendingCallback, timeoutTask, launchCallback, abandoned,
        // installStarted and resultDelivered are left as they are, so callers null the callback
        // and use cancelTimeout themselves.
        stagedFile = null;
        fallbackTried = false;
        awaitingResult = false;
        sessionId = -1;
        installSource = "Install";
        pendingSessionCallback = null;
        activityRef = null;
    }

    public static void showError(Context context, String message) {
        @Nullable Activity activity = null;
        if (context instanceof Activity) activity = (Activity) context;

        // A dialog needs a live Activity; any other Context, or an Activity that is finishing,
        // gets a long toast instead.
        if (activity != null && !activity.isFinishing()) {
            AlertDialogBuilder builder = new AlertDialogBuilder(activity).setTitle("Installation impossible");
            builder.params.message = message;
            builder.setPositiveButton("OK", null);
            builder.show();
        } else {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    public static String buildFailureMessage(int status, String msg) {
        // A null or blank platform message adds no detail section. Example:
        // STATUS_FAILURE_CONFLICT with msg "x" yields the conflict text, then "\n\nDétail : x",
        // then the re-download hint.
        String detail = app.text.StringUtils.isNullOrBlank(msg) ? "" : "\n\nDétail : " + msg;

        if (status == PackageInstaller.STATUS_FAILURE_CONFLICT) {
            return "Android n'a pas pu remplacer l'ancienne version."
                    + detail
                    + "\n\nRetéléchargez via Menu → Mise à jour et réessayez.";
        }
        if (status == PackageInstaller.STATUS_FAILURE_INCOMPATIBLE
                || status == PackageInstaller.STATUS_FAILURE_INVALID) {
            return "Mise à jour refusée par Android (analyse du package)."
                    + detail
                    + "\n\n• Retéléchargez via Menu → Mise à jour\n"
                    + "• Relancez l'installation (plusieurs méthodes sont essayées automatiquement)\n"
                    + "• Vérifiez l'espace disque libre sur la box";
        }
        if (status == PackageInstaller.STATUS_FAILURE) {
            return "Installation refusée par Android."
                    + detail
                    + "\n\nConfirmez « Installer » à l'écran système puis réessayez.";
        }
        // Every other status, including codes not listed above, gets the generic text with the
        // numeric code.
        return "Installation échouée (code " + status + ")."
                + detail
                + "\n\nRetéléchargez via Menu → Mise à jour.";
    }

    /**
     * Cède le premier plan à l'installateur ; l'action est postée sur le thread principal.
     */
    public static void yieldToInstaller(@NonNull Activity activity, @NonNull String source) {
        // Posting rather than running at once lets the current call, such as the startActivity
        // before it, finish first.
        mainHandler.post(new app.dialog.ActionRunnable(activity, 12, source));
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the checked exception is thrown unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(ex), and the
        // method never returns normally.
        throw (T) thrown;
    }

}
