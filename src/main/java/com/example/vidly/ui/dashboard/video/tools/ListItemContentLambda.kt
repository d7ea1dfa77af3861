/*
 * Draws one filter chip per category index for a lazy list. Each chip compares its category with
 * the shared selectedCategory state to set its selected flag and container colour. A click hands
 * the category and that state to selectCategory.
 */
package com.example.vidly.ui.dashboard.video.tools

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ListItemContentLambda(
    val items: List<String>,
    val selectedCategory: MutableState<String>
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, i: Int) {
        val category = items[i]
        // Plain string equality, so duplicate names in items would all show as selected together.
        val isSelected = selectedCategory.value == category

        FilterChip(
            selected = isSelected,
            onClick = {
                selectCategory(
                    category, selectedCategory
                )
            },
            label = { filterChipLabel(isSelected, category) },
            colors = FilterChipDefaults.filterChipColors(
                containerColor = if (isSelected) DarkChipBg else CardBg,
            )
        )
    }
}
