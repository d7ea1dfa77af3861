/*
 * Renders one category as a filter chip in a lazy list. The chip is highlighted when its id
 * matches the shared selection, and clicking it writes that category into the selection.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

@Composable
internal fun LazyItemScope.ProductCategoryItem(
    index: Int,
    categories: List<ProductCategory>,
    selectedCategory: MutableState<ProductCategory>
) {
    // Indexing throws if index is outside the categories list.
    val category = categories[index]
    // Selection compares ids rather than object identity, so a copy with the same id still counts
    // as selected.
    val selected = selectedCategory.value.id == category.id
    // The click lambda is remembered per category, so it is rebuilt only when the category at this
    // index changes.
    val onClick = remember(category) { { selectedCategory.value = category } }

    // Selected chips use DarkChipBg with PrimaryOrange text, and unselected chips use CardBg with
    // white text.
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { CategoryLabelContent(category, selected) },
        colors = FilterChipDefaults.filterChipColors(
            containerColor = if (selected) DarkChipBg else CardBg,
            selectedContainerColor = DarkChipBg
        )
    )
}

@Composable
internal fun CategoryLabelContent(category: ProductCategory, selected: Boolean) {
    Text("${category.icon} ${category.title}", color = if (selected) PrimaryOrange else Color.White, fontSize = 12.sp)
}
