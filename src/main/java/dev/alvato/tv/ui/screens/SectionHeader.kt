/*
 * Produces a lazy-list item lambda that shows a section's title, with the section's item count as
 * trailing text.
 */
package dev.alvato.tv.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import dev.alvato.tv.ui.SearchSections
import dev.alvato.tv.ui.components.FgSectionTitle

/**
 * The first section (sIndex 0) gets no top padding, and every later header gets 10 dp to separate
 * it from the previous section's rows.
 */
internal fun SectionHeader(section: SearchSections.Section, sIndex: Int): @Composable LazyItemScope.() -> Unit = {
                FgSectionTitle(
                    section.title,
                    modifier = Modifier.padding(start = 4.dp, top = (if (sIndex == 0) 0 else 10).dp),
                    trailing = section.items.size.toString(),
                )
        }
