package com.ixvevel.cerystreamv2

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.DelayedJob
import androidx.core.content.ContextCompat
import app.ui.ClickDispatcher
import app.ui.KeyDispatchListener
import app.ui.KeyboardFocusRunnable
import app.ui.ViewKeyListener

/**
 * Text is edited in sb at the cursor position; the ▌ glyph exists only in the displayed text, so
 * getText() never contains it.
 */
class VirtualKeyboardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs, 0) {

    interface Listener {
        /** Appui sur OK pendant l'écoute. */
        fun onVoiceStopRequested()
    }

    /** Texte édité, avec le curseur (position d'insertion / de suppression). */
    private val sb = StringBuilder()
    @JvmField var cursor = 0

    private val handler = Handler(Looper.getMainLooper())

    // Curseur d'édition clignotant : le caractère ▌ est inséré à la position du curseur via
    // renderText().
    @JvmField var cursorVisible = true
    private val cursorBlinkTask = DelayedJob(9, this)

    // --- Modes modificateurs ---
    @JvmField var shiftOn = false     // Majuscules
    @JvmField var capsLockOn = false  // Verr. maj.
    @JvmField var accentOn = false    // â ê ö

    // --- Voix ---
    var listening = false
        set(value) {
            field = value
            // Cleared on every change of listening so a partial result from one session never
            // shows in the next.
            partialText = ""
            keyboardDisplay.setBackgroundResource(
                if (value) R.drawable.bg_keyboard_display_listening else R.drawable.bg_keyboard_display
            )
            keyboardMic.text = if (value) "…" else "MIC"
            keyboardMic.setTextColor(
                ContextCompat.getColor(
                    context,
                    if (value) R.color.episode_in_progress else R.color.gold
                )
            )
            if (value) {
                // Listening always works at the end of the text, like insertRecognized().
                cursor = sb.length
                cursorVisible = true
                // Blinking is stopped while listening. It restarts 500 ms after listening ends.
                handler.removeCallbacks(cursorBlinkTask)
                // Invite affichée dès le début de l'écoute.
                keyboardDisplay.text =
                    if (sb.isEmpty()) "Parlez… puis OK" else "$sb | Parlez… OK"
                post(KeyboardFocusRunnable(this, 0))
            } else {
                // field is assigned first, so listening is already false here and the edited text
                // with its cursor replaces the prompt.
                refreshIfIdle()
                cursorVisible = true
                handler.removeCallbacks(cursorBlinkTask)
                handler.postDelayed(cursorBlinkTask, 500)
            }
        }
    private var partialText = ""

    @JvmField var listener: app.ui.KeyboardListener? = null

    @JvmField val keyboardDisplay: TextView
    @JvmField val keyA: TextView
    @JvmField val keyboardMic: TextView
    private val keyShift: TextView
    private val keyCaps: TextView
    private val keyAccent: TextView
    private val keyDone: TextView

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_virtual_keyboard, this, true)

        keyboardDisplay = findViewById(R.id.keyboardDisplay)
        keyA = findViewById(R.id.keyA)
        keyboardMic = findViewById(R.id.keyboardMic)
        keyShift = findViewById(R.id.keyShift)
        keyCaps = findViewById(R.id.keyCaps)
        keyAccent = findViewById(R.id.keyAccent)
        keyDone = findViewById(R.id.keyDone)

        keyboardDisplay.setOnKeyListener(ViewKeyListener(this, 1))

        // Touches de caractères (48), ligne par ligne.
        val charIds = intArrayOf(
            R.id.key1, R.id.key2, R.id.key3, R.id.key4, R.id.key5, R.id.key6, R.id.key7,
            R.id.key8, R.id.key9, R.id.key0, R.id.keyMinus, R.id.keyEqual,
            R.id.keyA, R.id.keyZ, R.id.keyE, R.id.keyR, R.id.keyT, R.id.keyY,
            R.id.keyU, R.id.keyI, R.id.keyO, R.id.keyP, R.id.keyCaret, R.id.keyDollar,
            R.id.keyQ, R.id.keyS, R.id.keyD, R.id.keyF, R.id.keyG, R.id.keyH,
            R.id.keyJ, R.id.keyK, R.id.keyL, R.id.keyM, R.id.keyUgrave, R.id.keyStar,
            R.id.keyW, R.id.keyX, R.id.keyC, R.id.keyV, R.id.keyB, R.id.keyN,
            R.id.keyComma, R.id.keySemi, R.id.keyColon, R.id.keyExcl, R.id.keyDot, R.id.keySlash
        )
        // Each key inserts its own label, read at the moment it is pressed, with the shift, caps
        // lock and accent modes applied.
        for (id in charIds) {
            val t = findViewById<TextView>(id)
            bindKey(t, app.ui.FilmActionLambda(this, 23, t)::perform)
        }

        // Touches de contrôle
        bindKey(keyShift) { toggleShift() }
        bindKey(keyCaps) { toggleCaps() }
        // Inserts a fixed address prefix in one press.
        bindKey(findViewById<TextView>(R.id.keyIp)) { insertAtCursor("192.168.") }
        bindKey(keyAccent) { toggleAccent() }
        bindKey(keyDone, app.ui.KeyboardActionHandler(this, 5)::perform)
        // Barre d'espace
        bindKey(findViewById(R.id.keySpace)) { insertAtCursor(" ") }
        // Touches d'édition
        bindKey(findViewById(R.id.keyBackspace)) { deleteBackward() }
        bindKey(findViewById(R.id.keyLeft)) { moveCursor(-1) }
        bindKey(findViewById(R.id.keyRight)) { moveCursor(1) }
        // Annulation
        bindKey(findViewById(R.id.keyCancel)) { listener?.onVoiceStopRequested() }
        keyboardMic.setOnClickListener { listener?.toggle() }
        keyboardMic.setOnKeyListener(ViewKeyListener(this, 0))

        // Le MIC descend (ou va à droite) sur A, et A remonte sur le MIC.
        keyboardMic.nextFocusDownId = R.id.keyA
        keyboardMic.nextFocusRightId = R.id.keyA
        keyboardMic.nextFocusLeftId = R.id.keyboardDisplay
        keyA.nextFocusUpId = R.id.keyboardMic

        // Chaque ligne boucle horizontalement (gauche du premier ↔ droite du dernier).
        chainFocus(R.id.key1, R.id.key2, R.id.key3, R.id.key4, R.id.key5, R.id.key6,
            R.id.key7, R.id.key8, R.id.key9, R.id.key0, R.id.keyMinus, R.id.keyEqual)
        chainFocus(R.id.keyShift, R.id.keyA, R.id.keyZ, R.id.keyE, R.id.keyR, R.id.keyT, R.id.keyY,
            R.id.keyU, R.id.keyI, R.id.keyO, R.id.keyP, R.id.keyCaret, R.id.keyDollar)
        chainFocus(R.id.keyCaps, R.id.keyQ, R.id.keyS, R.id.keyD, R.id.keyF, R.id.keyG, R.id.keyH,
            R.id.keyJ, R.id.keyK, R.id.keyL, R.id.keyM, R.id.keyUgrave, R.id.keyStar)
        chainFocus(R.id.keyIp, R.id.keyAccent, R.id.keyW, R.id.keyX, R.id.keyC, R.id.keyV, R.id.keyB,
            R.id.keyN, R.id.keyComma, R.id.keySemi, R.id.keyColon, R.id.keyExcl, R.id.keyDot,
            R.id.keySlash)
        chainFocus(R.id.keyDone, R.id.keySpace, R.id.keyBackspace, R.id.keyLeft, R.id.keyRight,
            R.id.keyCancel)

        // With empty text this shows only the cursor.
        refreshIfIdle()
        Log.d("VirtualKeyboard", "init: keys bound, shift=$keyShift done=$keyDone")
    }

    /** Insère le texte reconnu vocalement à la position du curseur. */
    fun insertRecognized(recognized: String) {
        val text = recognized.trim()
        if (text.isEmpty()) return
        // Évite de coller deux mots ensemble si le curseur n'est pas déjà après une espace.
        if (sb.isNotEmpty() && cursor > 0 && sb[cursor - 1] != ' ') insertAtCursor(" ")
        insertAtCursor(text)
        // Recognized text always leaves the cursor at the end, even if it was inserted in the
        // middle.
        cursor = sb.length
        refreshIfIdle()
    }

    /** Supprime le caractère situé avant le curseur. */
    fun deleteBackward() {
        // Does nothing at the start of the text.
        if (cursor <= 0 || sb.isEmpty()) return
        sb.deleteCharAt(cursor - 1)
        cursor--
        refreshIfIdle()
    }

    // Pose les écouteurs de clic et de touche d'une touche du clavier.
    fun bindKey(view: TextView, onActivate: () -> Unit) {
        view.setOnClickListener(ClickDispatcher(this, 12, onActivate))
        view.setOnKeyListener(KeyDispatchListener(this, 4, onActivate))
    }

    /** Point d'entrée "touche matérielle" : seul OK relâche la voix pendant l'écoute. */
    fun onHardwareKey(keyCode: Int, event: KeyEvent): Boolean {
        // Returns false when not listening, so the key keeps its normal handling. Key-up events
        // are never consumed.
        if (!listening) return false
        if (event.action != KeyEvent.ACTION_DOWN) return false
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
            || keyCode == KeyEvent.KEYCODE_ENTER
            || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER
        ) {
            listener?.onVoiceStopRequested()
            return true
        }
        return false
    }

    /** Insère une chaîne à la position du curseur, puis rafraîchit l'affichage. */
    fun insertAtCursor(text: String) {
        // Clamps the cursor so insert() cannot go out of bounds.
        if (cursor < 0) cursor = 0
        if (cursor > sb.length) cursor = sb.length
        sb.insert(cursor, text)
        cursor += text.length
        refreshIfIdle()
    }

    fun moveCursor(delta: Int) {
        // Moving past either end leaves the cursor at 0 or at sb.length.
        cursor = (cursor + delta).coerceIn(0, sb.length)
        cursorVisible = true   // le curseur reste affiché pendant qu'on le déplace
        refreshIfIdle()
    }

    /** Affiche le texte avec le curseur ▌ (doré) inséré à sa position d'édition. */
    fun renderText() {
        val text = sb.toString()
        // "abc" with cursor 1 shows "a▌bc". When cursorVisible is false, the glyph is left out and
        // "bc" shifts left by one.
        val pos = cursor.coerceIn(0, text.length)
        val cursorColor = ContextCompat.getColor(context, R.color.gold)
        keyboardDisplay.text = SpannableStringBuilder().apply {
            append(text.substring(0, pos))
            if (cursorVisible) {
                val start = length
                append("▌")
                // The gold span covers only the single glyph character.
                setSpan(ForegroundColorSpan(cursorColor), start, start + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            append(text.substring(pos))
        }
    }

    // --- Frappe ---

    fun getText(): String = sb.toString()

    /** Same as [renderText], under the name the focus task uses. */
    fun refreshDisplay() = renderText()

    private fun toggleShift() { shiftOn = !shiftOn; updateModifierLabels() }
    private fun toggleCaps() { capsLockOn = !capsLockOn; updateModifierLabels() }
    private fun toggleAccent() { accentOn = !accentOn; updateModifierLabels() }

    fun requestKeyboardFocus() {
        post(KeyboardFocusRunnable(this, 1))
    }

    /** Focus sur la première touche du clavier (A) ; une seule nouvelle tentative si elle échoue. */
    fun focusFirstEnabledKey() {
        if (keyA.requestFocus()) {
            Log.d("VirtualKeyboard", "focusKeyA: OK")
            return
        }
        keyA.post(KeyboardFocusRunnable(this, 3))
    }

    /** Rafraîchit l'affichage uniquement hors écoute (la voix a son propre état affiché). */
    fun refreshIfIdle() { if (!listening) renderText() }

    /** Libellé d'une touche de mode, suivi de ● quand le mode est actif. */
    fun setKeyLabel(view: TextView, label: String, on: Boolean) {
        view.text = if (on) "$label ●" else label
    }

    fun updateModifierLabels() {
        setKeyLabel(keyShift, "Majuscules", shiftOn)
        setKeyLabel(keyCaps, "Verr. maj.", capsLockOn)
        setKeyLabel(keyAccent, "âêö", accentOn)
    }

    /**
     * Lie les ids en boucle horizontale (gauche du premier → dernier, droite du dernier →
     * premier). Rien à faire si la liste a moins de deux ids.
     */
    fun chainFocus(vararg ids: Int) {
        // Only the row ends are linked. Moves inside a row use the default focus search.
        if (ids.size < 2) return
        val first = findViewById<TextView>(ids.first())
        val last = findViewById<TextView>(ids.last())
        first.nextFocusLeftId = last.id
        last.nextFocusRightId = first.id
    }

    fun setListener(listener: app.ui.KeyboardListener) {
        this.listener = listener
    }

    /** Cursor blink tick, every 500 ms; the display is left alone while listening. */
    fun blinkCursor() {
        if (listening) return
        cursorVisible = !cursorVisible
        refreshIfIdle()
        handler.postDelayed(cursorBlinkTask, 500)
    }

    fun setInitialText(value: String) {
        sb.clear()
        sb.append(value)
        cursor = sb.length
        refreshIfIdle()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Démarre le clignotement du curseur.
        handler.removeCallbacks(cursorBlinkTask)
        cursorVisible = true
        handler.postDelayed(cursorBlinkTask, 500)
    }

    override fun onDetachedFromWindow() {
        // Stops the task on detach so the main-looper handler no longer posts to a detached view.
        handler.removeCallbacks(cursorBlinkTask)
        super.onDetachedFromWindow()
    }

    fun setVoicePartial(partial: String) {
        if (!listening) return
        // The partial is only displayed and never written to sb. Only insertRecognized() changes
        // the text.
        partialText = partial.trim()
        val base = sb.toString()
        val display = when {
            partialText.isEmpty() && base.isEmpty() -> "Parlez… puis OK"
            partialText.isEmpty() -> "$base | Parlez… OK"
            // With base "abc" and partial "de" the display is "abc | de". The display has no
            // cursor glyph while listening.
            base.isEmpty() -> ">$partialText"
            else -> "$base | $partialText"
        }
        keyboardDisplay.text = display
    }
}
