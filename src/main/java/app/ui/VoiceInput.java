/*
 * Drives voice dictation for an activity through the platform SpeechRecognizer, with the system
 * speech activity as a fallback when no usable recognizer exists. start checks the mic permission,
 * picks a recognition service, creates the recognizer and begins listening; RecognitionListener
 * callbacks then report partial and final text. In confirm mode, entered through toggle, a final
 * result is parked in pendingText until toggle or finishListening confirms it, while plain mode
 * delivers results straight to deliverResult. The flags listening, partialEnabled, pendingText,
 * partialText and finishRequested are shared by all of these paths and are cleared together by
 * reset and deliverFinal.
 */
package app.ui;

import android.content.pm.PackageManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.shared.StreamHelpers;
import app.collections.CollectionUtils;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import androidx.core.content.ContextCompat;
import app.text.Regex;
import app.text.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class VoiceInput implements RecognitionListener {
    /**
     * findRecognitionService checks these in list order, so an earlier package wins when several
     * are installed.
     */
    public static final List preferredPackages = StreamHelpers.listOfVarargs(new String[]{"com.google.android.katniss", "com.google.android.googlequicksearchbox", "com.google.android.tts"});
    /**
     * Set while a permission request is outstanding, so onMicPermissionGranted restarts only a
     * start that was blocked on it.
     */
    public boolean awaitingPermission;
    public ToneGenerator beeper;
    /**
     * Makes the diagnostics log in start run at most once per instance.
     */
    public boolean diagnosed;
    /**
     * Set when the user confirmed while the recognizer was still running; onResults and onError
     * then deliver the text instead of parking it.
     */
    public boolean finishRequested;
    public final AppCompatActivity host;
    public boolean listening;
    public final RemoteLogger logger;
    public final Function1 onListening;
    public final Function1 onResult;
    /**
     * True in confirm mode, where results wait in pendingText for confirmation instead of being
     * delivered at once.
     */
    public boolean partialEnabled;
    /**
     * Latest non-blank partial or parked text; reset and deliverFinal set it to an empty string.
     */
    public String partialText;
    public ComponentName service;
    public Function1 partialListener;
    public SpeechRecognizer recognizer;
    /**
     * Final text parked until confirmation. A non-null value makes toggle confirm instead of
     * starting a new session.
     */
    public String pendingText;
    /**
     * Limits the ready beep to one per session; start clears it just before startListening.
     */
    public boolean readyBeeped;
    /**
     * Stored mode flag that onMicPermissionGranted passes back into start; finishListening sets it
     * when it stops the recognizer.
     */
    public boolean holding;

    public VoiceInput(AppCompatActivity activity, Function1 onResult, Function1 onListening, RemoteLogger logger) {
        StreamHelpers.checkParameterNotNull(activity, "activity");
        this.host = activity;
        this.onResult = onResult;
        this.onListening = onListening;
        this.logger = logger;
        this.partialText = "";
    }

    /**
     * When keepPartial is false, a plain session starts and any parked text is dropped. toggle
     * passes true so the confirm-mode flags it just set survive.
     */
    public final void start(boolean hold, boolean keepPartial) {
        this.holding = hold;
        if (!keepPartial) {
            this.partialEnabled = false;
            this.pendingText = null;
        }
        AppCompatActivity activity = this.host;
        RemoteLogger logger = this.logger;
        // Logs the speech setup once: engine availability, the resolved service, and every service
        // and activity answering the recognize intent.
        if (!this.diagnosed) {
            this.diagnosed = true;
            boolean isRecognitionAvailable = SpeechRecognizer.isRecognitionAvailable(activity);
            Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
            List<ResolveInfo> queryIntentServices = activity.getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA);
            StreamHelpers.checkNotNullExpression(queryIntentServices, "queryIntentServices(...)");
            String services = CollectionUtils.joinToString(queryIntentServices, null, null, null, ItemFormatter.ResolvedComponentNameGetter, 31);
            List<ResolveInfo> queryIntentActivities = activity.getPackageManager().queryIntentActivities(intent, 65536);
            StreamHelpers.checkNotNullExpression(queryIntentActivities, "queryIntentActivities(...)");
            String activities = CollectionUtils.joinToString(queryIntentActivities, null, null, null, ItemFormatter.ResolvedPackageNameGetter, 31);
            ComponentName resolved = findRecognitionService();
            String serviceName;
            if (resolved != null) {
                serviceName = resolved.flattenToShortString();
                if (serviceName == null) {
                    serviceName = "none";
                }
            } else {
                serviceName = "none";
            }
            String diagnostics = "Diagnostics SDK=" + Build.VERSION.SDK_INT + " model=" + Build.MODEL + " isRecognitionAvailable=" + isRecognitionAvailable + " resolvedService=" + serviceName + " services=[" + services + "] activities=[" + activities + "]";
            logger.log("INFO", "Voice", diagnostics, null);
        }
        // Without RECORD_AUDIO granted, requests it and returns. The grant later reaches
        // onMicPermissionGranted, which calls start again with the stored holding and
        // partialEnabled values.
        if (ContextCompat.checkSelfPermission(activity, "android.permission.RECORD_AUDIO") != 0) {
            logger.log("INFO", "Voice", "Requesting RECORD_AUDIO permission", null);
            this.awaitingPermission = true;
            ActivityCompat.requestPermissions(activity, new String[]{"android.permission.RECORD_AUDIO"}, 4102);
            return;
        }
        this.awaitingPermission = false;
        // A second start while a session runs is ignored, so repeated presses don't restart the
        // recognizer.
        if (this.listening) {
            return;
        }
        ComponentName component = findRecognitionService();
        // The activity path is taken only when there is neither a service to bind nor a default
        // recognizer. E.g. a null component with isRecognitionAvailable false and a resolvable
        // activity goes to startActivityFallback; with no activity either, the user gets a toast.
        if (component == null && !SpeechRecognizer.isRecognitionAvailable(activity)) {
            if (!canUseActivity()) {
                this.partialEnabled = false;
                logger.log("WARN", "Voice", "No speech engine on device (isAvail=false, no service/activity)", null);
                AppUtils.showToast(activity, "Dictée indisponible — installez Google (Katniss ou Google app) sur la box");
                return;
            }
            startActivityFallback();
            return;
        }
        // If creating the recognizer throws, falls back to the activity when one resolves, else
        // tells the user dictation is unavailable. Either way it returns before this method sets
        // any listening flags.
        try {
            createRecognizer(component);
        } catch (Exception e) {
            String message = TextHelpers.concatTwo("createSpeechRecognizer failed: ", e.getMessage());
            logger.log("WARN", "Voice", message, null);
            if (canUseActivity()) {
                startActivityFallback();
            } else {
                AppUtils.showToast(activity, "Dictée vocale indisponible");
            }
            return;
        }
        // Marks the session live before startListening. readyBeeped is cleared so onReadyForSpeech
        // beeps once for this session.
        this.listening = true;
        this.readyBeeped = false;
        this.onListening.invoke(Boolean.TRUE);
        Intent listenIntent = buildIntent();
        SpeechRecognizer speechRecognizer = this.recognizer;
        if (speechRecognizer != null) {
            speechRecognizer.startListening(listenIntent);
        }
        String serviceName = null;
        if (component != null) {
            serviceName = component.flattenToShortString();
        }
        // A null component means the default recognizer was created, so the log names it
        // "default".
        if (serviceName == null) {
            serviceName = "default";
        }
        String started = "Listening started service=" + serviceName + " hold=" + hold;
        logger.log("INFO", "Voice", started, null);
    }

    /**
     * Builds the recognize intent used by both the activity fallback and the in-app recognizer. It
     * asks for a free-form model, the French locale and up to 3 results, and does not prefer
     * offline recognition. It requests partial results only in confirm mode.
     */
    public final Intent buildIntent() {
        Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
        intent.putExtra("android.speech.extra.LANGUAGE", "fr-FR");
        intent.putExtra("android.speech.extra.PARTIAL_RESULTS", this.partialEnabled);
        intent.putExtra("android.speech.extra.MAX_RESULTS", 3);
        intent.putExtra("calling_package", this.host.getPackageName());
        intent.putExtra("android.speech.extra.PREFER_OFFLINE", false);
        return intent;
    }

    /**
     * True when some activity can handle the recognize intent; callers use this to choose between
     * the activity fallback and an error toast.
     */
    public final boolean canUseActivity() {
        return buildIntent().resolveActivity(this.host.getPackageManager()) != null;
    }

    /**
     * Ends the session and clears all confirm-mode state before handing the text on, so the next
     * toggle starts a fresh session rather than confirming again.
     */
    public final void deliverFinal(String text, String source) {
        this.partialEnabled = false;
        this.pendingText = null;
        this.finishRequested = false;
        this.partialText = "";
        this.listening = false;
        this.onListening.invoke(Boolean.FALSE);
        deliverResult(text, source);
    }

    public final void deliverResult(String raw, String source) {
        StreamHelpers.checkParameterNotNull(raw, "raw");
        // Normalizes the text: trims it, collapses whitespace runs to single spaces, drops empty
        // pieces and joins the words through FrenchWordCapitalizer. E.g. "  a   b " becomes the
        // words "a" and "b" joined by one space.
        String trimmed = StringUtils.trim(raw).toString();
        String collapsed = new Regex("\\s+").replace(trimmed, " ");
        String text;
        if (collapsed.length() == 0) {
            text = "";
        } else {
            Iterable parts = StringUtils.split(collapsed, new String[]{" "});
            ArrayList words = new ArrayList<>();
            for (Object part : parts) {
                if (((String) part).length() > 0) {
                    words.add(part);
                }
            }
            text = CollectionUtils.joinToString(words, " ", null, null, ItemFormatter.FrenchWordCapitalizer, 30);
        }
        // Only non-empty text reaches onResult. Whitespace-only input is logged and dropped, so
        // the caller never receives an empty string.
        boolean hasText = text.length() > 0;
        RemoteLogger logger = this.logger;
        if (hasText) {
            String message = TextHelpers.finish(TextHelpers.start("Final text (", source, "): ", text, " (raw="), raw, ")");
            logger.log("INFO", "Voice", message, null);
            this.onResult.invoke(text);
            return;
        }
        String message = TextHelpers.buildThree("Empty recognition result (", source, ")");
        logger.log("INFO", "Voice", message, null);
    }

    public final boolean handleActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request code 4103, the one startActivityFallback uses, is handled; other codes
        // return false so the host can route them elsewhere.
        if (requestCode != 4103) {
            return false;
        }
        this.listening = false;
        this.onListening.invoke(Boolean.FALSE);
        // RESULT_OK (-1) with data delivers the first result, or an empty string when the list is
        // missing, which deliverResult only logs. A cancel or missing data is just logged, and
        // both outcomes report the request as handled.
        if (resultCode == -1 && intent != null) {
            List results = intent.getStringArrayListExtra("android.speech.extra.RESULTS");
            String first = (String) CollectionUtils.firstOrNull(results == null ? CollectionsKt.emptyList() : results);
            deliverResult(first == null ? "" : first, "activity");
            return true;
        }
        this.logger.log("INFO", "Voice", "Activity recognizer cancelled", null);
        return true;
    }

    public final boolean handleKeyEvent(KeyEvent keyEvent) {
        StreamHelpers.checkParameterNotNull(keyEvent, "event");
        int keyCode = keyEvent.getKeyCode();
        // Voice and search hardware keys only; any other key returns false for normal handling.
        if (keyCode != KeyEvent.KEYCODE_HEADSETHOOK && keyCode != KeyEvent.KEYCODE_SEARCH && keyCode != KeyEvent.KEYCODE_MEDIA_RECORD && keyCode != KeyEvent.KEYCODE_ASSIST && keyCode != KeyEvent.KEYCODE_VOICE_ASSIST && keyCode != KeyEvent.KEYCODE_VIDEO_APP_4) {
            return false;
        }
        int action = keyEvent.getAction();
        // ACTION_DOWN with repeat count 0 toggles once per press. Repeats and ACTION_UP are
        // consumed without action, so holding the key never toggles again.
        if (action == 0) {
            if (keyEvent.getRepeatCount() == 0) {
                toggle();
            }
            return true;
        }
        return action == 1;
    }

    public final void createRecognizer(ComponentName componentName) {
        // Reuses the existing recognizer when it was created for the same component, with null
        // meaning the default. Otherwise the old one is destroyed before a new one is created.
        if (this.recognizer != null && StreamHelpers.equalsNullSafe(this.service, componentName)) {
            return;
        }
        SpeechRecognizer speechRecognizer = this.recognizer;
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        AppCompatActivity activity = this.host;
        SpeechRecognizer newRecognizer = componentName != null ? SpeechRecognizer.createSpeechRecognizer(activity, componentName) : SpeechRecognizer.createSpeechRecognizer(activity);
        // Registers this object for callbacks, so the RecognitionListener methods below act on
        // this instance's state.
        newRecognizer.setRecognitionListener(this);
        this.recognizer = newRecognizer;
        this.service = componentName;
        // The tone generator survives recognizer changes and is freed only in release.
        if (this.beeper == null) {
            this.beeper = new ToneGenerator(5, 85);
        }
    }

    public final void finishListening() {
        // Nothing to confirm when no session is running and confirm mode is off.
        if (!this.partialEnabled && !this.listening) {
            return;
        }
        RemoteLogger logger = this.logger;
        logger.log("INFO", "Voice", "OK — validation dictée micro", null);
        // Prefer the pending final result, else the last partial when no longer listening
        String text = this.pendingText;
        // Blank parked text counts as none. The partial text is used only when no session is
        // running, since while listening the recognizer is asked to finish instead.
        if (text != null && StringUtils.isBlank(text)) {
            text = null;
        }
        if (text == null) {
            text = this.partialText;
            if (StringUtils.isBlank(text) || this.listening) {
                text = null;
            }
        }
        // E.g. pendingText "bonjour" with listening false delivers "bonjour" at once as mic-ok.
        if (text != null && !this.listening) {
            deliverFinal(text, "mic-ok");
            return;
        }
        // While listening, sets finishRequested and stops the recognizer, so onResults or onError
        // delivers the text when it arrives.
        if (this.listening) {
            this.finishRequested = true;
            this.holding = true;
            try {
                SpeechRecognizer speechRecognizer = this.recognizer;
                if (speechRecognizer != null) {
                    speechRecognizer.stopListening();
                }
            } catch (Exception e) {
                logger.log("WARN", "Voice", TextHelpers.concatTwo("stopListening: ", e.getMessage()), null);
                // If stopping throws, delivers the best text held, partial first and then parked;
                // with neither, the session is cleared.
                String fallback = this.partialText;
                if (StringUtils.isBlank(fallback)) {
                    fallback = this.pendingText;
                    if (fallback == null) {
                        fallback = "";
                    }
                }
                if (!StringUtils.isBlank(fallback)) {
                    deliverFinal(fallback, "partial-ok");
                } else {
                    reset();
                }
            }
            return;
        }
        // Not listening and nothing held, so the confirm only leaves confirm mode.
        reset();
    }

    public final void onMicPermissionGranted() {
        RemoteLogger logger = this.logger;
        logger.log("INFO", "Voice", "Micro permission granted", null);
        // Restarts only when start had been blocked on the permission, keeping the mode it was
        // started in.
        if (this.awaitingPermission) {
            this.awaitingPermission = false;
            start(this.holding, this.partialEnabled);
        }
    }

    @Override
    public final void onReadyForSpeech(Bundle bundle) {
        RemoteLogger logger = this.logger;
        // One beep per session as the cue to speak; a failing tone is logged and otherwise
        // ignored.
        if (!this.readyBeeped) {
            this.readyBeeped = true;
            try {
                ToneGenerator toneGenerator = this.beeper;
                if (toneGenerator != null) {
                    toneGenerator.startTone(24, 150);
                }
            } catch (Exception e) {
                String message = TextHelpers.concatTwo("Beep failed: ", e.getMessage());
                logger.log("WARN", "Voice", message, null);
            }
            logger.log("INFO", "Voice", "Ready beep — speak now", null);
        }
    }

    @Override
    public final void onRmsChanged(float rmsdB) {
    }

    @Override
    public final void onBufferReceived(byte[] buffer) {
    }

    @Override
    public final void onBeginningOfSpeech() {
        RemoteLogger logger = this.logger;
        logger.log("INFO", "Voice", "Speech detected", null);
    }

    @Override
    public final void onEndOfSpeech() {
        RemoteLogger logger = this.logger;
        logger.log("INFO", "Voice", "End of speech", null);
    }

    @Override
    public final void onEvent(int eventType, Bundle bundle) {
    }

    @Override
    public final void onPartialResults(Bundle bundle) {
        List stringArrayList;
        if (bundle != null) {
            stringArrayList = bundle.getStringArrayList("results_recognition");
        } else {
            stringArrayList = null;
        }
        List results = stringArrayList;
        if (results == null) {
            results = CollectionsKt.emptyList();
        }
        String text = (String) CollectionUtils.firstOrNull(results);
        if (text == null) {
            text = "";
        }
        // Blank partials are ignored, so an earlier partial is not wiped by an empty update.
        if (StringUtils.isBlank(text)) {
            return;
        }
        this.partialText = text;
        Function1 resultCallback = this.partialListener;
        if (resultCallback != null) {
            resultCallback.invoke(text);
        }
    }

    @Override
    public final void onResults(Bundle bundle) {
        List stringArrayList;
        if (bundle != null) {
            stringArrayList = bundle.getStringArrayList("results_recognition");
        } else {
            stringArrayList = null;
        }
        List results = stringArrayList;
        if (results == null) {
            results = CollectionsKt.emptyList();
        }
        String first = (String) CollectionUtils.firstOrNull(results);
        String text = first == null ? "" : first;
        // A blank final result falls back to the last partial; e.g. an empty final with partial
        // "bonjour" yields "bonjour".
        if (StringUtils.isBlank(text)) {
            text = this.partialText;
        }
        this.listening = false;
        RemoteLogger logger = this.logger;
        // In confirm mode, a pending confirm delivers now; otherwise the text is parked for a
        // later confirm. A blank result with nothing held ends the session through reset.
        if (this.partialEnabled) {
            if (this.finishRequested) {
                if (!StringUtils.isBlank(text)) {
                    deliverFinal(text, "mic-ok");
                    return;
                } else {
                    reset();
                    return;
                }
            }
            // Keep the result until the user confirms with OK
            if (!StringUtils.isBlank(text)) {
                this.pendingText = text;
                this.partialText = text;
                Function1 resultCallback = this.partialListener;
                if (resultCallback != null) {
                    resultCallback.invoke(text);
                }
                String message = "Résultat mic en attente OK: ".concat(text);
                logger.log("INFO", "Voice", message, null);
                return;
            }
            reset();
            return;
        }
        // Plain mode clears the partial, signals listening off and delivers directly.
        // partialEnabled is already false here, so no further reset is needed.
        this.partialText = "";
        this.onListening.invoke(Boolean.FALSE);
        deliverResult(text, "recognizer");
    }

    @Override
    public final void onError(int error) {
        boolean partialMode = this.partialEnabled;
        RemoteLogger logger = this.logger;
        // In confirm mode with a partial in hand, codes 5, 6 and 7 are treated as a finished
        // result rather than an error. These are client error, speech timeout and no match. The
        // partial is delivered if a confirm was already requested, else parked as onResults would.
        if (partialMode && (error == 6 || error == 7 || error == 5) && !StringUtils.isBlank(this.partialText)) {
            if (this.finishRequested) {
                deliverFinal(this.partialText, "mic-ok");
                return;
            }
            this.listening = false;
            this.pendingText = this.partialText;
            logger.log("INFO", "Voice", "Reco finie avec partial — attendre OK", null);
            Function1 resultCallback = this.partialListener;
            if (resultCallback != null) {
                resultCallback.invoke(this.partialText);
                return;
            }
            return;
        }
        // Any other error ends the session and discards confirm-mode state.
        this.listening = false;
        if (this.partialEnabled) {
            this.partialEnabled = false;
            this.pendingText = null;
            this.partialText = "";
        }
        this.onListening.invoke(Boolean.FALSE);
        String message = "Erreur dictée (" + error + ")";
        // Maps the platform error codes to French user messages; an unknown code keeps the generic
        // text with its number.
        switch (error) {
            case 1:
                message = "Réseau dictée timeout";
                break;
            case 2:
                message = "Réseau requis pour la dictée";
                break;
            case 3:
                message = "Erreur audio micro";
                break;
            case 4:
                message = "Serveur dictée indisponible";
                break;
            case 5:
                message = "Dictée annulée";
                break;
            case 6:
                message = "Parole trop courte";
                break;
            case 7:
                message = "Aucune parole reconnue";
                break;
            case 8:
                message = "Dictée occupée";
                break;
            case 9:
                message = "Permission micro refusée";
                break;
        }
        // Client, timeout and no-match errors are only logged, with no toast. A network error (2)
        // retries through the activity fallback when one resolves, and every other error shows a
        // toast and is logged.
        if (error == 5 || error == 7 || error == 6) {
            String logLine = TextHelpers.concatIntStrings("Error ", error, ": ", message);
            logger.log("WARN", "Voice", logLine, null);
        } else {
            if (error == 2 && canUseActivity()) {
                logger.log("INFO", "Voice", "Recognizer network error — trying activity fallback", null);
                startActivityFallback();
                return;
            }
            AppUtils.showToast(this.host, message);
            String logLine = TextHelpers.concatIntStrings("Error ", error, ": ", message);
            logger.log("WARN", "Voice", logLine, null);
        }
    }

    /**
     * Returns null when no recognition service is installed. Otherwise returns the first preferred
     * package found, else the first listed service.
     */
    public final ComponentName findRecognitionService() {
        Intent intent = new Intent("android.speech.RecognitionService");
        List<ResolveInfo> queryIntentServices = this.host.getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA);
        StreamHelpers.checkNotNullExpression(queryIntentServices, "queryIntentServices(...)");
        if (queryIntentServices.isEmpty()) {
            return null;
        }
        // Prefer known Google recognizers, else the first service found
        for (String packageName : (List<String>) preferredPackages) {
            Iterator<ResolveInfo> iterator = queryIntentServices.iterator();
            ResolveInfo candidate;
            while (true) {
                if (!iterator.hasNext()) {
                    candidate = null;
                    break;
                }
                candidate = iterator.next();
                if (StreamHelpers.equalsNullSafe(candidate.serviceInfo.packageName, packageName)) {
                    break;
                }
            }
            ResolveInfo resolveInfo = candidate;
            if (resolveInfo != null) {
                ServiceInfo serviceInfo = resolveInfo.serviceInfo;
                return new ComponentName(serviceInfo.packageName, serviceInfo.name);
            }
        }
        // The emptiness check above guarantees first() has an element here.
        ResolveInfo firstInfo = (ResolveInfo) CollectionUtils.first(queryIntentServices);
        ServiceInfo firstServiceInfo = firstInfo.serviceInfo;
        return new ComponentName(firstServiceInfo.packageName, firstServiceInfo.name);
    }

    /**
     * Clears all session and confirm-mode state and tells the host listening stopped, without
     * delivering any text.
     */
    public final void reset() {
        this.partialEnabled = false;
        this.pendingText = null;
        this.finishRequested = false;
        this.partialText = "";
        this.listening = false;
        this.onListening.invoke(Boolean.FALSE);
    }

    /**
     * The host's audio service, or null when the device has none.
     */
    public final AudioManager getAudioManager() {
        return (AudioManager) this.host.getSystemService("audio");
    }

    /**
     * Turns the microphone mute off, so the recognizer hears the user.
     */
    public final void ensureMicUnmuted() {
        AudioManager audioManager = getAudioManager();
        if (audioManager != null) {
            audioManager.setMicrophoneMute(false);
        }
    }

    /**
     * Frees the recognizer and the tone generator. A later start recreates both through
     * createRecognizer, so the instance stays usable.
     */
    public final void release() {
        SpeechRecognizer speechRecognizer = this.recognizer;
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        this.recognizer = null;
        this.service = null;
        try {
            ToneGenerator toneGenerator = this.beeper;
            if (toneGenerator != null) {
                toneGenerator.release();
            }
        } catch (Exception ignored) {
        }
        this.beeper = null;
    }

    /** Same as release(). */
    public final void destroy() {
        release();
    }

    /** Same as start(hold, keepPartial). */
    public final void startVoiceInput(boolean hold, boolean keepPartial) {
        start(hold, keepPartial);
    }

    /** partialListener, read and set under the name Kotlin callers use. */
    public final Function1 getOnPartialResult() {
        return this.partialListener;
    }

    public final void setOnPartialResult(Function1 listener) {
        this.partialListener = listener;
    }

    /**
     * Adds a prompt and launches the system speech activity; its answer returns through
     * handleActivityResult with request code 4103. listening stays true until then, so start
     * ignores further calls.
     */
    public final void startActivityFallback() {
        Intent intent = buildIntent();
        intent.putExtra("android.speech.extra.PROMPT", "Parlez…");
        AppCompatActivity activity = this.host;
        ComponentName resolved = intent.resolveActivity(activity.getPackageManager());
        RemoteLogger logger = this.logger;
        if (resolved == null) {
            logger.log("WARN", "Voice", "No activity for ACTION_RECOGNIZE_SPEECH", null);
            AppUtils.showToast(activity, "Dictée vocale indisponible");
            return;
        }
        this.listening = true;
        this.onListening.invoke(Boolean.TRUE);
        logger.log("INFO", "Voice", "Launching system speech activity (fallback)", null);
        activity.startActivityForResult(intent, 4103);
    }

    public final void toggle() {
        // Starts a confirm-mode session with cleared partial state when idle. A press while
        // listening or with parked text confirms through finishListening instead.
        if (!this.listening && this.pendingText == null) {
            this.partialEnabled = true;
            this.partialText = "";
            this.pendingText = null;
            this.finishRequested = false;
            start(false, true);
            return;
        }
        finishListening();
    }
}
