/*
 * Renders one card in a lazy list of popular prompts. The entry at the given index is cast to
 * PopularPromptItem and drawn as a fixed 150 by 85 dp card with a purple-to-orange gradient
 * border. A click hands the item, the context and the shared prompt state to PromptItemClick.
 */
package com.example.vidly.ui.dashboard.image.tools

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp

/**
 * items is untyped, but every entry this class is asked to draw must be a PopularPromptItem.
 */
class PromptItemContent(
    private val items: List<*>,
    private val context: Context,
    private val prompt: MutableState<String>
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {

        // A wrong entry type throws ClassCastException, and an index outside items throws
        // IndexOutOfBoundsException.
        val item = items[index] as PopularPromptItem

        Card(
            modifier = Modifier
                .width(150.dp)
                .height(85.dp)
                .clickable(
                    onClick = remember(item, context) {
                        // The handler is remembered per item and context, so it is rebuilt only
                        // when one of them changes. prompt is captured but is not a key.
                        PromptItemClick(
                            item,
                            context,
                            prompt
                        )
                    }
                ),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(
                containerColor = CardBg
            ),
            border = CardDefaults.outlinedCardBorder(
                enabled = false
            ).copy(
                brush = Brush.linearGradient(
                    listOf(
                        VidlyPurple,
                        PrimaryOrange
                    )
                )
            ),
            content = PromptCardContent(item)
        )
    }
}
