/*
 * Builds the scrollable search-results column, which lists each section as one header item
 * followed by rows of result cards. SearchSections.columns picks a column count from the section
 * style and the panel width. SectionRowItems composes each row and receives the model, UI state
 * and focus requester that are passed through here.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import dev.alvato.tv.AppViewModel
import dev.alvato.tv.UiState
import dev.alvato.tv.ui.SearchSections

internal fun SectionList(boxScope: BoxWithConstraintsScope, sections: List<SearchSections.Section>, model: AppViewModel, state: UiState, restoreTrackFocus: FocusRequester): @Composable () -> Unit = {
            // Section rows span the available width minus horizontal padding.
            val panelW = boxScope.maxWidth.value - 12f
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 6.dp, top = 2.dp, end = 6.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Item keys use an "h-" or "r-" prefix plus the section type, so headers and rows
                // never collide, provided section types are distinct within the list.
                sections.forEachIndexed { sIndex, section ->
                    item(key = "h-${section.type}", content = SectionHeader(section, sIndex))
                    // The same cols value is passed to each row, so the row can turn a position in
                    // a chunk back into an index within the whole section.
                    val cols = SearchSections.columns(section.style, panelW)
                    // For example, 10 items with 4 columns give chunks of 4, 4 and 2, keyed
                    // r-type-0 to r-type-2, and the last row is simply shorter.
                    section.items.chunked(cols).forEachIndexed { cIndex, chunk ->
                        item(
                            key = "r-${section.type}-$cIndex",
                            content = SectionRowItems(chunk, cIndex, cols, section, model, state, restoreTrackFocus, panelW),
                        )
                    }
                }
            }
    }
