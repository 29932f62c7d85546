package com.ixvevel.cerystreamv2

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.speech.RecognitionService
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.view.Gravity
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.Assume
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import org.robolectric.config.ConfigurationRegistry
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import java.io.File
import java.nio.file.Path
import java.time.Duration

/**
 * The start command (README, "Running it"). Runs only when asked:
 *
 *     mvn -q test -Dtest=StartApp -Dstart=true [-Dstart.steps="click:btnConnect;key:DPAD_DOWN;wait:2"]
 *
 * It starts the stand-in server of stubs/server in this JVM and sets the JVM properties it gives
 * (proxy and trust store), launches the manifest's launcher activity under Robolectric, lets
 * the app run its own flow (the main looper is idled with the clock moved on as real time passes,
 * so the app's threads and delayed handlers run), follows each startActivity to the next screen,
 * plays the steps a user would, and prints the screen it reaches (each shown view's id and text)
 * and writes it as target/start/screen.png and screen.txt.
 *
 * Steps (separated by ';'):
 *   click:ID         clicks the view with that id (or, when no view has that id, the shown view with that text),
 *                    or picks that row of a shown list (a list dialog's item); it counts as the user's activity,
 *                    as the system's touch does (the window gets the touch down)
 *   hold:ID          focuses the view (id or text, as click: finds it) and holds OK as a remote does: key down,
 *                    repeats, key up 2.5 s later while the app runs; a view that takes only a long click is long-clicked
 *   type:ID=TEXT     types TEXT into the view with that id (type:=TEXT types into the focused view)
 *   key:NAME         presses a key: DPAD_UP, DPAD_DOWN, DPAD_LEFT, DPAD_RIGHT, DPAD_CENTER, ENTER, BACK, MENU...
 *   wheel:LABEL      picks the item LABEL of the shown wheel menu (WheelMenuView): goes to it, then OK
 *   wait:N           lets the app run N seconds
 *   restart          the user leaves the app and opens it again from the launcher: every activity ends, then the
 *                    manifest's launcher activity starts anew (storage, preferences and the stand-in's state kept)
 *   allow            the next system screen or permission request is answered as the user granting it: the
 *                    unknown-sources screen answers OK with installs allowed, a runtime permission is granted
 *                    (without it, that screen answers RESULT_CANCELED and a permission request is refused)
 *   say:TEXT         the speech recogniser (the device's, found by SpeechRecognizer) hands TEXT back as its result
 * After the launch and after each step, the app runs until its screen has not changed for
 * start.quiet seconds (2) while it is idle (no handler task due within that time, none of its
 * threads in its own code), or for 3 x start.quiet whatever runs, or start.timeout seconds (30) at most.
 * A blinking text cursor (the glyph ▌) is no change of the screen.
 * An id is the resource entry name (btnConnect); ids of another package are written android:button1.
 *
 * Other options: -Dstart.out=DIR (target/start), -Dstart.each=true (print the screen after each
 * step, and write screen-N.png), -Dstart.log=true (the app's logcat on stdout), -Dstart.activity=.Foo
 * (launch another activity than the manifest's launcher), -Dstart.stubs=false (no stand-in),
 * -Dstart.stubs.args="--auto-link alice" (the stand-in's options, as its command line takes them),
 * -Dstart.stubs.log=true (the stand-in's request log on stdout).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class StartApp {

    private class Entry(val controller: ActivityController<out Activity>, val intent: Intent, val requestCode: Int, val caller: Activity?) {
        val activity: Activity get() = controller.get()
        var resumed = true
    }

    private val stack = ArrayList<Entry>()
    private val app get() = RuntimeEnvironment.getApplication()
    private var lastActivity: Activity? = null
    private var toasts = 0
    private val outDir = File(prop("start.out", "target/start"))
    private val quietMs = (prop("start.quiet", "2").toDouble() * 1000).toLong()
    private val timeoutMs = (prop("start.timeout", "30").toDouble() * 1000).toLong()
    private var lastTick = 0L
    private var allowNext = false
    private val answeredPermissions = HashMap<Activity, ShadowActivity.PermissionsRequest>()

    @Test
    fun start() {
        val steps = System.getProperty("start.steps")
        Assume.assumeTrue("the start command: run with -Dstart=true or -Dstart.steps=...", asked())
        val stepList = steps.orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }
        if (prop("start.log", "false") == "true") ShadowLog.stream = System.out
        outDir.mkdirs()
        var failure: Throwable? = null
        try {
            // A TV has no touch screen: its windows are not in touch mode, so D-pad focus goes as on the device.
            InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
            // The device's speech recogniser, as a TV has one: SpeechRecognizer finds it, say: speaks for it.
            val recogniser = ComponentName("android", "android.speech.RecognitionService")
            shadowOf(app.packageManager).addServiceIfNotPresent(recogniser)
            shadowOf(app.packageManager).addIntentFilterForService(recogniser, IntentFilter(RecognitionService.SERVICE_INTERFACE))
            launch(System.getProperty("start.activity"))
            settle(0)
            stepList.forEachIndexed { i, step ->
                if (stack.isEmpty()) throw IllegalStateException("the app has no screen left: step '$step' not played")
                println("[start] step ${i + 1}: $step")
                play(step)
                settle(if (step.startsWith("wait:")) (step.substringAfter(':').trim().toDouble() * 1000).toLong() else 0)
                if (prop("start.each", "false") == "true" && i < stepList.size - 1) show("screen-${i + 1}")
            }
        } catch (t: Throwable) {
            failure = t
            println("[start] stopped: $t")
        }
        try {
            show("screen")
        } catch (t: Throwable) {
            println("[start] could not show the screen: $t")
            if (failure == null) failure = t
        }
        if (failure != null) throw failure
    }

    // ─── activities ──────────────────────────────────────────────────────

    private fun launch(name: String?) {
        val pkg = app.packageName
        val component = if (name != null) {
            ComponentName(pkg, if (name.startsWith(".")) pkg + name else name)
        } else {
            val pm = app.packageManager
            val found = listOf(Intent.CATEGORY_LEANBACK_LAUNCHER, Intent.CATEGORY_LAUNCHER).firstNotNullOfOrNull { cat ->
                pm.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(cat).setPackage(pkg), 0).firstOrNull()
            } ?: throw IllegalStateException("the manifest names no launcher activity (MAIN/LAUNCHER)")
            ComponentName(found.activityInfo.packageName, found.activityInfo.name)
        }
        println("[start] launching ${component.className} (application ${app.javaClass.name})")
        startActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setComponent(component).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1, null)
    }

    /** Starts the activity an intent names, as the system would for this one task. */
    private fun startActivity(intent: Intent, requestCode: Int, caller: Activity?) {
        val info: ActivityInfo? = intent.component?.let { cn ->
            runCatching { app.packageManager.getActivityInfo(cn, 0) }.getOrNull()
        } ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo
            ?: intent.component?.takeIf { it.packageName == app.packageName && classExists(it.className) }?.let { cn ->
                println("[start] ${cn.className} is not in the manifest")
                ActivityInfo().apply { packageName = cn.packageName; name = cn.className }
            }
        if (info == null || info.packageName != app.packageName) {
            // Robolectric's permission screen: answerPermissionRequest() answers the request.
            if (intent.action == "android.content.pm.action.REQUEST_PERMISSIONS") return
            if (intent.action == Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES && allowNext && requestCode >= 0 && caller != null) {
                allowNext = false
                println("[start] system screen, the user allows installs: $intent")
                shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
                shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, null)
                return
            }
            println("[start] leaves the app, not followed: $intent")
            if (requestCode >= 0 && caller != null) shadowOf(caller).receiveResult(intent, Activity.RESULT_CANCELED, null)
            return
        }
        intent.component = ComponentName(info.packageName, info.name)
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(info.name) as Class<Activity>
        val flags = intent.flags
        val singleTop = flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0 || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
        val clearTop = flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0 || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
        val existing = stack.indexOfLast { it.activity.javaClass == cls }
        if (flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
            stack.toList().forEach { it.activity.finish() }
        } else if (clearTop && existing >= 0) {
            stack.subList(existing + 1, stack.size).toList().forEach { it.activity.finish() }
            val target = stack[existing]
            if (singleTop || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                println("[start] back to ${cls.simpleName} (new intent)")
                dropFinished(); target.controller.newIntent(intent); return
            }
            target.activity.finish()
        } else if (singleTop && existing == stack.size - 1 && existing >= 0) {
            println("[start] ${cls.simpleName} gets a new intent")
            stack.last().controller.newIntent(intent); return
        }
        val previous = stack.lastOrNull()
        if (previous != null && previous.resumed) { previous.controller.pause(); previous.resumed = false }
        println("[start] -> ${cls.simpleName}" + (if (requestCode >= 0) " (for result $requestCode)" else ""))
        val controller = Robolectric.buildActivity(cls, intent).setup()
        // Robolectric's getCurrentFocus() answers only what its shadow was told: it is kept to the window's focus.
        val activity = controller.get()
        shadowOf(activity).setCurrentFocus(activity.window.decorView.findFocus())
        activity.window.decorView.viewTreeObserver.addOnGlobalFocusChangeListener { _, now -> shadowOf(activity).setCurrentFocus(now) }
        stack += Entry(controller, intent, requestCode, caller)
        lastActivity = controller.get()
        stack.dropLast(1).filter { !it.activity.isFinishing }.forEach { runCatching { it.controller.stop() } }
        dropFinished()
    }

    /** Removes the activities that finished; the top one gives its result and the one under it comes back. */
    private fun dropFinished(): Boolean {
        var changed = false
        while (true) {
            val i = stack.indexOfFirst { it.activity.isFinishing || it.activity.isDestroyed }
            if (i < 0) return changed
            changed = true
            val e = stack.removeAt(i)
            val a = e.activity
            if (e.resumed) { e.controller.pause(); e.resumed = false }
            if (e.requestCode >= 0 && e.caller != null && !e.caller.isFinishing) {
                val s = shadowOf(a)
                shadowOf(e.caller).receiveResult(e.intent, s.resultCode, s.resultIntent)
            }
            if (i == stack.size && stack.isNotEmpty() && !stack.last().activity.isFinishing) {
                val top = stack.last()
                println("[start] <- ${top.activity.javaClass.simpleName}")
                top.controller.restart().resume()
                top.resumed = true
            }
            if (!a.isDestroyed) runCatching { e.controller.stop() }.also { e.controller.destroy() }
            if (stack.isEmpty()) println("[start] the app has no activity left (closed)")
        }
    }

    /** Follows the activities the app started, and drops those that finished. */
    private fun reconcile() {
        val any = stack.lastOrNull()?.activity ?: lastActivity
        if (any != null) {
            // Robolectric keeps the started intents newest first.
            val started = generateSequence { shadowOf(any).nextStartedActivityForResult }.toList().reversed()
            while (shadowOf(app).nextStartedActivity != null) { /* same intents, drained */ }
            for (s in started) {
                val caller = if (s.requestCode >= 0) stack.lastOrNull()?.activity else null
                startActivity(s.intent, s.requestCode, caller)
            }
        }
        dropFinished()
        answerPermissionRequest()
    }

    /** Answers the top activity's new runtime permission request: granted after an allow step, else refused. */
    private fun answerPermissionRequest() {
        val a = stack.lastOrNull()?.activity ?: return
        val request = shadowOf(a).lastRequestedPermission ?: return
        if (answeredPermissions[a] === request) return
        answeredPermissions[a] = request
        val granted = allowNext
        allowNext = false
        val permissions = request.requestedPermissions
        if (granted) shadowOf(app).grantPermissions(*permissions)
        println("[start] permission ${permissions.joinToString()} asked: " + if (granted) "granted" else "refused (allow grants it)")
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        a.onRequestPermissionsResult(request.requestCode, permissions, IntArray(permissions.size) { result })
    }

    // ─── letting the app run ─────────────────────────────────────────────

    /**
     * Moves the main looper on with real time, for at least minMs, then until the screen has not
     * changed for start.quiet while the app is idle (no handler task due within that time, none of
     * its threads in its own code), or for 3 x start.quiet whatever runs, or start.timeout at most.
     */
    private fun settle(minMs: Long) {
        val start = System.currentTimeMillis()
        val end = start + maxOf(minMs, 0) + timeoutMs
        var last = stillText()
        var quietSince = start
        lastTick = start
        while (true) {
            Thread.sleep(TICK_MS)
            tick()
            val now = System.currentTimeMillis()
            val text = stillText()
            if (text != last) { last = text; quietSince = now }
            if (stack.isEmpty() || now >= end) break
            if (now - start < minMs) continue
            val quiet = now - quietSince
            if (quiet >= 3 * quietMs || quiet >= quietMs && !busy()) break
        }
    }

    /** The screen as settle() compares it: a blinking text cursor (the glyph ▌) is no change. */
    private fun stillText() = screenText(still = true)

    /** Whether the app still has work under way: a main-thread task due soon, or a thread running its code. */
    private fun busy(): Boolean {
        val next = shadowOf(Looper.getMainLooper()).nextScheduledTaskTime
        if (next != Duration.ZERO && next.toMillis() - android.os.SystemClock.uptimeMillis() <= quietMs) return true
        val me = Thread.currentThread()
        return Thread.getAllStackTraces().any { (t, frames) -> t !== me && frames.any { isAppClass(it.className) } }
    }

    private fun classExists(name: String) = runCatching { Class.forName(name, false, javaClass.classLoader) }.isSuccess

    private val appClasses = HashMap<String, Boolean>()

    /** The app's own classes: its packages, and the classes it files under library packages (src/main/java). */
    private fun isAppClass(name: String): Boolean = appClasses.getOrPut(name) {
        val outer = name.substringBefore('$').replace('.', '/')
        !name.startsWith(StartApp::class.java.name) && (name.startsWith(app.packageName + ".") || name.startsWith("app.") ||
            File("src/main/java/$outer.kt").isFile || File("src/main/java/$outer.java").isFile)
    }

    private fun tick() {
        val now = System.currentTimeMillis()
        val dt = (now - lastTick).coerceIn(1, 1000)
        lastTick = now
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(dt))
        reconcile()
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount()
            println("[start] toast: " + ShadowToast.getTextOfLatestToast())
        }
    }

    // ─── user steps ──────────────────────────────────────────────────────

    private fun play(step: String) {
        val kind = step.substringBefore(':').trim()
        val arg = step.substringAfter(':', "").trim()
        when (kind) {
            "click" -> {
                val v = findView(arg) ?: findByText(arg) ?: throw IllegalArgumentException("no shown view $arg")
                val chain = generateSequence(v) { it.parent as? View }.toList()
                val clickable = chain.indexOfFirst { it.hasOnClickListeners() }
                val list = chain.indexOfFirst { it is AdapterView<*> }
                val target = chain.getOrNull(clickable) ?: v
                touchDown(target)
                if (list > 0 && (clickable < 0 || clickable > list)) {
                    // A row of a list (a list dialog's item): the list picks it.
                    val listView = chain[list] as AdapterView<*>
                    val position = listView.getPositionForView(chain[list - 1])
                    listView.performItemClick(chain[list - 1], position, listView.getItemIdAtPosition(position))
                    return
                }
                if (!target.isEnabled) println("[start] ${describe(target)} is disabled")
                target.performClick()
            }
            "hold" -> {
                val v = findView(arg) ?: findByText(arg) ?: throw IllegalArgumentException("no shown view $arg")
                val target = generateSequence(v) { it.parent as? View }.firstOrNull { it.isFocusable || it.isLongClickable }
                    ?: throw IllegalArgumentException("${describe(v)} takes neither focus nor a long click")
                if (target.isFocusable) holdOk(target) else target.performLongClick()
            }
            "restart" -> {
                println("[start] the user leaves the app and opens it again from the launcher")
                stack.toList().forEach { it.activity.finish() }
                dropFinished()
                launch(null)
            }
            "allow" -> allowNext = true
            "say" -> {
                val recogniser = ShadowSpeechRecognizer.getLatestSpeechRecognizer()?.takeIf { !shadowOf(it).isDestroyed }
                    ?: throw IllegalStateException("the app has no speech recogniser")
                val s = shadowOf(recogniser)
                val results = Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(arg)) }
                s.triggerOnReadyForSpeech(Bundle())
                if (s.lastRecognizerIntent?.getBooleanExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false) == true) s.triggerOnPartialResults(results)
                s.triggerOnEndOfSpeech()
                s.triggerOnResults(results)
            }
            "type" -> {
                val id = arg.substringBefore('=')
                val text = arg.substringAfter('=', "")
                val v = (if (id.isEmpty()) roots().reversed().firstNotNullOfOrNull { it.findFocus() } else findView(id))
                    ?: throw IllegalArgumentException("no shown view $id")
                v.requestFocus()
                if (v is EditText) {
                    for (c in text) v.text.insert(v.selectionEnd.coerceAtLeast(0), c.toString())
                } else if (v is TextView) {
                    v.append(text)
                } else {
                    val events = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())
                        ?: throw IllegalArgumentException("cannot type '$text' as keys")
                    events.forEach { v.dispatchKeyEvent(it) }
                }
            }
            "key" -> pressKey(keyCode(arg))
            "wheel" -> {
                val wheels = roots().flatMap { shownViews(it) }.filterIsInstance<WheelMenuView>()
                val wheel = wheels.firstOrNull { w -> w.items.any { it.toString() == arg } }
                    ?: wheels.firstOrNull { w -> w.items.any { it.toString().equals(arg, true) } }
                    ?: throw IllegalArgumentException("no shown wheel has '$arg' (wheels: ${wheels.map { it.items }})")
                val index = wheel.items.indexOfFirst { it.toString() == arg }.takeIf { it >= 0 }
                    ?: wheel.items.indexOfFirst { it.toString().equals(arg, true) }
                wheel.requestFocus()
                wheel.setSelectedIndex(index)
                pressKey(KeyEvent.KEYCODE_DPAD_CENTER)
            }
            "wait" -> Unit
            else -> throw IllegalArgumentException("unknown step '$step' (click:, hold:, type:, key:, wheel:, wait:, restart, allow, say:)")
        }
    }

    /** A touch down and its cancel on the view's window, as the system gives a tap: the window counts the user's activity. */
    private fun touchDown(v: View) {
        val loc = IntArray(2)
        v.getLocationInWindow(loc)
        val t = SystemClock.uptimeMillis()
        val down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, loc[0] + v.width / 2f, loc[1] + v.height / 2f, 0)
        v.rootView.dispatchTouchEvent(down)
        down.action = MotionEvent.ACTION_CANCEL
        v.rootView.dispatchTouchEvent(down)
        down.recycle()
    }

    /**
     * Holds OK on the focused view as a remote does, while the app runs: key down, repeats (the first
     * flagged as a long press), key up HOLD_MS later. When another window takes the focus meanwhile,
     * the view's window gets the key cancelled, as the system does.
     */
    private fun holdOk(v: View) {
        v.requestFocus()
        val root = v.rootView
        val top = roots().lastOrNull()
        val code = KeyEvent.KEYCODE_DPAD_CENTER
        val t0 = SystemClock.uptimeMillis()
        root.dispatchKeyEvent(KeyEvent(t0, t0, KeyEvent.ACTION_DOWN, code, 0))
        var next = t0 + ViewConfiguration.getKeyRepeatTimeout()
        var repeats = 0
        lastTick = System.currentTimeMillis()
        while (true) {
            Thread.sleep(TICK_MS)
            tick()
            val now = SystemClock.uptimeMillis()
            if (roots().lastOrNull() !== top) {
                println("[start] another window took the focus: OK cancelled on the held view")
                root.dispatchKeyEvent(KeyEvent(t0, now, KeyEvent.ACTION_UP, code, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_CANCELED))
                return
            }
            if (now >= t0 + HOLD_MS) {
                root.dispatchKeyEvent(KeyEvent(t0, now, KeyEvent.ACTION_UP, code, 0))
                return
            }
            while (next <= now) {
                repeats++
                root.dispatchKeyEvent(KeyEvent(t0, next, KeyEvent.ACTION_DOWN, code, repeats, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                    if (repeats == 1) KeyEvent.FLAG_LONG_PRESS else 0))
                next += ViewConfiguration.getKeyRepeatDelay()
            }
        }
    }

    private fun keyCode(name: String): Int {
        name.toIntOrNull()?.let { return it }
        val n = name.uppercase().removePrefix("KEYCODE_")
        return runCatching { KeyEvent::class.java.getField("KEYCODE_$n").getInt(null) }.getOrNull()
            ?: throw IllegalArgumentException("unknown key $name")
    }

    /** A key press on the top window; D-pad keys nobody takes move the focus, as the view root does. */
    private fun pressKey(code: Int) {
        val root = roots().lastOrNull() ?: throw IllegalStateException("no window")
        val t = android.os.SystemClock.uptimeMillis()
        val down = KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0)
        val handled = root.dispatchKeyEvent(down)
        root.dispatchKeyEvent(KeyEvent.changeAction(down, KeyEvent.ACTION_UP))
        val direction = when (code) {
            KeyEvent.KEYCODE_DPAD_UP -> View.FOCUS_UP
            KeyEvent.KEYCODE_DPAD_DOWN -> View.FOCUS_DOWN
            KeyEvent.KEYCODE_DPAD_LEFT -> View.FOCUS_LEFT
            KeyEvent.KEYCODE_DPAD_RIGHT -> View.FOCUS_RIGHT
            else -> return
        }
        if (handled) return
        val focused = root.findFocus()
        val next = if (focused != null) focused.focusSearch(direction) else (root as? ViewGroup)?.let {
            android.view.FocusFinder.getInstance().findNextFocus(it, null, direction)
        }
        next?.requestFocus(direction)
    }

    // ─── the screen ──────────────────────────────────────────────────────

    /** The shown windows, bottom first: the top activity's and those above it (dialogs, popups). */
    private fun roots(): List<View> {
        val top = stack.lastOrNull()?.activity ?: return emptyList()
        val below = stack.dropLast(1).mapNotNull { it.activity.window?.peekDecorView() }.toSet()
        val wm = WindowManagerGlobal.getInstance()
        val all = wm.viewRootNames.mapNotNull { wm.getRootView(it) }.filter { it !in below && it.isShown }
        val decor = top.window?.peekDecorView()
        return (listOfNotNull(decor) + all.filter { it !== decor }).filter { it.isShown }
    }

    private fun shownViews(v: View): List<View> {
        if (!v.isShown) return emptyList()
        if (v !is ViewGroup || v is WheelMenuView) return listOf(v)
        return listOf(v) + (0 until v.childCount).flatMap { shownViews(v.getChildAt(it)) }
    }

    private fun idName(v: View): String? {
        if (v.id == View.NO_ID || v.id == 0) return null
        return runCatching {
            val r = v.resources
            val pkg = r.getResourcePackageName(v.id)
            (if (pkg == app.packageName) "" else "$pkg:") + r.getResourceEntryName(v.id)
        }.getOrNull()
    }

    private fun findView(name: String): View? {
        val all = roots().reversed().flatMap { shownViews(it) }
        return all.firstOrNull { idName(it) == name }
    }

    private fun findByText(text: String): View? =
        roots().reversed().flatMap { shownViews(it) }.firstOrNull { (it as? TextView)?.text?.toString() == text }

    private fun describe(v: View, still: Boolean = false): String {
        val sb = StringBuilder(v.javaClass.simpleName)
        idName(v)?.let { sb.append(" #").append(it) }
        when (v) {
            is WheelMenuView -> {
                val sel = runCatching {
                    WheelMenuView::class.java.getDeclaredField("selectedIndex").apply { isAccessible = true }.getInt(v)
                }.getOrDefault(-1)
                sb.append(" [").append(v.items.mapIndexed { i, s -> if (i == sel) ">$s<" else "$s" }.joinToString(" | ")).append("]")
            }
            is TextView -> {
                val text = if (still) v.text.toString().replace("▌", "") else v.text.toString()
                if (text.isNotEmpty()) sb.append(" \"").append(text.replace("\n", "\\n")).append('"')
                else if (!v.hint.isNullOrEmpty()) sb.append(" hint=\"").append(v.hint).append('"')
                if (v is CompoundButton) sb.append(if (v.isChecked) " [x]" else " [ ]")
            }
            is ImageView -> v.contentDescription?.let { sb.append(" (").append(it).append(')') }
        }
        if (!v.isEnabled) sb.append(" (disabled)")
        if (v.isFocused) sb.append(" *focused*")
        return sb.toString()
    }

    /** Each shown view with an id or a text, indented by depth. */
    private fun screenText(still: Boolean = false): String {
        val top = stack.lastOrNull()?.activity ?: return "(no activity)\n"
        val sb = StringBuilder("screen: ").append(top.javaClass.simpleName)
        top.title?.takeIf { it.isNotEmpty() }?.let { sb.append(" \"").append(it).append('"') }
        sb.append('\n')
        for ((n, root) in roots().withIndex()) {
            if (n > 0) sb.append("window ").append(n + 1).append(" (dialog or popup):\n")
            walk(root, 1, sb, still)
        }
        return sb.toString()
    }

    private fun walk(v: View, depth: Int, sb: StringBuilder, still: Boolean) {
        if (!v.isShown) return
        val line = describe(v, still)
        val shows = idName(v) != null || (v is TextView && (v.text.isNotEmpty() || !v.hint.isNullOrEmpty())) || v is WheelMenuView
        var d = depth
        if (shows) { sb.append("  ".repeat(depth)).append(line).append('\n'); d++ }
        if (v is ViewGroup && v !is WheelMenuView) for (i in 0 until v.childCount) walk(v.getChildAt(i), d, sb, still)
    }

    private fun show(name: String) {
        val text = screenText()
        println("[start] ---- $name ----")
        print(text)
        File(outDir, "$name.txt").writeText(text)
        val native = ConfigurationRegistry.get(GraphicsMode.Mode::class.java) == GraphicsMode.Mode.NATIVE
        val roots = roots()
        if (!native || roots.isEmpty()) return println("[start] no PNG (${if (native) "no window" else "legacy graphics"})")
        val base = roots.first()
        val bitmap = Bitmap.createBitmap(base.width.coerceAtLeast(1), base.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.BLACK)
        val loc = IntArray(2)
        for (root in roots) {
            val lp = root.layoutParams as? WindowManager.LayoutParams
            if (root !== base && lp != null && lp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                canvas.drawColor(Color.argb((lp.dimAmount * 255).toInt(), 0, 0, 0))
            }
            root.getLocationOnScreen(loc)
            if (root !== base && lp != null && loc[0] == 0 && loc[1] == 0) {
                // Robolectric lays no window out on the screen: place it by its gravity, as the window manager does.
                val frame = Rect()
                Gravity.apply(if (lp.gravity == 0) Gravity.CENTER else lp.gravity, root.width, root.height,
                    Rect(0, 0, base.width, base.height), lp.x, lp.y, frame)
                loc[0] = frame.left; loc[1] = frame.top
            }
            canvas.save()
            canvas.translate(loc[0].toFloat(), loc[1].toFloat())
            root.draw(canvas)
            canvas.restore()
        }
        val png = File(outDir, "$name.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[start] wrote ${png.path} (${bitmap.width}x${bitmap.height}) and $name.txt")
    }

    companion object {
        private const val TICK_MS = 50L
        private const val HOLD_MS = 2500L
        private fun prop(name: String, default: String): String = System.getProperty(name)?.takeIf { it.isNotEmpty() } ?: default
        private fun asked() = System.getProperty("start.steps") != null || System.getProperty("start") == "true"

        // ─── the stand-in ────────────────────────────────────────────────

        /**
         * Starts the stand-in server of stubs/server in this JVM and sets its proxy and trust store
         * properties. It runs before the application is made (whose onCreate already goes online), and
         * before Robolectric puts Conscrypt first, which keeps the first default trust manager it makes.
         */
        @JvmStatic
        @BeforeClass
        fun startStandIns() {
            if (!asked()) return
            if (prop("start.stubs", "true") == "false") return println("[start] stand-ins: off")
            val root = Path.of("stubs/server")
            val options = LinkedHashMap<String, String>()
            val args = prop("start.stubs.args", "").split(' ').filter { it.isNotEmpty() }
            var i = 0
            while (i < args.size) {
                val key = args[i++].removePrefix("--")
                options[key.substringBefore('=')] = when {
                    '=' in key -> key.substringAfter('=')
                    i < args.size && !args[i].startsWith("--") -> args[i++]
                    else -> "true"
                }
            }
            if (prop("start.stubs.log", "false") != "true") options["quiet"] = "true"
            val server = StubServer.start(0, root, root.resolve("out"), options).useAsProxy()
            println("[start] stand-in on 127.0.0.1:${server.port()}, JVM properties set: " +
                server.proxyProperties().stringPropertyNames().sorted().joinToString(" "))
        }
    }
}
