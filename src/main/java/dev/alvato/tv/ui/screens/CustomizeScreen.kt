/*
 * Shows two panels where the user chooses which media libraries appear in the top menu and which
 * appear as Home rows, then saves those choices through the view model. On first composition it
 * asks the view model to load the home editor data. The incoming UiState seeds three local state
 * values: hidden menu libraries, hidden Home rows and row order. Clicks change only these local
 * copies until Save sends all three to saveCustomize, waits for it, then moves to Home and
 * refreshes it. The Settings button navigates away without calling saveCustomize.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import dev.alvato.tv.AppViewModel
import dev.alvato.tv.Dest
import dev.alvato.tv.UiState
import dev.alvato.tv.ui.components.FrostedPanel
import dev.alvato.tv.ui.components.GlassFocusSurface
import dev.alvato.tv.ui.theme.Type
import kotlinx.coroutines.launch

@Composable
fun CustomizeScreen(st: UiState, vm: AppViewModel) {
    val scope = rememberCoroutineScope()
    // The Unit key means this runs once when the screen enters composition, not again on
    // recomposition.
    LaunchedEffect(Unit) { vm.loadHomeEditor() }
    // Sections of any other type are left out of the menu panel, are not used to label Home rows,
    // and are not in the default row order.
    val libs = st.sections.filter { it.type in setOf("movie", "show", "artist", "photo") }
    // Keying remember on the state field means a new value from the view model replaces any
    // unsaved local toggles. While the field is unchanged, the local set survives recomposition.
    var menuHidden by remember(st.menuHiddenLibraries) { mutableStateOf(st.menuHiddenLibraries) }
    var rowHidden by remember(st.homeRowHidden) { mutableStateOf(st.homeRowHidden) }
    // An empty saved order falls back to library keys in section order. For example, libraries
    // with keys a and b give order [a, b].
    var order by remember(st.homeRowOrder) {
        mutableStateOf(if (st.homeRowOrder.isEmpty()) libs.map { it.key } else st.homeRowOrder)
    }

    Column(modifier = Modifier.fillMaxSize().padding(48.dp)) {
        TopBar(st, vm)
        Text("Customize", style = Type.title)
        Spacer(Modifier.height(8.dp))
        Text("Hide libraries from the top menu (e.g. Prerolls, Personal) and reorder Home rows.", style = Type.body)
        Spacer(Modifier.height(16.dp))

        Row(modifier = Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(20.dp)) {
            FrostedPanel(modifier = Modifier.weight(1f).fillMaxHeight(), blurRadius = 24.dp, true) {
                Column(modifier = Modifier.padding(20.dp)) {
                    Text("Top menu libraries", style = Type.section)
                    Spacer(Modifier.height(12.dp))
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        items(libs, key = { it.key }) { lib ->
                            val on = lib.key !in menuHidden
                            // On is true when the key is absent from the hidden set. The first
                            // click adds the key, and a second click removes it, so the set never
                            // holds duplicates.
                            GlassFocusSurface(onClick = {
                                menuHidden = if (on) menuHidden + lib.key else menuHidden - lib.key
                            }, cornerRadius = 12.dp) {
                                Row(
                                    modifier = Modifier.fillMaxWidth().padding(14.dp),
                                    horizontalArrangement = Arrangement.SpaceBetween
                                ) {
                                    Text(lib.title, style = Type.body)
                                    Text(if (on) "Shown" else "Hidden", style = Type.meta)
                                }
                            }
                        }
                    }
                }
            }
            FrostedPanel(modifier = Modifier.weight(1f).fillMaxHeight(), blurRadius = 24.dp, true) {
                Column(modifier = Modifier.padding(20.dp)) {
                    Text("Home library rows", style = Type.section)
                    Spacer(Modifier.height(12.dp))
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Row keys double as LazyColumn item keys, so the order list must not
                        // repeat a key, or Compose throws on the duplicate.
                        items(order, key = { it }) { key ->
                            val lib = libs.firstOrNull { it.key == key }
                            // A key with no matching listed library still gets a row, labelled
                            // with the raw key.
                            val label = lib?.title ?: key
                            val on = key !in rowHidden
                            // This toggles only the Home row set, independent of the menu set in
                            // the left panel.
                            GlassFocusSurface(onClick = {
                                rowHidden = if (on) rowHidden + key else rowHidden - key
                            }, cornerRadius = 12.dp) {
                                Row(
                                    modifier = Modifier.fillMaxWidth().padding(14.dp),
                                    horizontalArrangement = Arrangement.SpaceBetween
                                ) {
                                    Text(label, style = Type.body)
                                    Text(if (on) "On Home" else "Hidden", style = Type.meta)
                                }
                            }
                        }
                    }
                    Spacer(Modifier.height(16.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        GlassFocusSurface(onClick = {
                            scope.launch {
                                // Joined, so Home reloads with what was saved.
                                vm.saveCustomize(menuHidden, order, rowHidden).join()
                                // Navigation waits until the save job finishes.
                                vm.go(Dest.Home)
                                vm.refreshHome()
                            }
                        }, cornerRadius = 999.dp) { Text("Save", style = Type.body) }
                        // Local toggles are not passed to the view model here.
                        GlassFocusSurface(onClick = { vm.go(Dest.Settings) }, cornerRadius = 999.dp) {
                            Text("Settings", style = Type.body)
                        }
                    }
                }
            }
        }
    }
}
