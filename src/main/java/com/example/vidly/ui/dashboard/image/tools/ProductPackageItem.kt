/*
 * Draws one fixed-size 180×130 card for a lazy list item, picking its package by index from the
 * shared list. The card's look comes from comparing that package's id with the caller's selected
 * package, and tapping it stores the package as the new selection, so at most one card per
 * matching id appears selected.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun LazyItemScope.ProductPackageItem(
    items: List<ProductPackage>,
    index: Int,
    selectedPackageDelegate: MutableState<ProductPackage>
) {
    // index must lie within items, otherwise the lookup throws.
    val pp = items[index]
    val isSelected = selectedPackageDelegate.value.id == pp.id
    
    val cardModifier = Modifier
        .width(180.dp)
        .height(130.dp)
        .clickable {
            selectedPackageDelegate.value = pp
        }
    
    val cardShape = RoundedCornerShape(20.dp)
    val cardColors = CardDefaults.cardColors(
        containerColor = if (isSelected) Color(0xFF2A184A) else CardBg
    )
    // Starts from the default outlined border so its width is kept and only the brush is replaced.
    // The unselected gradient uses the same color twice, giving a flat gray edge, while the
    // selected one runs from PrimaryOrange to VidlyPurple.
    val cardBorder: BorderStroke = CardDefaults.outlinedCardBorder(false).copy(
        brush = if (isSelected) Brush.linearGradient(listOf(PrimaryOrange, VidlyPurple)) 
                else Brush.linearGradient(listOf(Color.Gray.copy(alpha = 0.3f), Color.Gray.copy(alpha = 0.3f)))
    )
    
    Card(
        modifier = cardModifier,
        shape = cardShape,
        colors = cardColors,
        border = cardBorder,
        content = {
            ProductPackageCardContent(pp, isSelected, selectedPackageDelegate)
        }
    )
}
