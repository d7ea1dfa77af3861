/*
 * Draws the inner content of a button row, choosing by isGenerating between a white spinner with a
 * regular-weight label and a sparkle icon with a bold label. Because it extends RowScope, it can
 * only be called inside a Row-like scope such as a button's content lambda.
 */
package com.example.vidly.ui.dashboard.image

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

@Suppress("FunctionName")
@Composable
fun RowScope.ButtonContent(
    isGenerating: Boolean
) {
    if (isGenerating) {
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = Color.White,
            strokeWidth = 2.5.dp
        )
        // The gap is 10dp beside the spinner and 8dp beside the icon, and the label drops from
        // 17sp to 16sp while generating.
        Spacer(Modifier.width(10.dp))
        Text("در حال ساخت تصویر با Vidly AI...", fontSize = 16.sp)
    } else {
        Icon(Icons.Default.AutoAwesome, null)
        Spacer(Modifier.width(8.dp))
        Text("✨ ساخت تصویر با Vidly AI", fontSize = 17.sp, fontWeight = FontWeight.Bold)
    }
}
