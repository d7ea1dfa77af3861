/*
 * Renders one template card for a lazy grid cell, chosen by index. The invoke receives the cell's
 * scope and index, reads the template from items, and draws a fixed-height card. Clicking the card
 * passes that template, with the shared selectedEffect state, to onTemplateClick.
 */
package com.example.vidly.ui.dashboard.video.tools

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp

internal class GridItemContentLambda(
    val items: List<ViralEffectTemplate>,
    val selectedEffect: MutableState<ViralEffectTemplate?>
) {
    @Composable
    operator fun invoke(itemScope: LazyGridItemScope, i: Int) {
        // Indexes items directly, so i must lie within its bounds or an IndexOutOfBoundsException
        // is thrown.
        val template = items[i]
        // The default outlined border is copied with its brush replaced by a linear gradient from
        // VidlyPurple to PrimaryOrange.
        Card(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .height(160.dp)
                    .clickable { onTemplateClick(template, selectedEffect) },
            shape = RoundedCornerShape(20.dp),
            colors = CardDefaults.cardColors(containerColor = CardBg),
            border =
                CardDefaults
                    .outlinedCardBorder()
                    .copy(
                        brush = Brush.linearGradient(listOf(VidlyPurple, PrimaryOrange)),
                    ),
        ) { templateCardContent(template) }
    }
}
