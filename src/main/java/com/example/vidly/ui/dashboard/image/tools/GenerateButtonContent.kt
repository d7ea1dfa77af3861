package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCut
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
 * Holds plain values, not state, so the label changes only when the caller builds a new instance.
 */
class GenerateButtonContent(
    private val isGenerating: Boolean,
    private val estimatedCost: Int
) {
    /**
     * A RowScope extension, so these items lay out inside the caller's Row, such as a button's
     * content.
     */
    @Composable
    fun RowScope.invoke() {
        if (isGenerating) {
            // The 24dp size and 2dp stroke keep the spinner within the row's 16sp text height.
            CircularProgressIndicator(color = Color.Black, modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
            Spacer(Modifier.width(10.dp))
            Text("در حال حذف پس‌زمینه با Vidly AI...", color = Color.Black, fontWeight = FontWeight.Bold, fontSize = 16.sp)
        } else {
            Icon(Icons.Default.ContentCut, null, tint = Color.Black)
            Spacer(Modifier.width(8.dp))
            // estimatedCost is printed unchanged; 5 shows as 5.
            Text("حذف پس‌زمینه ($estimatedCost اعتبار Vidly)", color = Color.Black, fontWeight = FontWeight.Bold, fontSize = 16.sp)
        }
    }
}
