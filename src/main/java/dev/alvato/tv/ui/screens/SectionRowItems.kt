/*
 * Composes one row of result cards from a chunk of a section. Each card gets a focus modifier that
 * asks the model for more search results when a card near the end of the section gains focus. The
 * card whose id matches the tracked focus id also gets the restore focus requester. Clicking a
 * card opens its item through the model.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.unit.dp
import dev.alvato.tv.AppViewModel
import dev.alvato.tv.UiState
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.ui.SearchSections

internal fun SectionRowItems(chunk: List<PlexItem>, cIndex: Int, cols: Int, section: SearchSections.Section, model: AppViewModel, state: UiState, restoreTrackFocus: FocusRequester, panelW: Float): @Composable LazyItemScope.() -> Unit = {
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        chunk.forEachIndexed { i, item ->
                            // Start loading the next page when focus approaches
                            // the end of what is currently displayed.
                            val slot = cIndex * cols + i
                            // slot is the item's index within the whole section. For example,
                            // cIndex 2, cols 4 and i 1 give slot 9, and with 12 items 9 >= 8, so
                            // focusing it triggers loading.
                            var focusModifier = Modifier.onFocusChanged { f ->
                                if (f.isFocused && slot >= section.items.size - 4) {
                                    // This runs on every focus gain within the last four slots,
                                    // not only the first one.
                                    model.loadMoreSearch()
                                }
                            }
                            // Attach the restore requester to the tracked item.
                            if (item.id == state.focusTrackId) {
                                // Only the item whose id equals focusTrackId gets the requester,
                                // so if no item in the row matches, restoreTrackFocus is not
                                // attached here.
                                focusModifier = focusModifier.focusRequester(restoreTrackFocus)
                            }
                            // The card receives the same section style and panel width that were
                            // used to choose cols.
                            SearchResultCard(
                                item,
                                section.style,
                                panelW,
                                modifier = focusModifier,
                                onClick = { model.openItem(item) },
                            )
                        }
                    }
            }
