/*
 * Fills the caller's row with one of two layouts, chosen by isGenerating. One is a small black
 * spinner with a fixed in-progress label. The other is a sparkle icon with a label that shows
 * effect.cost.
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
fun RowScope.ViralEffectButtonContent(
    isGenerating: Boolean,
    effect: ViralEffectTemplate
) {
    // Both branches use the same pattern of leading element, spacer and bold 15sp black text. Only
    // the leading element and the gap differ: 10dp after the spinner, 8dp after the icon.
    if (isGenerating) {
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = Color.Black,
            strokeWidth = 2.dp
        )
        Spacer(Modifier.width(10.dp))
        Text(
            text = "در حال ساخت کلیپ ویرال...",
            color = Color.Black,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold
        )
    } else {
        // The null contentDescription makes the icon decorative for accessibility services, so the
        // label alone carries the meaning.
        Icon(Icons.Default.AutoAwesome, null, tint = Color.Black)
        Spacer(Modifier.width(8.dp))
        // effect.cost is put into the label through its string form.
        Text(
            text = "ساخت کلیپ ویرال (${effect.cost} اعتبار Vidly)",
            color = Color.Black,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
