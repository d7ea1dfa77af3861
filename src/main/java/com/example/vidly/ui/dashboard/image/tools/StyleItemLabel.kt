/*
 * Renders one style name as small text, orange when selected and white otherwise, with no click
 * handling of its own.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

@Composable
internal fun StyleItemLabel(isSelected: Boolean, styleItem: String) {
    Text(
        styleItem,
        color = if (isSelected) PrimaryOrange else Color.White,
        fontSize = 11.sp
    )
}
