/*
 * Draws the inside of a row-shaped motion-transfer button. While isGenerating is true it shows a
 * small black spinner and a progress label. Otherwise it shows an icon and a label that includes
 * estimatedCost. Both values are fixed at construction, so showing a change takes a new instance,
 * whose content is emitted by invoking it inside a RowScope.
 */
package com.example.vidly.ui.dashboard.video.tools

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccessibilityNew
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class MotionControlButtonContent(
    private val isGenerating: Boolean,
    private val estimatedCost: Int
) {
    @Composable
    operator fun RowScope.invoke() {
        if (isGenerating) {
            CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Color.Black, strokeWidth = 2.dp)
            Spacer(modifier = Modifier.width(10.dp))
            Text("در حال انتقال حرکت با Vidly AI...", color = Color.Black, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        } else {
            Icon(Icons.Default.AccessibilityNew, null, tint = Color.Black); Spacer(modifier = Modifier.width(8.dp))
            // estimatedCost is put into the label as given, so a value of 0 shows up unchanged.
            Text("انتقال حرکت ($estimatedCost اعتبار Vidly)", color = Color.Black, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
    }
}
