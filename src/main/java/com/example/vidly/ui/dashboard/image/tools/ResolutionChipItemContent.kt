package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// Renders one filter chip per resolution option.
internal class ResolutionChipItemContent(
    private val items: List<String>,
    private val selectedResolution: MutableState<String>
) : @Composable LazyItemScope.(Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {

        // The index must lie within items, or an IndexOutOfBoundsException is thrown.
        val res = items[index]
        val selected = selectedResolution.value == res
        // Keyed on res only, so the same click handler is kept across recompositions until the
        // option text changes.
        val onClick = remember(res) { ResolutionChipOnClick(res, selectedResolution) }

        FilterChip(
            selected = selected,
            onClick = onClick,
            label = { ResolutionChipLabel(text = res) }
        )
    }
}
