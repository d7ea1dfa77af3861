package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ─────────────────────────────────────────────────────────────
// مخاطب: محتوای دکمهٔ «ساخت زاویه جدید»
// ─────────────────────────────────────────────────────────────

internal class GenerateButtonContent(
    private val isGenerating: Boolean,
    private val estimatedCost: Int
) {

    /**
     * Fills the button's row. The two branches swap the icon for a spinner and the cost label for
     * a progress label.
     */
    @Composable
    operator fun invoke(
        scope: RowScope
    ) {
        if (isGenerating) {
            // At 24dp the spinner takes the same space as a default-size Material icon in the
            // other branch.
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
            // estimatedCost is shown as given; zero or negative values are not hidden or clamped.
            Text(
                text = "ساخت زاویه جدید ($estimatedCost اعتبار Vidly)",
                color = Color.Black,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
