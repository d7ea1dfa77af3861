/*
 * Draws the filter chip for one resolution option: it shows as selected when its string equals the
 * shared state's value, and a click stores that string in the state, recomposing chips that read
 * it.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.sp

// Renders one filter chip per resolution option.
@Composable
internal fun LazyItemScope.ResolutionChipItemContent(
    items: List<String>,
    selectedResolution: MutableState<String>,
    index: Int
) {

        val res = items[index]
        val selected = selectedResolution.value == res
        // The remember key is the option alone; a different state instance would still reuse the
        // earlier lambda.
        val onClick = remember(res) { ResolutionChipOnClick(res, selectedResolution) }

        FilterChip(
            selected = selected,
            onClick = onClick,
            label = { ResolutionChipLabel(text = res) }
        )
    }

/** Selects this option. */
internal fun ResolutionChipOnClick(option: String, selected: MutableState<String>): () -> Unit = { selected.value = option }

@Composable
internal fun ResolutionChipLabel(text: String) {
    Text(text, fontSize = 12.sp)
}
