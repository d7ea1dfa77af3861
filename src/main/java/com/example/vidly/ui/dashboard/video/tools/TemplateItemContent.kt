/*
 * Draws one selectable template card for a lazy list. It looks up the template at index, compares
 * its id with the shared selectedTemplate state to choose colors, and writes itself into that
 * state when clicked. Every card reads the same state, so a click recomposes both the previously
 * selected card and the newly selected one. When ids are unique, exactly one card is highlighted
 * at a time.
 */
package com.example.vidly.ui.dashboard.video.tools

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun LazyItemScope.TemplateItemContent(
    items: List<ProductVideoTemplate>,
    index: Int,
    selectedTemplate: androidx.compose.runtime.MutableState<ProductVideoTemplate>,
) {
    // items[index] throws IndexOutOfBoundsException for an index outside 0 until items.size, so
    // the caller must pass indices taken from this same list.
    val template = items[index]
    // Selection is matched by id, not by instance, so a different object with the same id is still
    // shown as selected.
    val isSelected = selectedTemplate.value.id == template.id
    // A selected card gets a PrimaryOrange-to-VidlyPurple stroke. An unselected card gets two
    // identical grey stops at 30% alpha, which draw as a flat grey border.
    val strokeBrush = androidx.compose.ui.graphics.Brush.linearGradient(
        colors = if (isSelected) listOf(PrimaryOrange, VidlyPurple) else listOf(Color.Gray.copy(alpha = 0.3f), Color.Gray.copy(alpha = 0.3f))
    )
    // The card has a fixed 170×100 dp size. The border copies the default outlined border and
    // swaps only its brush, so the default stroke width is kept. A click assigns this template to
    // the shared state even when it is already selected.
    androidx.compose.material3.Card(
        modifier = Modifier.width(170.dp).height(100.dp).clickable { selectedTemplate.value = template },
        shape = RoundedCornerShape(18.dp),
        colors = androidx.compose.material3.CardDefaults.cardColors(containerColor = if (isSelected) Color(0xFF2A184A) else CardBg),
        border = androidx.compose.material3.CardDefaults.outlinedCardBorder().copy(brush = strokeBrush),
    ) {
        // SpaceBetween keeps the title at the top and the description and base cost at the bottom.
        Column(modifier = Modifier.fillMaxSize().padding(10.dp), verticalArrangement = Arrangement.SpaceBetween) {
            // The title sits in a chip with 6 dp rounded corners, filled with a sweep gradient of
            // PrimaryOrange and VidlyPurple.
            Box(
                modifier = Modifier.clip(RoundedCornerShape(6.dp)).background(Brush.sweepGradient(listOf(PrimaryOrange, VidlyPurple))).padding(horizontal = 6.dp, vertical = 2.dp),
            ) {
                // The title has no maxLines limit, so a long title can wrap and take space from
                // the bottom group.
                Text(text = template.title, fontSize = 11.sp, fontWeight = FontWeight.Bold, color = Color.White)
            }
            Column {
                // The description is cut to two lines with an ellipsis so it fits the fixed card height.
                Text(text = template.description, fontSize = 10.sp, color = if (isSelected) Color.White else Color.LightGray, lineHeight = 14.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                // baseCost is printed as is, followed by a fixed label. A selected card uses a
                // fixed color for this line instead of PrimaryOrange at 85% alpha.
                Text(text = "${template.baseCost} اعتبار پایه", fontSize = 9.sp, fontWeight = FontWeight.Medium, color = if (isSelected) Color(0xFFFFCC80) else PrimaryOrange.copy(alpha = 0.85f))
            }
        }
    }
}
