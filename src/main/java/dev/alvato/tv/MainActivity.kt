package dev.alvato.tv

import android.app.SearchManager
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.core.view.WindowCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import dev.alvato.tv.ui.AlvaToRoot
import dev.alvato.tv.ui.theme.AlvaToTheme

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Keep the screen on while this activity's window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Handle a search or link intent that started the app; see [handleSearchIntent].
        if (savedInstanceState == null) handleSearchIntent(intent)
        val app = application as AlvaToApp
        setContent {
            AlvaToTheme {
                // viewModel returns the same AppViewModel across recompositions and configuration
                // changes.
                val vm: AppViewModel = viewModel(factory = AppViewModel.factory(app))
                // Check for an update each time the app returns to the foreground.
                val lifecycleOwner = LocalLifecycleOwner.current
                // Keyed on lifecycleOwner, so the observer is removed on dispose and re-added if
                // the owner changes.
                DisposableEffect(lifecycleOwner) {
                    val observer = LifecycleEventObserver { _, event ->
                        if (event == Lifecycle.Event.ON_RESUME) {
                            // ON_RESUME also fires on first start, so the check runs at launch
                            // too.
                            vm.maybeAutoCheckUpdate()
                        }
                    }
                    lifecycleOwner.lifecycle.addObserver(observer)
                    onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
                }
                AlvaToRoot(vm)
            }
        }
    }

    /** Map the remote's menu and info keys to Report and the search key to Search.
     *  Every other key goes to the default handling. */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_INFO -> {
                val app = application as AlvaToApp
                // Returning true consumes the key, so the default handling does not run.
                app.pendingDest.set(Dest.Report)
                true
            }
            KeyEvent.KEYCODE_SEARCH -> {
                // Open Search with an empty query.
                val app = application as AlvaToApp
                // An empty string replaces any earlier query. It is set before the destination, so
                // a reader that sees Dest.Search finds the query already in place.
                app.pendingSearchQuery.set("")
                app.pendingDest.set(Dest.Search)
                true
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Without this, getIntent would still return the intent that launched the activity.
        setIntent(intent)
        // Intents delivered to the running activity are routed the same way as the launch intent.
        handleSearchIntent(intent)
    }

    /**
     * Route an OS intent into the app. Handles:
     *  - [Intent.ACTION_SEARCH] / [Intent.ACTION_SEARCH_LONG_PRESS]: open Search with the
     *    trimmed "query" extra;
     *  - [Intent.ACTION_VIEW]: open a link that [PlayLink] can parse, or else open Search
     *    when the intent carries data or a "query" extra.
     * Anything else is ignored.
     */
    private fun handleSearchIntent(intent: Intent?) {
        intent ?: return
        val app = application as AlvaToApp
        when (intent.action) {
            Intent.ACTION_SEARCH, Intent.ACTION_SEARCH_LONG_PRESS -> {
                // A missing extra becomes an empty string, never null.
                val q = intent.getStringExtra(SearchManager.QUERY)?.trim().orEmpty()
                app.pendingSearchQuery.set(q)
                app.pendingDest.set(Dest.Search)
            }
            Intent.ACTION_VIEW -> {
                // Null when the intent has no data URI.
                val data = intent.data?.toString()
                // 1) A parsable play link: hand it to the UI as a Detail destination.
                val play = PlayLink.parse(data)
                if (play != null) {
                    // The target is stored before the destination, so Dest.Detail is never set
                    // here without a pending target.
                    app.pendingPlay.set(play)
                    app.pendingDest.set(Dest.Detail)
                } else {
                    // 2) Otherwise open Search, but only when the intent carries data or a
                    //    "query" extra.
                    if (data == null && !intent.hasExtra(SearchManager.QUERY)) return
                    // When only data is present the query is "", so the data string is never used
                    // as the search text.
                    val q = intent.getStringExtra(SearchManager.QUERY)?.trim().orEmpty()
                    app.pendingSearchQuery.set(q)
                    app.pendingDest.set(Dest.Search)
                }
            }
        }
    }
}
