/*
 * Supplies the inner content of two generate buttons, each switching between a busy spinner with a
 * progress label and an idle icon with a label showing the credit cost. Both classes take their
 * inputs as constructor values and read no state. A caller therefore builds a new instance
 * whenever isGenerating or estimatedCost changes. GenerateButtonContent is called on a RowScope
 * receiver, while MultiStudioButtonContent is invoked with operator syntax and receives the scope
 * as an argument.
 */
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
import androidx.compose.material.icons.filled.AutoAwesome

class GenerateButtonContent(
    private val isGenerating: Boolean,
    private val estimatedCost: Int
) {
    /**
     * Busy shows a 24dp spinner, a 10dp gap and a progress label. Idle shows the cut icon, an 8dp
     * gap and a label with estimatedCost inserted, so a cost of 5 puts "(5" in the text.
     */
    @Composable
    fun RowScope.invoke() {
        if (isGenerating) {
            CircularProgressIndicator(color = Color.Black, modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
            Spacer(Modifier.width(10.dp))
            Text("در حال حذف پس‌زمینه با Vidly AI...", color = Color.Black, fontWeight = FontWeight.Bold, fontSize = 16.sp)
        } else {
            // contentDescription is null, so accessibility relies on the label beside it.
            Icon(Icons.Default.ContentCut, null, tint = Color.Black)
            Spacer(Modifier.width(8.dp))
            Text("حذف پس‌زمینه ($estimatedCost اعتبار Vidly)", color = Color.Black, fontWeight = FontWeight.Bold, fontSize = 16.sp)
        }
    }
}

// ─────────────────────────────────────────────────────────────
// مخاطب: محتوای دکمهٔ «ساخت زاویه جدید»
// ─────────────────────────────────────────────────────────────

internal class MultiStudioButtonContent(
    private val isGenerating: Boolean,
    private val estimatedCost: Int
) {

    /**
     * scope is never read. The children are emitted into whichever layout calls this, so they line
     * up horizontally only when the caller is a Row.
     */
    @Composable
    operator fun invoke(
        scope: RowScope
    ) {
        // Same spacing and sizes as GenerateButtonContent, with the AutoAwesome icon and
        // camera-angle wording.
        if (isGenerating) {
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = Color.Black,
                strokeWidth = 2.dp
            )
            Spacer(modifier = Modifier.width(10.dp))
            Text(
                text = "در حال چرخش دوربین با Vidly AI...",
                color = Color.Black,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        } else {
            Icon(
                imageVector = Icons.Default.AutoAwesome,
                contentDescription = null,
                tint = Color.Black
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = "ساخت زاویه جدید ($estimatedCost اعتبار Vidly)",
                color = Color.Black,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
