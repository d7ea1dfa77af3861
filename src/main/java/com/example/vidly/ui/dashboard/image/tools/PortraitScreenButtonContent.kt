/*
 * Fills a button row with either a spinner and progress text while isGenerating is true, or a
 * layers icon and a label showing the per-layer credit cost.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Layers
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
 * The RowScope receiver means this is called inside a Row's content, which lays the children out
 * side by side.
 */
@Composable
fun RowScope.PortraitScreenButtonContent(isGenerating: Boolean, baseCreditPerLayer: Int) {
    if (isGenerating) {
        // Positional arguments set a 24dp size, black colour and 2dp stroke width.
        CircularProgressIndicator(Modifier.size(24.dp), Color.Black, 2.dp)
        Spacer(Modifier.width(10.dp))
        Text("در حال جداسازی لایه‌ها با Vidly AI...", color = Color.Black, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    } else {
        // The null content description leaves the adjacent Text as the only readable label.
        Icon(Icons.Default.Layers, null, tint = Color.Black)
        Spacer(Modifier.width(8.dp))
        // baseCreditPerLayer is inserted unformatted and unchecked, so 5 shows as 5 and zero or
        // negative values appear as given.
        Text("جدا کردن لایه‌ها ($baseCreditPerLayer اعتبار / لایه)", color = Color.Black, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }
}
