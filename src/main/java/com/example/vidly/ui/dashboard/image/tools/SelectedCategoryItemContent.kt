/*
 * Draws one category filter chip. The entry at the index is cast to String and shown as selected
 * when it equals the shared selectedCategory value. A click is passed to SelectedCategoryClick
 * together with that shared state.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class SelectedCategoryItemContent(
    private val items: List<*>,
    private val selectedCategory: MutableState<String>
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val category = items[index] as String
        val isSelected = selectedCategory.value ==
                category
        FilterChip(
            selected = isSelected,
            onClick = remember(category) {
                // The handler is remembered per category only. selectedCategory is captured but is
                // not a key.
                SelectedCategoryClick(
                    category,
                    selectedCategory
                )
            },
            label = ChipLabelContent(category)
        )
    }
}
