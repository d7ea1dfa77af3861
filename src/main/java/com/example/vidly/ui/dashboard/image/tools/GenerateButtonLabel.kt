/*
 * Draws the content of the generate button. While generating it shows a spinner beside progress
 * text; otherwise it shows an icon beside a label with the estimated credit cost.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Both values are fixed at construction, so a new instance is needed whenever the generation state
 * or the cost changes.
 */
internal class GenerateButtonLabel(
    private val isGenerating: Boolean,
    private val estimatedCost: Int,
) {
    @Composable
    fun RowScope.Label() {
        if (isGenerating) {
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = Color.Black,
                strokeWidth = 2.dp,
            )
            Spacer(Modifier.width(10.dp))
            Text(
                "در حال ساخت با Vidly AI...",
                color = Color.Black,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
        } else {
            // contentDescription is null, so screen readers rely on the text next to the icon.
            Icon(Icons.Default.AutoAwesome, contentDescription = null, tint = Color.Black)
            Spacer(Modifier.width(8.dp))
            // estimatedCost is put into the label as is, so zero or negative values appear
            // unchanged.
            Text(
                "تولید ($estimatedCost اعتبار Vidly)",
                color = Color.Black,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }

}
