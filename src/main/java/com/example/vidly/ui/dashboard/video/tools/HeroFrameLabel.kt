/*
 * Shows the hero-frame label with its cost in parentheses, as bold 13sp black text; because it is
 * a RowScope extension, it can only be called inside a row scope.
 */
package com.example.vidly.ui.dashboard.video.tools

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable

internal fun RowScope.HeroFrameLabel(
    heroFrameCost: Int
) {
    Text(
        "ساخت فریم هیرو (${heroFrameCost})",
        color = Color.Black,
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold
    )
}
