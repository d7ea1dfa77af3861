package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// Renders one filter chip per layer count option.
internal class LayerChipItemContent(
    private val items: List<String>,
    private val selectedLayerCount: MutableState<String>
) : @Composable LazyItemScope.(Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {

        // The index must lie within items, or an IndexOutOfBoundsException is thrown.
        val count = items[index]
        val selected = selectedLayerCount.value == count
        // Keyed on count only, so the same click handler is kept across recompositions until the
        // option text changes.
        val onClick = remember(count) { LayerChipOnClick(count, selectedLayerCount) }

        FilterChip(
            selected = selected,
            onClick = onClick,
            label = { LayerChipLabel(text = count) }
        )
    }
}
