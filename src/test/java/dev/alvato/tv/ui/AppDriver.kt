package dev.alvato.tv.ui

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import dev.alvato.tv.AlvaToApp
import dev.alvato.tv.AppViewModel
import dev.alvato.tv.MainActivity
import dev.alvato.tv.StandInRule
import dev.alvato.tv.data.dataStore
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** The program as it starts (MainActivity, AlvaToRoot and the view model) against the stand-in; closes the activity after each test. */
class AppDriver(private val standIn: StandInRule, private val compose: ComposeTestRule) : ExternalResource() {
    val app get() = ApplicationProvider.getApplicationContext<AlvaToApp>()
    lateinit var scenario: ActivityScenario<MainActivity>

    /** Closes the activity and lets its pending steps finish: a DataStore edit left waiting on this looper would block the next test. */
    override fun after() {
        if (::scenario.isInitialized) scenario.close()
        repeat(30) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
    }

    /** Launches [intent] on cleared prefs (signed in to the stand-in when [signedIn]) and returns the view model once ready. */
    fun start(intent: Intent = Intent(app, MainActivity::class.java), signedIn: Boolean = false): AppViewModel {
        runBlocking {
            app.dataStore.edit { it.clear() }
            if (signedIn) {
                app.prefs.saveAuth(standIn.server.accessToken, "Tester")
                app.prefs.saveServer(standIn.server.base, "Stand-in", "sid", standIn.server.accessToken)
            }
        }
        return launch(intent)
    }

    /** Launches [intent] on what is saved (after [scenario] is closed: a restart) and returns the view model once ready. */
    fun launch(intent: Intent = Intent(app, MainActivity::class.java)): AppViewModel {
        scenario = ActivityScenario.launch(intent)
        lateinit var vm: AppViewModel
        scenario.onActivity { vm = ViewModelProvider(it, AppViewModel.factory(app))[AppViewModel::class.java] }
        await { vm.state.value.ready }
        return vm
    }

    /** Runs the test clock (the main dispatcher under the compose rule) and the main looper until [cond] holds. */
    fun await(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out: " + dev.alvato.tv.diag.DiagLog.recent(8).joinToString("\n") }
            compose.mainClock.advanceTimeBy(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(5)
        }
    }

    /** Presses and releases the remote's [keyCode] on the activity's window, then lets the app respond. */
    fun press(keyCode: Int) {
        scenario.onActivity {
            it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
            it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
        }
        compose.waitForIdle()
    }
}
