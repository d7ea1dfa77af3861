/*
 * Draws one filter chip for a tab label and writes that label into a shared mutable state when it
 * is clicked. Whether the chip looks selected comes from comparing that state's value to the
 * label, so chips that share the state update together after a click.
 */
package com.example.vidly.ui.dashboard.video.tools

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// One console tab chip of the lazy tab row; clicking it makes its tab the current one
class ConsoleTabItem(
    private val items: List<String>,
    private val currentConsoleTab: MutableState<String>
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within the bounds of items, or this lookup throws.
        val label = items[index]

        // Selection is plain string equality, so duplicate labels would all show as selected.
        val isCurrentTab = currentConsoleTab.value == label

        // Keyed on the label, so the click lambda is kept across recompositions and rebuilt only
        // if the label at this index changes.
        val onTabSelected = remember(label) {
            { currentConsoleTab.value = label }
        }

        // The background is chosen from the same equality check that drives the chip's selected
        // flag.
        val tabBg = if (isCurrentTab) DarkChipBg else CardBg
        FilterChip(
            selected = isCurrentTab,
            onClick = onTabSelected,
            label = {
                Text(
                    text = label,
                    fontSize = 12.sp,
                    color = ChipText,
                    modifier = Modifier.padding(horizontal = 6.dp, vertical = 3.dp)
                )
            },
            colors = FilterChipDefaults.filterChipColors(containerColor = tabBg)
        )
    }
}
