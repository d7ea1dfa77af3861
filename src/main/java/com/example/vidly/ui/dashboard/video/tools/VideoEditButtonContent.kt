/*
 * Fills a button's row with one of two layouts, picked by isGenerating. While a generation runs,
 * it shows a 24dp black spinner and a progress label. Otherwise it shows an icon and a label that
 * includes estimatedCost. Because it is a RowScope extension, it can only be called inside a Row,
 * such as a button's content lambda, which lays the children out side by side.
 */
package com.example.vidly.ui.dashboard.video.tools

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

@Composable
fun RowScope.VideoEditButtonContent(
    isGenerating: Boolean,
    estimatedCost: Int
) {
    if (isGenerating) {
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = Color.Black,
            strokeWidth = 2.dp
        )
        // The gap after the spinner is 10dp, while the gap after the idle icon is 8dp.
        Spacer(modifier = Modifier.width(10.dp))
        Text(
            text = "در حال ساخت ویدیو با Vidly AI...",
            color = Color.Black,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    } else {
        // With contentDescription set to null, the icon is decorative, and the label next to it
        // carries the meaning.
        Icon(
            imageVector = Icons.Default.AutoAwesome,
            contentDescription = null,
            tint = Color.Black
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = "تولید ویدیو • $estimatedCost اعتبار Vidly",
            color = Color.Black,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
