package dev.alvato.tv.ui.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import dev.alvato.tv.AppViewModel
import dev.alvato.tv.ContinueWatchingRemoval
import dev.alvato.tv.Dest
import dev.alvato.tv.HomeRow
import dev.alvato.tv.UiState
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.ui.DpadPolicy
import dev.alvato.tv.ui.FgAsyncImage
import dev.alvato.tv.ui.TvSafe
import dev.alvato.tv.ui.theme.Type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Focus target below the top navigation; none unless provided.
val LocalNavDown = compositionLocalOf<FocusRequester?> { null }

@Composable
fun HeroFeatured(focused: PlexItem? = null, modifier: Modifier = Modifier) {
    Box(
        modifier
            .fillMaxWidth()
            .padding(start = TvSafe.horizontal() + 8.dp, top = 52.dp, end = TvSafe.horizontal()),
        contentAlignment = Alignment.BottomStart,
    ) {
        // The transition is keyed on the item id, so only a change of focused item crossfades,
        // over 420 ms.
        AnimatedContent(
            targetState = focused?.id,
            transitionSpec = { fadeIn(tween(420)) togetherWith fadeOut(tween(420)) },
            label = "heroLogo",
        ) { _ ->
            val logo = focused?.clearLogo
            if (!logo.isNullOrBlank()) {
                FgAsyncImage(
                    logo,
                    720,
                    200,
                    Modifier.height(64.dp).widthIn(max = 480.dp),
                    contentScale = ContentScale.Fit,
                )
            } else {
                // No clear logo: fall back to the show title, then the item title.
                Text(
                    focused?.showTitle ?: focused?.title ?: "",
                    maxLines = 2,
                    style = Type.hero.copy(fontSize = 44.sp, fontWeight = FontWeight.Bold),
                )
            }
        }
    }
}

private fun cwMenuKey(
    onRemoveFromContinueWatching: ((PlexItem, (String?) -> Unit) -> Unit)?,
    cwMenuBusy: MutableState<Boolean>,
    cwMenuError: MutableState<String?>,
    cwMenu: MutableState<CwMenuTarget?>,
    item: PlexItem,
    row: HomeRow,
    index: Int,
    slot: Int,
): Modifier {
    return Modifier.onKeyEvent { event ->
        if (event.key == Key.Menu && onRemoveFromContinueWatching != null &&
            ContinueWatchingRemoval.isRemovableRow(row)
        ) {
            if (event.type == KeyEventType.KeyDown) {
                openCwMenu(onRemoveFromContinueWatching, cwMenuBusy, cwMenuError, cwMenu, item, row, index, slot)
            }
            // Menu is consumed on both key down and key up for removable rows, so neither event
            // reaches other handlers. Only key down opens the menu.
            true
        } else {
            false
        }
    }
}

private fun openCwMenu(
    onRemoveFromContinueWatching: ((PlexItem, (String?) -> Unit) -> Unit)?,
    cwMenuBusy: MutableState<Boolean>,
    cwMenuError: MutableState<String?>,
    cwMenu: MutableState<CwMenuTarget?>,
    item: PlexItem,
    row: HomeRow,
    index: Int,
    slot: Int,
) {
    if (onRemoveFromContinueWatching != null &&
        ContinueWatchingRemoval.isRemovableRow(row)
    ) {
        // Opening resets busy and error so a previous failed attempt does not carry over into the
        // new menu.
        cwMenuBusy.value = false
        cwMenuError.value = null
        // The row size is captured now as sizeBefore, because the row shrinks once removal
        // succeeds.
        cwMenu.value = CwMenuTarget(item, row.title, index, slot, row.items.size)
    }
}

private fun verticalMove(
    rowFocus: List<FocusRequester>,
    scope: CoroutineScope,
    navFocus: FocusRequester,
    listState: LazyListState,
    index: Int,
): Modifier {
    return Modifier.onKeyEvent { event ->
        if (event.type != KeyEventType.KeyDown) return@onKeyEvent false
        val up = when (event.key) {
            Key.DirectionUp -> true
            Key.DirectionDown -> false
            else -> return@onKeyEvent false
        }
        if (up && index == 0) {
            // Moving up from the first row hands focus to the top navigation.
            runCatching { navFocus.requestFocus() }
            return@onKeyEvent true
        }
        // With no target row the event is not consumed and passes on to other handlers.
        val target = DpadPolicy.verticalRow(index, rowFocus.size, up) ?: return@onKeyEvent false
        // The list scrolls first so the target row is laid out before its requester is asked for
        // focus.
        scope.launch {
            listState.animateScrollToItem(target)
            rowFocus[target].requestFocus()
        }
        // The key is consumed at once, even though the scroll and the focus move finish later in
        // the coroutine.
        true
    }
}

private fun reloadLibrary(model: AppViewModel) {
    model.loadLibrary()
}

private fun reloadMovies(model: AppViewModel) {
    model.loadMovies()
}

private fun reloadShows(model: AppViewModel) {
    model.loadShows()
}

private fun loadlibrarybykey(model: AppViewModel, key: String) {
    model.loadLibrary(key)
}

// Reselecting Home while already there scrolls back to the top when the policy allows it.
private fun onHomeReselect(state: UiState, model: AppViewModel) {
    if (state.dest == Dest.Home && DpadPolicy.homeReselectScrollsToTop(true)) {
        model.requestHomeTop()
    } else {
        model.goHome()
    }
}

private fun onHomeFocusTopConsumed(model: AppViewModel) {
    model.consumeHomeFocusTop()
}

private fun removecontinuewatchingitem(model: AppViewModel, item: PlexItem, done: (String?) -> Unit) {
    model.removeFromContinueWatching(item, done)
}

private fun isScrolledPastTop(listState: LazyListState): Boolean {
    // firstVisibleItemScrollOffset is in pixels. On the first item, an offset of 30 still counts
    // as top, while 60 counts as scrolled.
    return listState.firstVisibleItemIndex > 0 || listState.firstVisibleItemScrollOffset > 48
}

private fun openReport(onNavigate: (Dest) -> Unit) {
    onNavigate(Dest.Report)
}

private fun openSearch(onNavigate: (Dest) -> Unit) {
    onNavigate(Dest.Search)
}

private fun openSettings(onNavigate: (Dest) -> Unit) {
    onNavigate(Dest.Settings)
}

private fun openAbout(onNavigate: (Dest) -> Unit) {
    onNavigate(Dest.About)
}

// Without a dedicated home action, navigate home and run the fallback.
private fun invokehomeorfallback(onHome: (() -> Unit)?, onNavigate: (Dest) -> Unit, fallback: () -> Unit) {
    (onHome ?: {
        onNavigate(Dest.Home)
        fallback()
    }).invoke()
}

private fun dismissCwMenu(
    target: CwMenuTarget,
    cwRestore: MutableState<CwMenuTarget?>,
    cwMenu: MutableState<CwMenuTarget?>,
) {
    // The target is kept in cwRestore so focus can return to the card the menu was opened from.
    cwRestore.value = target
    cwMenu.value = null
}

/**
 * While a removal is pending, dismiss requests are ignored, so the menu cannot close under an
 * in-flight call.
 */
private fun dismissUnlessBusy(onDismiss: () -> Unit, cwMenuBusy: MutableState<Boolean>) {
    if (!cwMenuBusy.value) {
        onDismiss()
    }
}

private fun confirmCwRemoval(
    onRemoveFromContinueWatching: ((PlexItem, (String?) -> Unit) -> Unit)?,
    target: CwMenuTarget,
    cwMenuBusy: MutableState<Boolean>,
    cwMenuError: MutableState<String?>,
    cwRestore: MutableState<CwMenuTarget?>,
    cwMenu: MutableState<CwMenuTarget?>,
) {
    // The busy flag blocks a second removal request while one is still pending, so repeated
    // confirms send one call.
    if (onRemoveFromContinueWatching != null && !cwMenuBusy.value) {
        cwMenuBusy.value = true
        cwMenuError.value = null
        onRemoveFromContinueWatching(target.item) { error ->
            onCwRemovalDone(target, cwMenuBusy, cwRestore, cwMenu, cwMenuError, error)
        }
    }
}

// A null error means the item was removed: focus moves to its neighbour and the menu closes.
private fun onCwRemovalDone(
    target: CwMenuTarget,
    cwMenuBusy: MutableState<Boolean>,
    cwRestore: MutableState<CwMenuTarget?>,
    cwMenu: MutableState<CwMenuTarget?>,
    cwMenuError: MutableState<String?>,
    error: String?,
) {
    // Busy is cleared on both outcomes. After an error the menu stays open showing the message,
    // and confirming again retries.
    cwMenuBusy.value = false
    if (error == null) {
        // The row size is the one recorded when the menu opened, so the neighbour is chosen
        // against the row as it was before the removal.
        cwRestore.value = target.copy(
            index = ContinueWatchingRemoval.neighborIndex(target.sizeBefore, target.index),
        )
        cwMenu.value = null
    } else {
        cwMenuError.value = error
    }
}
