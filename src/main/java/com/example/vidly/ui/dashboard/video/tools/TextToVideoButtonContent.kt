/*
 * Fills a button row with one of three layouts chosen from generation progress and estimated cost.
 * While generating it shows a spinner and a label. When the cost is not positive it shows a
 * warning text alone. Otherwise it shows an icon and a label quoting the cost. isGenerating is
 * checked first, so a zero or negative cost is ignored while generating.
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

/**
 * The RowScope receiver means this can only be called inside a Row-scoped content lambda, such as
 * a Button's content.
 */
@Composable
fun RowScope.TextToVideoButtonContent(
    isGenerating: Boolean,
    estimatedCost: Int
) {

    when {
        // For example, isGenerating true with estimatedCost 0 still shows the spinner, because
        // this branch wins.
        isGenerating -> {
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = Color.Black,
                strokeWidth = 2.dp
            )

            Spacer(modifier = Modifier.width(10.dp))

            Text(
                text = "در حال تولید ویدیو...",
                color = Color.Black,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // A non-positive cost marks an unsupported model/resolution combination
        estimatedCost <= 0 -> {
            // This branch has no icon and uses white text, unlike the black content of the other
            // two branches.
            Text(
                text = "ترکیب مدل و رزولوشن پشتیبانی نمی‌شود",
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        }

        else -> {
            // A null contentDescription leaves the icon out of accessibility output, so only the
            // label carries meaning.
            Icon(
                imageVector = Icons.Default.AutoAwesome,
                contentDescription = null,
                tint = Color.Black
            )

            Spacer(modifier = Modifier.width(8.dp))

            // With estimatedCost 12, the number 12 is put directly into the label.
            Text(
                text = "تولید ($estimatedCost اعتبار Vidly)",
                color = Color.Black,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
