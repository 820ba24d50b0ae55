package dev.alvato.tv.ui

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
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
import org.junit.After
import org.junit.Rule
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The program as it starts (MainActivity, AlvaToRoot and the view model) against the stand-in: the base of the tests that drive it. */
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
abstract class AppRun {
    @get:Rule(order = 0) val standIn = StandInRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    protected val app get() = ApplicationProvider.getApplicationContext<AlvaToApp>()
    protected lateinit var scenario: ActivityScenario<MainActivity>

    @After fun close() = scenario.close()

    protected fun start(intent: Intent = Intent(app, MainActivity::class.java), signedIn: Boolean = false): AppViewModel {
        runBlocking {
            app.dataStore.edit { it.clear() }
            if (signedIn) {
                app.prefs.saveAuth(standIn.server.accessToken, "Tester")
                app.prefs.saveServer(standIn.server.base, "Stand-in", "sid", standIn.server.accessToken)
            }
        }
        scenario = ActivityScenario.launch(intent)
        lateinit var vm: AppViewModel
        scenario.onActivity { vm = ViewModelProvider(it, AppViewModel.factory(app))[AppViewModel::class.java] }
        await { vm.state.value.ready }
        return vm
    }

    /** Runs the test clock (the main dispatcher under the compose rule) and the main looper until [cond] holds. */
    protected fun await(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out: " + dev.alvato.tv.diag.DiagLog.recent(8).joinToString("\n") }
            compose.mainClock.advanceTimeBy(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(5)
        }
    }
}
