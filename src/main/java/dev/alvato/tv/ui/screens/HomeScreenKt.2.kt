package dev.alvato.tv.ui.screens

import C0.S_2
import Q.F0_2
import Q.t
import android.graphics.Bitmap
import dev.alvato.tv.HomeRow
import dev.alvato.tv.data.PlexItem
import dev.alvato.tv.ui.FgAsyncImage
import dev.alvato.tv.ui.TvSafe
import dev.alvato.tv.ui.components.FrostedPanel_EUb7tLY
import dev.alvato.tv.ui.components.GlassFocusSurface_yBXNGS4
import dev.alvato.tv.ui.theme.Type
import java.util.Locale
import w.r_2

fun ContinueWatchingPanel(
    row: HomeRow,
    bitmap: Bitmap?,
    onOpen: (PlexItem) -> Unit,
    maxItems: Int,
    modifier: e0.p_2?,
    onFocusEnter: ((PlexItem, Int) -> e0.p_2)?,
    onFocusExit: ((PlexItem, Int) -> Unit)?,
    onFocusPreview: (() -> Unit)?,
    composer: Q.o_2?,
    changedFlags: Int,
    extraFlags: Int,
) {
    var dirty = changedFlags
    var currentMaxItems = maxItems
    // A null composer fails this cast.
    val composerImpl = composer as t
    composerImpl.g0(1041620828)
    // Work out which arguments changed; bits in extraFlags mark defaulted arguments.
    if ((extraFlags and 1) != 0) {
        dirty = changedFlags or 6
    } else if ((changedFlags and 6) == 0) {
        dirty = (if (composerImpl.h(row)) 4 else 2) or changedFlags
    }
    val bitmapDefault = extraFlags and 2
    if (bitmapDefault != 0) {
        dirty = dirty or 0x30
    } else if ((changedFlags and 0x30) == 0) {
        dirty = dirty or (if (composerImpl.h(bitmap)) 32 else 16)
    }
    if ((extraFlags and 4) != 0) {
        dirty = dirty or 0x180
    } else if ((changedFlags and 0x180) == 0) {
        dirty = dirty or (if (composerImpl.h(onOpen)) 256 else 128)
    }
    val maxItemsDefault = extraFlags and 8
    if (maxItemsDefault != 0) {
        dirty = dirty or 0xc00
    } else if ((changedFlags and 0xc00) == 0) {
        dirty = dirty or (if (composerImpl.d(maxItems)) 2048 else 1024)
    }
    val modifierDefault = extraFlags and 0x10
    if (modifierDefault != 0) {
        dirty = dirty or 0x6000
    } else if ((changedFlags and 0x6000) == 0) {
        dirty = dirty or (if (composerImpl.f(modifier)) 16384 else 8192)
    }
    val onFocusEnterDefault = extraFlags and 0x20
    if (onFocusEnterDefault != 0) {
        dirty = dirty or 0x30000
    } else if ((0x30000 and changedFlags) == 0) {
        dirty = dirty or (if (composerImpl.h(onFocusEnter)) 131072 else 65536)
    }
    val onFocusExitDefault = extraFlags and 0x40
    if (onFocusExitDefault != 0) {
        dirty = dirty or 0x180000
    } else if ((0x180000 and changedFlags) == 0) {
        dirty = dirty or (if (composerImpl.h(onFocusExit)) 1048576 else 524288)
    }
    val onFocusPreviewDefault = extraFlags and 0x80
    if (onFocusPreviewDefault != 0) {
        dirty = dirty or 0xc00000
    } else if ((changedFlags and 0xc00000) == 0) {
        dirty = dirty or (if (composerImpl.h(onFocusPreview)) 8388608 else 4194304)
    }
    var currentModifier = modifier
    var currentOnFocusEnter = onFocusEnter
    var currentOnFocusExit = onFocusExit
    val currentBitmap: Bitmap?
    val currentOnFocusPreview: (() -> Unit)?
    if ((dirty and 0x492493) == 4793490 && composerImpl.G()) {
        composerImpl.Y()
        currentBitmap = bitmap
        currentOnFocusPreview = onFocusPreview
    } else {
        currentBitmap = if (bitmapDefault != 0) {
            null
        } else {
            bitmap
        }
        if (maxItemsDefault != 0) {
            // A defaulted maxItems becomes 1.
            currentMaxItems = 1
        }
        val emptyModifier = e0.m_2.a
        if (modifierDefault != 0) {
            currentModifier = emptyModifier
        }
        val emptySlot = Q.n_2.a
        if (onFocusEnterDefault != 0) {
            composerImpl.e0(1317485900)
            // The lambda is built only when S() returns the Q.n_2.a marker, and is then stored
            // with p0, so later passes reuse the same instance. e0 and p(false) bracket this step.
            var remembered = composerImpl.S()
            if (remembered === emptySlot) {
                // The default onFocusEnter ignores both arguments and returns e0.m_2.a, the same
                // value used as the default modifier.
                remembered = { _: PlexItem, _: Int -> e0.m_2.a }
                composerImpl.p0(remembered)
            }
            currentOnFocusEnter = remembered as (PlexItem, Int) -> e0.p_2
            composerImpl.p(false)
        }
        if (onFocusExitDefault != 0) {
            currentOnFocusExit = null
        }
        if (onFocusPreviewDefault != 0) {
            composerImpl.e0(1317492954)
            var remembered = composerImpl.S()
            if (remembered === emptySlot) {
                remembered = {}
                composerImpl.p0(remembered)
            }
            currentOnFocusPreview = remembered as () -> Unit
            composerImpl.p(false)
        } else {
            currentOnFocusPreview = onFocusPreview
        }
        val panelModifier = w.i0_2.f(
            w.a_2.r(w.i0_2.d(emptyModifier, 1.0F), TvSafe.horizontal_chRvn1I(composerImpl, 6), 20),
            340
        )
        val content = `HomeScreenKt$ContinueWatchingPanel$3`(
            row, currentMaxItems, currentOnFocusPreview, currentModifier,
            currentOnFocusEnter, currentOnFocusExit, onOpen
        )
        // Shifting by 6 moves the bitmap slot from bits 4-6 to bits 10-12, the slot of the fourth
        // argument, where currentBitmap is passed. For example, 0x30 becomes 0xc00.
        FrostedPanel_EUb7tLY(
            panelModifier, 28, true, currentBitmap, Y.g_2.d(-599623245, content, composerImpl), composerImpl,
            ((dirty shl 6) and 0x1c00) or 0x61b0, 0
        )
    }
    val updateScope: F0_2? = composerImpl.t()
    if (updateScope != null) {
        val restartMaxItems = currentMaxItems
        val restartModifier = currentModifier
        val restartOnFocusEnter = currentOnFocusEnter
        val restartOnFocusExit = currentOnFocusExit
        // The restart passes back the values resolved in this pass along with the same extraFlags,
        // so the branches above reset defaulted arguments again. Bit 0 is set on changedFlags
        // before it goes through Q.u_2.y.
        updateScope.d = { restartComposer: Q.o_2?, _: Int ->
            ContinueWatchingPanel(
                row, currentBitmap, onOpen, restartMaxItems, restartModifier, restartOnFocusEnter,
                restartOnFocusExit, currentOnFocusPreview, restartComposer, Q.u_2.y(changedFlags or 1), extraFlags
            )
        }
    }
}

private fun CwCard(
    item: PlexItem,
    modifier: e0.p_2,
    onClick: (() -> Unit)?,
    onLongClick: () -> Unit,
    composer: Q.o_2?,
    changedFlags: Int,
    extraFlags: Int,
) {
    val composerImpl = composer as t
    composerImpl.g0(-1661238552)
    var dirty: Int
    if ((extraFlags and 1) != 0) {
        dirty = changedFlags or 6
    } else if ((changedFlags and 6) == 0) {
        dirty = (if (composerImpl.h(item)) 4 else 2) or changedFlags
    } else {
        dirty = changedFlags
    }
    val modifierDefault = extraFlags and 2
    if (modifierDefault != 0) {
        dirty = dirty or 0x30
    } else if ((changedFlags and 0x30) == 0) {
        dirty = dirty or (if (composerImpl.f(modifier)) 32 else 16)
    }
    val onClickDefault = extraFlags and 4
    if (onClickDefault != 0) {
        dirty = dirty or 0x180
    } else if ((changedFlags and 0x180) == 0) {
        dirty = dirty or (if (composerImpl.h(onClick)) 256 else 128)
    }
    if ((extraFlags and 8) != 0) {
        dirty = dirty or 0xc00
    } else if ((changedFlags and 0xc00) == 0) {
        dirty = dirty or (if (composerImpl.h(onLongClick)) 2048 else 1024)
    }
    var currentModifier = modifier
    var currentOnClick = onClick
    // This is the same test over four slots. 0x493 must give 0x492, so item, modifier, onClick and
    // onLongClick each hold 2 or 6, and bit 0 is clear.
    if ((dirty and 0x493) == 1170 && composerImpl.G()) {
        composerImpl.Y()
    } else {
        if (modifierDefault != 0) {
            currentModifier = e0.m_2.a
        }
        if (onClickDefault != 0) {
            currentOnClick = null
        }
        var progress = 0.0f
        // progress is the watched fraction, clamped to 0..1. A viewOffset of 1800 in a duration of
        // 3600 gives 0.5, and an offset past the end gives 1. Without a positive duration it stays
        // 0.
        if (item.duration > 0.0) {
            progress = (item.viewOffset / item.duration).toFloat().coerceIn(0.0f, 1.0f)
        }
        val left = if (item.duration > 0.0) {
            // Dividing by 60 yields minutes, so viewOffset and duration are taken as seconds.
            // toInt truncates: 3600 - 1200 = 2400 gives "40m left", and 89 gives "1m left". A
            // negative remainder prints "0m left".
            val minutes = ((item.duration - item.viewOffset) / 60).toInt()
            "${minutes.coerceAtLeast(0)}m left"
        } else {
            ""
        }
        // The flags argument below remaps slots to this call's argument positions. onLongClick
        // moves from bits 10-12 down to 1-3 (first), modifier stays at 4-6 (second), and onClick
        // moves from 7-9 up to 25-27 (ninth).
        GlassFocusSurface_yBXNGS4(
            onLongClick, currentModifier, 16, null, false, 0.0f, false, false, currentOnClick,
            Y.g_2.d(1024815781, cardContent@{ content: Q.o_2?, changed: Int ->
                if ((changed and 3) == 2) {
                    // This is reached only when the low two bits of changed equal 2. The body
                    // returns early only if G() also holds; otherwise it builds the card.
                    val skipComposer = content as t
                    if (skipComposer.G()) {
                        skipComposer.Y()
                        return@cardContent
                    }
                }
                val emptyModifier = e0.m_2.a
                val columnModifier = w.i0_2.m(emptyModifier, 300)
                // Column: artwork box, then title and episode lines
                val columnPolicy = w.u_2.a(w.g_2.c, e0.c_2.m, content, 0)
                val contentComposer = content as t
                val columnKeyHash = contentComposer.T.hashCode()
                val columnLocals = contentComposer.l()
                val columnMaterialized = e0.a_2.d(content, columnModifier)
                val constructor = E0.h_2.b
                contentComposer.i0()
                if (contentComposer.S) {
                    contentComposer.k(constructor)
                } else {
                    contentComposer.s0()
                }
                val setMeasurePolicy = E0.h_2.f
                Q.u_2.v(setMeasurePolicy, content, columnPolicy)
                val setLocals = E0.h_2.e
                Q.u_2.v(setLocals, content, columnLocals)
                val setKeyHash = E0.h_2.g
                Q.u_2.n(content, columnKeyHash, setKeyHash)
                val applyKeyHash = E0.h_2.h
                Q.u_2.r(content, applyKeyHash)
                val setModifier = E0.h_2.d
                Q.u_2.v(setModifier, content, columnMaterialized)
                val clipped = i0.f_2.a(w.i0_2.f(w.i0_2.d(emptyModifier, 1.0F), 168), C.f_2.a(16))
                val rectangle = l0.w_2.b
                val imageBoxModifier = q.w_2.f(clipped, l0.w_2.c(872415231), rectangle)
                val topStart = e0.c_2.a
                val imageBoxPolicy: S_2 = w.m_2.d(topStart, false)
                val imageBoxKeyHash = contentComposer.T.hashCode()
                val imageBoxLocals = contentComposer.l()
                val imageBoxMaterialized = e0.a_2.d(content, imageBoxModifier)
                contentComposer.i0()
                if (contentComposer.S) {
                    contentComposer.k(constructor)
                } else {
                    contentComposer.s0()
                }
                Q.u_2.v(setMeasurePolicy, content, imageBoxPolicy)
                Q.u_2.v(setLocals, content, imageBoxLocals)
                A.w_2.q(imageBoxKeyHash, content, setKeyHash, content, applyKeyHash)
                Q.u_2.v(setModifier, content, imageBoxMaterialized)
                val boxScope = r_2.a
                // Artwork falls back from still to thumb to art. When all three are null, null
                // goes to FgAsyncImage.
                val still = item.still ?: item.thumb ?: item.art
                FgAsyncImage(still, 600, 338, w.i0_2.c, null, null, content, 3504, 48)
                // Progress track along the bottom of the artwork
                val trackModifier = q.w_2.f(
                    w.i0_2.f(w.i0_2.d(boxScope.a(e0.c_2.g), 1.0F), 4),
                    l0.w_2.c(1442840575),
                    rectangle
                )
                val trackPolicy: S_2 = w.m_2.d(topStart, false)
                val trackKeyHash = contentComposer.T.hashCode()
                val trackLocals = contentComposer.l()
                val trackMaterialized = e0.a_2.d(content, trackModifier)
                contentComposer.i0()
                if (contentComposer.S) {
                    contentComposer.k(constructor)
                } else {
                    contentComposer.s0()
                }
                Q.u_2.v(setMeasurePolicy, content, trackPolicy)
                Q.u_2.v(setLocals, content, trackLocals)
                A.w_2.q(trackKeyHash, content, setKeyHash, content, applyKeyHash)
                Q.u_2.v(setModifier, content, trackMaterialized)
                w.m_2.a(q.w_2.f(w.i0_2.d(w.i0_2.b, progress), l0.r_2.c, rectangle), content, 0)
                // These two close the track node and then the artwork box, each opened with i0
                // above. The column node stays open for the spacer and text lines and is closed
                // last, so the closes must mirror the opens.
                contentComposer.p(true)
                contentComposer.p(true)
                w.a_2.g(content, w.i0_2.f(emptyModifier, 8))
                // Locale.ROOT keeps the upper-cased title the same whatever the device locale is.
                val title = item.title.uppercase(Locale.ROOT)
                U1.Q_2.b(
                    title, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 1, 0, null,
                    Type.card, content, 0, 1575936, 57342
                )
                // When left is blank, only seasonEpisode shows. If seasonEpisode is also null,
                // this line is empty text.
                U1.Q_2.b(
                    listOfNotNull(item.seasonEpisode, if (left.isBlank()) null else left).joinToString(" \u00b7 "),
                    null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 1, 0, null,
                    Type.cardEp, content, 0, 1575936, 57342
                )
                contentComposer.p(true)
            }, composerImpl),
            composerImpl,
            ((dirty shr 9) and 0xe) or 0x30000180 or (dirty and 0x70) or ((dirty shl 18) and 0xe000000),
            248
        )
    }
    val updateScope: F0_2? = composerImpl.t()
    if (updateScope != null) {
        val restartModifier = currentModifier
        val restartOnClick = currentOnClick
        updateScope.d = { restartComposer: Q.o_2?, _: Int ->
            CwCard(item, restartModifier, restartOnClick, onLongClick, restartComposer, Q.u_2.y(changedFlags or 1), extraFlags)
        }
    }
}
