/*
 * Builds the home screen's vertical list: an optional continue-watching shelf, an empty-state
 * panel, one shelf per remaining row, and a footer. The list's top edge fades out through an
 * offscreen layer masked with a gradient, and focus is grouped through fgRestoreGroup with
 * contentGroup and contentMemory. Each row shelf is drawn by one HomeShelfContent built inside the
 * list content. The MutableState values passed in (menu target, busy flag, error, focus-after
 * target, focused item, parallax) are handed on unchanged, so the continue-watching shelf and the
 * other shelves read and write the same state.
 */
package dev.alvato.tv.ui.screens

import android.graphics.Bitmap
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import dev.alvato.tv.Dest
import dev.alvato.tv.HomeRow
import dev.alvato.tv.UiState
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.ui.components.FgFocusMemory
import dev.alvato.tv.ui.components.fgRestoreGroup
import kotlinx.coroutines.CoroutineScope

/**
 * Holds everything the list needs as constructor values, so invoke() takes no arguments and can be
 * called like a composable.
 */
internal class HomeScreenColumnContent(
    private val columnScope: ColumnScope,
    private val contentGroup: FocusRequester,
    private val contentMemory: FgFocusMemory,
    private val listState: LazyListState,
    private val cwRow: HomeRow?,
    private val blurred: Bitmap?,
    private val onOpen: (PlexItem) -> Unit,
    private val focusCwIndex: Int,
    private val rowFocus: List<FocusRequester>,
    private val scope: CoroutineScope,
    private val onRemoveFromContinueWatching: ((PlexItem, (String?) -> Unit) -> Unit)?,
    private val state: UiState,
    private val onRetryHome: () -> Unit,
    private val onGo: (Dest) -> Unit,
    private val otherRows: List<HomeRow>,
    private val cwFocusAfter: MutableState<CwMenuTarget?>,
    private val navFocus: FocusRequester,
    private val cwMenuBusy: MutableState<Boolean>,
    private val cwMenuError: MutableState<String?>,
    private val cwMenu: MutableState<CwMenuTarget?>,
    private val focusedItem: MutableState<PlexItem?>,
    private val parallaxTarget: MutableFloatState,
) {
    @Composable
    operator fun invoke() {
        // The weight modifier exists only on ColumnScope, hence the with(columnScope) wrapper. The
        // offscreen compositing layer makes the DstIn rectangle mask only the list's own pixels
        // instead of whatever is drawn behind it.
        LazyColumn(
            modifier = with(columnScope) { Modifier.weight(1f) }
                .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
                .drawWithContent {
                    drawContent()
                    // Fade the top 16dp of the list out.
                    val fadeHeight = 16.dp.toPx()
                    // DstIn keeps content in proportion to the brush alpha. For example, at
                    // density 2 the fade height is 32px, and on an 800px-tall list the opaque stop
                    // sits at 32/800 = 0.04, so the list fades from clear to full over its top
                    // 32px.
                    drawRect(
                        brush = Brush.verticalGradient(
                            0f to Color.Transparent,
                            fadeHeight / size.height to Color.Black,
                            1f to Color.Black,
                        ),
                        blendMode = BlendMode.DstIn,
                    )
                }
                .fgRestoreGroup(contentGroup, contentMemory),
            state = listState,
            contentPadding = PaddingValues(top = 16.dp),
        ) {
            // The shelf takes list slot 0 only when cwRow exists, which is why HomeShelfContent
            // shifts row indices by one in that case.
            if (cwRow != null) {
                item {
                    ContinueWatchingShelf(
                        cwRow,
                        blurred,
                        onOpen,
                        focusCwIndex,
                        rowFocus,
                        onRemoveFromContinueWatching,
                        cwFocusAfter,
                        scope,
                        navFocus,
                        listState,
                        cwMenuBusy,
                        cwMenuError,
                        cwMenu,
                    )
                }
            }
            // The empty state appears only when there are no rows and neither loading nor
            // bootstrapping is set, so it stays hidden during those phases.
            if (state.homeRows.isEmpty() && !state.loading && !state.bootstrapping) {
                item {
                    HomeEmptyState(state, onRetryHome, onGo)
                }
            }
            // One instance serves every row item, and it looks up each row in otherRows by the
            // index passed to it.
            val rowContent = HomeShelfContent(
                otherRows,
                cwRow,
                rowFocus,
                scope,
                listState,
                onOpen,
                onRemoveFromContinueWatching,
                navFocus,
                focusedItem,
                cwFocusAfter,
                cwMenuBusy,
                cwMenuError,
                cwMenu,
                parallaxTarget,
            )
            // The key pairs the position with the title, so two rows with the same title still get
            // distinct keys, but a row that changes position gets a new key.
            itemsIndexed(otherRows, key = { index, row -> "$index-${row.title}" }) { index, _ ->
                rowContent(this, index)
            }
            // The footer is always the last list item, whatever the other items are.
            item {
                HomeListFooter()
            }
        }
    }
}
