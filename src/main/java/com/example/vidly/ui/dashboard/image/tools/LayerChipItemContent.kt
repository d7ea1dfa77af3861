/*
 * Draws the filter chip for one layer-count option: it is selected when the shared state holds the
 * same string, and clicking writes that string into the state, so chips reading it recompose.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.sp

// Renders one filter chip per layer count option.
@Composable
internal fun LazyItemScope.LayerChipItemContent(
    items: List<String>,
    selectedLayerCount: MutableState<String>,
    index: Int
) {

        val count = items[index]
        val selected = selectedLayerCount.value == count
        // Keyed only on the option, so a new state object passed in keeps the old click lambda.
        val onClick = remember(count) { LayerChipOnClick(count, selectedLayerCount) }

        FilterChip(
            selected = selected,
            onClick = onClick,
            label = { LayerChipLabel(text = count) }
        )
    }

/** Selects this option. */
internal fun LayerChipOnClick(option: String, selected: MutableState<String>): () -> Unit = { selected.value = option }

@Composable
internal fun LayerChipLabel(text: String) {
    Text(text, fontSize = 12.sp)
}
