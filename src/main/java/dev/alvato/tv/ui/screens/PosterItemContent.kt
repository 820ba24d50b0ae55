/*
 * Renders one poster in a lazy grid for the PlexItem at the given index. It builds a modifier
 * chain in a fixed order: the item's FocusRequester, then focus rules, a key handler, a palette
 * lift, semantics and finally a focus callback. Each lambda in the chain is remembered per slot
 * and rebuilt only when the inputs it captures change. focusedIndexDelegate is read during
 * composition to decide which poster looks focused, and only that poster asks for art. The result
 * wraps PosterOverlay(item) inside FgFocusable, whose click opens the item.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.ui.paletteLift
import dev.alvato.tv.ui.rememberArtTint
import dev.alvato.tv.ui.components.FgFocusable
import kotlinx.coroutines.CoroutineScope

/**
 * The constructor fields are the grid-wide inputs each item needs. items is indexed by position,
 * and focusRequesters must hold an entry for every position.
 */
private class PosterItemContent(
    private val items: List<PlexItem>,
    private val onOpen: (PlexItem) -> Unit,
    private val focusRequesters: List<FocusRequester>,
    private val showGenres: Boolean,
    private val showJump: Boolean,
    private val posters: List<PlexItem>,
    private val gridCursor: IntArray,
    private val filterScope: CoroutineScope,
    private val gridState: LazyGridState,
    private val onGridFocused: () -> Unit,
    private val onPosterFocused: (CoroutineScope, Int) -> Unit,
    private val onLoadMore: () -> Unit,
    private val genreFocus: FocusRequester,
    private val filterFocus: FocusRequester,
    private val jumpFocus: FocusRequester,
    private val focusedIndexDelegate: MutableState<Int>,
    private val levelDelegate: MutableState<Int>,
) : (LazyGridItemScope, Int, Composer, Int) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        var changed = changed
        // Marks scope and index as changed or unchanged unless the caller already did
        if (changed and 0x6 == 0) {
            changed = changed or (if (composer.changed(scope)) 0x4 else 0x2)
        }
        if (changed and 0x30 == 0) {
            changed = changed or (if (composer.changed(index)) 0x20 else 0x10)
        }
        // Same skip test as the genre chip: the body is skipped only when the masked flags equal
        // 0x92.
        if (composer.shouldExecute(changed and 0x93 != 0x92, changed and 0x1)) {
            val item = items[index]
            composer.startReplaceGroup(1577293842)

            composer.startReplaceGroup(-1473142402)
            // The lambda is keyed on the item instance, so a new PlexItem at this index yields an
            // action calling onOpen with that item.
            val openChanged = composer.changed(onOpen) or composer.changedInstance(item)
            var openAction = composer.rememberedValue()
            if (openChanged || openAction === Composer.Empty) {
                openAction = openItemAction(onOpen, item)
                composer.updateRememberedValue(openAction)
            }
            composer.endReplaceGroup()
            // Each poster attaches the requester at its own index, so focusRequesters needs at
            // least items.size entries or this throws.
            val requesterModifier = j0.d_2.k(Modifier, focusRequesters[index])

            composer.startReplaceGroup(-1473135998)
            // Only showGenres is checked, so these rules are rebuilt just when that flag flips.
            val rulesChanged = composer.changed(showGenres)
            var focusRules = composer.rememberedValue()
            if (rulesChanged || focusRules === Composer.Empty) {
                focusRules = posterFocusRules(showGenres, genreFocus, filterFocus)
                composer.updateRememberedValue(focusRules)
            }
            composer.endReplaceGroup()
            val rulesModifier = j0.d_2.i(requesterModifier, focusRules as Function1<*, *>)

            composer.startReplaceGroup(-1473130616)
            val showJumpChanged = composer.changed(showJump)
            // Index is known to be unchanged when the caller marked it so
            val indexBits = (changed and 0x70) xor 0x30
            // Worked through: if index is marked unchanged (0x10), indexBits is 0x20, which is not
            // above 32, and 0x10 is not 32, so the index term is false without asking the
            // composer. If index is marked changed (0x20), the second test is true.
            // composer.changed(index) is consulted only when indexBits exceeds 32, for example
            // when bit 0x40 is also set. The scope term works the same way on bits 0x2 and 0x4.
            val jumpChanged =
                showJumpChanged or
                    (indexBits > 32 && composer.changed(index) || changed and 0x30 == 32) or
                    composer.changedInstance(posters) or
                    composer.changedInstance(gridCursor) or
                    (((changed and 0xe) xor 6) > 4 && composer.changed(scope) || changed and 6 == 4) or
                    composer.changed(showGenres) or
                    composer.changedInstance(filterScope) or
                    composer.changed(gridState) or
                    composer.changedInstance(focusRequesters)
            var keyHandler = composer.rememberedValue()
            if (jumpChanged || keyHandler === Composer.Empty) {
                // The handler captures the current index and item scope, which is why both are
                // among its keys, along with the jump, genre and filter focus targets.
                keyHandler =
                    posterJump(
                        showJump,
                        index,
                        posters,
                        gridCursor,
                        scope,
                        filterScope,
                        jumpFocus,
                        showGenres,
                        genreFocus,
                        filterFocus,
                        gridState,
                        focusRequesters,
                    )
                composer.updateRememberedValue(keyHandler)
            }
            composer.endReplaceGroup()
            // keyModifier wraps rulesModifier, which wraps requesterModifier, so the order of
            // these steps fixes the order of the chain.
            val keyModifier = w0.c_2.f(rulesModifier, keyHandler as Function1<*, *>)

            // Reading the MutableState value here makes every poster recompose when the focused
            // index changes. Only the poster whose index matches gets a non-null art source.
            val focused = focusedIndexDelegate.value == index
            val art =
                if (focusedIndexDelegate.value == index) {
                    // Falls back from art to thumb to still; if all three are null, art stays
                    // null, as it does for unfocused posters.
                    item.art ?: item.thumb ?: item.still
                } else {
                    null
                }
            val liftModifier = keyModifier.paletteLift(focused, rememberArtTint(art, 0L, composer, 0, 2))

            composer.startReplaceGroup(-1473055749)
            val itemChanged = composer.changedInstance(item)
            var semantics = composer.rememberedValue()
            if (itemChanged || semantics === Composer.Empty) {
                // Semantics depend only on the item, so they are rebuilt just when the PlexItem
                // instance changes.
                semantics = posterSemantics(item)
                composer.updateRememberedValue(semantics)
            }
            composer.endReplaceGroup()
            val semanticsModifier = M0.o_2.a(liftModifier, semantics as Function1<*, *>)

            composer.startReplaceGroup(-1473048087)
            // Index uses the same bit test as the key handler. The other keys are the captured
            // cursor, item, poster list and three callbacks.
            val callbackChanged =
                composer.changedInstance(gridCursor) or
                    (indexBits > 32 && composer.changed(index) || changed and 0x30 == 32) or
                    composer.changed(onGridFocused) or
                    composer.changed(onPosterFocused) or
                    composer.changedInstance(item) or
                    composer.changedInstance(posters) or
                    composer.changed(onLoadMore)
            var focusCallback = composer.rememberedValue()
            if (callbackChanged || focusCallback === Composer.Empty) {
                // Both MutableState holders are handed over too, including focusedIndexDelegate,
                // which is read above to pick the focused poster.
                focusCallback =
                    posterFocusCallback(
                        gridCursor,
                        index,
                        onGridFocused,
                        onPosterFocused,
                        item,
                        posters,
                        onLoadMore,
                        focusedIndexDelegate,
                        levelDelegate,
                    )
                composer.updateRememberedValue(focusCallback)
            }
            composer.endReplaceGroup()

            // The focus callback is added as the outermost step of the modifier passed in, and
            // openAction is the first argument. PosterOverlay(item) is built for this item and
            // passed wrapped by Y.g_2.d.
            FgFocusable(
                openAction as () -> Unit,
                j0.d_2.u(semanticsModifier, focusCallback as Function1<*, *>),
                16,
                1.05f,
                0L,
                l0.r_2.f,
                null,
                false,
                null,
                null,
                Y.g_2.d(235008262, PosterOverlay(item), composer),
                composer,
                200064,
                6,
                976,
            )
            composer.endReplaceGroup()
        } else {
            composer.skipToGroupEnd()
        }
    }
}
