package dev.alvato.tv

import android.app.Activity
import android.app.Service
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inspector.WindowInspector
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Not a test: the start (`./build.sh run`, see the README). The host's part only: it starts the
 * stand-in server, launches the app (AlvaToApp + MainActivity) on a 1920x1080 TV screen and plays
 * the steps of `-Dsteps=` (comma-separated): a remote key (`DPAD_DOWN`, `DPAD_CENTER`, `BACK`,
 * `MENU`, `SEARCH`, ... as `KeyEvent.KEYCODE_<name>`) sent through the top activity's window,
 * `link` (the user links the code shown on the TV at the stand-in, as on another device), `down`
 * (the server connection the app uses stops answering; the server's other one keeps on) or `wait`.
 * An activity of the app's that it starts is launched on top and gets the keys until it finishes;
 * when the app's last one finishes, the app has left and no further step is played;
 * a service of the app's is created and started;
 * an intent for another app is printed. After the start and after each step it saves
 * `target/screenshots/NN.png` and prints the text of the windows drawn in it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class AppLauncher {
    @get:Rule(order = 0) val standIn = StandInRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    @Test
    fun run() {
        // The app's time moves only as the steps run it: reading the screen must not render on while something animates.
        compose.mainClock.autoAdvance = false
        val app = ApplicationProvider.getApplicationContext<AlvaToApp>()
        val main = ActivityScenario.launch(MainActivity::class.java)
        shown += main
        lateinit var vm: AppViewModel
        main.onActivity { vm = ViewModelProvider(it, AppViewModel.factory(app))[AppViewModel::class.java] }
        val steps = System.getProperty("steps").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
        // The screens of an earlier start go, so each NN.png is one of this start.
        shots.listFiles { f -> f.name.matches(Regex("\\d+\\.png")) }?.forEach { it.delete() }
        show(app, 0, "start")
        // Once the app's last activity has finished, the app has left: no further step is played.
        steps.asSequence().takeWhile { shown.isNotEmpty() }.forEachIndexed { i, step ->
            when (step) {
                "link" -> vm.state.value.pinCode?.let(standIn::linkPin)
                "wait" -> Unit
                "down" -> runBlocking { app.prefs.serverBase() }.let { standIn.refuse(it); println("== $it refuses connections") }
                else -> press(KeyEvent.keyCodeFromString("KEYCODE_$step"))
            }
            show(app, i + 1, step)
        }
        shown.asReversed().forEach { it.close() }
        services.values.forEach { it.destroy() }
    }

    /** Where the screens are saved. */
    private val shots = File(System.getProperty("screenshot.dir", "target/screenshots"))

    /** The app's services that run. */
    private val services = mutableMapOf<String, ServiceController<Service>>()

    /** The app's activities on screen, the top one last. */
    private val shown = mutableListOf<ActivityScenario<out Activity>>()

    /**
     * Presses and releases [code] as a TV's remote does: through the top window's input path
     * (ViewRootImpl), so a key no view uses goes to the window's focus search.
     */
    private fun press(code: Int) {
        val downTime = SystemClock.uptimeMillis()
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            val event = KeyEvent(downTime, SystemClock.uptimeMillis(), action, code, 0)
            // The top window has the focus and takes the key: a dialog the app shows, else the top activity's.
            shown.last().onActivity {
                val top = WindowInspector.getGlobalWindowViews().last()
                if (!top.hasWindowFocus()) top.viewRootImpl.windowFocusChanged(true)
                top.viewRootImpl.dispatchInputEvent(event)
            }
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Android's part when the app starts an activity: one of the app's own is launched on top (the one below
     * stops), an intent for another app is printed; when the top one finishes, the one below resumes.
     */
    private fun follow(app: AlvaToApp) {
        // A service of the app's that it starts is created once and given each start, as Android does.
        shadowOf(app).nextStartedService?.takeIf { it.component?.packageName == app.packageName }?.let { intent ->
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Service>
            services.getOrPut(type.name) { Robolectric.buildService(type, intent).create() }.withIntent(intent).startCommand(0, 1)
        }
        shadowOf(app).nextStartedActivity?.let { intent ->
            if (intent.component?.packageName != app.packageName) return@let println("== started ${intent.action} ${intent.data} ${intent.type}")
            shown.last().moveToState(Lifecycle.State.CREATED)
            shown += ActivityScenario.launch<Activity>(intent)
        }
        var finished: String? = null
        shown.lastOrNull()?.onActivity { if (it.isFinishing) finished = it.javaClass.simpleName }
        if (finished != null) {
            shown.removeLast().close()
            shown.lastOrNull()?.moveToState(Lifecycle.State.RESUMED) ?: println("== $finished finished, the app has left")
        }
    }

    /** Lets the app settle (about 3 s of its time), then saves the top activity's screen as a PNG and prints its text and the server connection in use. */
    private fun show(app: AlvaToApp, n: Int, step: String) {
        repeat(30) {
            compose.mainClock.advanceTimeBy(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
            follow(app)
        }
        if (shown.isEmpty()) return
        val out = File(shots, "%02d.png".format(n))
        out.parentFile.mkdirs()
        var texts = emptyList<String>()
        shown.last().onActivity {
            val root = it.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            root.draw(canvas)
            // Windows over the activity (a dialog) are drawn on it, centred as the window manager places them.
            val over = WindowInspector.getGlobalWindowViews().dropWhile { w -> w !== root }.drop(1)
            over.forEach { w ->
                canvas.save()
                canvas.translate((root.width - w.width) / 2f, (root.height - w.height) / 2f)
                w.draw(canvas)
                canvas.restore()
            }
            out.outputStream().use { s -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, s) }
            // The text is read from the compose roots of the windows just drawn, so it is what the PNG shows.
            texts = (listOf(root) + over).flatMap(::composeRoots).flatMap { r ->
                generateSequence(listOf(r.semanticsOwner.rootSemanticsNode)) { level -> level.flatMap { n -> n.children }.takeIf { l -> l.isNotEmpty() } }.flatten()
                    .mapNotNull { node -> node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") }
            }
        }
        val server = runBlocking { app.prefs.serverBase() }
        println("== step $n: $step -> ${out.path}" + if (server.isEmpty()) "" else " (server $server)")
        println(texts.joinToString(" | "))
    }

    /** The compose roots in [view]'s tree. */
    private fun composeRoots(view: View): List<RootForTest> =
        if (view is RootForTest) listOf(view) else (view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { composeRoots(g.getChildAt(it)) } }.orEmpty()
}
