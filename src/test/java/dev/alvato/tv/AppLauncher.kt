package dev.alvato.tv

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Not a test: the start (`./build.sh run`, see the README). The host's part only: it starts the
 * stand-in server, launches the app (AlvaToApp + MainActivity) on a 1920x1080 TV screen and plays
 * the steps of `-Dsteps=` (comma-separated): a remote key (`DPAD_DOWN`, `DPAD_CENTER`, `BACK`,
 * `MENU`, `SEARCH`, ... as `KeyEvent.KEYCODE_<name>`), `text:<words>` typed into the focused field,
 * `link` (the user links the code shown on the TV at the stand-in, as on another device) or
 * `wait`. After the start and after each step it saves `target/screenshots/NN.png` and prints the
 * screen's text.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class AppLauncher {
    @get:Rule(order = 0) val standIn = StandInRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    @Test
    fun run() {
        val app = ApplicationProvider.getApplicationContext<AlvaToApp>()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            lateinit var vm: AppViewModel
            scenario.onActivity { vm = ViewModelProvider(it, AppViewModel.factory(app))[AppViewModel::class.java] }
            val steps = System.getProperty("steps").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
            show(scenario, 0, "start")
            steps.forEachIndexed { i, step ->
                when {
                    step == "link" -> vm.state.value.pinCode?.let(standIn::linkPin)
                    step == "wait" -> Unit
                    step.startsWith("text:") -> compose.onNode(isFocused()).performTextInput(step.removePrefix("text:"))
                    else -> scenario.onActivity {
                        val code = KeyEvent.keyCodeFromString("KEYCODE_$step")
                        it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
                        it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
                    }
                }
                show(scenario, i + 1, step)
            }
        }
    }

    /** Lets the app settle (about 3 s of its time), then saves the screen as a PNG and prints its text. */
    private fun show(scenario: ActivityScenario<MainActivity>, n: Int, step: String) {
        repeat(30) {
            compose.mainClock.advanceTimeBy(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        val out = File(System.getProperty("screenshot.dir", "target/screenshots"), "%02d.png".format(n))
        out.parentFile.mkdirs()
        scenario.onActivity {
            val root = it.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            out.outputStream().use { s -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, s) }
        }
        val texts = compose.onAllNodes(isRoot()).fetchSemanticsNodes().flatMap { root ->
            generateSequence(listOf(root)) { level -> level.flatMap { it.children }.takeIf { it.isNotEmpty() } }.flatten()
                .mapNotNull { node -> node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") }
        }
        println("== step $n: $step -> ${out.path}")
        println(texts.joinToString(" | "))
    }
}
