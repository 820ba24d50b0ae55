package dev.alvato.tv.ui.screens

import androidx.compose.runtime.Composable
import dev.alvato.tv.ui.theme.Type

internal class IndexedLyricItem(
    private val items: List<Any?>,
    private val isSynced: Boolean,
    private val active: Int,
) {

    @Composable
    operator fun invoke(receiver: y.c_2, index: Int) {
        val i = index
        // Every item must be a String; any other type throws here.
        val text = items[i] as String
        // Without synced lyrics no line is highlighted, whatever active holds.
        val isActive = isSynced && i == active

        val textColor = when {
            !isSynced -> l0.w_2.d(0xEBFFFFFF)
            isActive -> l0.r_2.c
            else -> l0.w_2.c(0x66FFFFFF)
        }

        // The active line grows from size 30 to 40, line height from 38 to 48.
        val textStyle = P0.N_2.a(
            Type.title,
            textColor,
            j3.d_2.y(if (isActive) 40 else 30),
            T0.y_2.k,
            null,
            0L,
            LyricShadow,
            3,
            if (isActive) j3.d_2.y(48) else j3.d_2.y(38),
            null,
            0,
            0,
            16605176,
        )

        U1.Q_2.b(
            text = text,
            modifier = w.i0_2.o(
                w.i0_2.d(e0.m_2.a, 1f),
                0f,
                1100,
                1,
            ),
            style = textStyle,
        )
    }
}
