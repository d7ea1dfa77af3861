/*
 * Fills a row, such as a button's content, with one of two layouts chosen by isGenerating. While
 * generating it shows a spinner and a working label; otherwise it shows an icon and a label with
 * the credit cost. Because it extends RowScope, it can only be called inside a Row.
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

@Composable
internal fun RowScope.ProductButtonContent(
    isGenerating: Boolean,
    cost: Int
) {
    // While isGenerating is true, the cost is not shown at all, so the caller must flip this flag
    // to swap between the two layouts.
    if (isGenerating) {
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = Color.Black,
            strokeWidth = 2.dp
        )

        Spacer(Modifier.width(10.dp))

        Text(
            text = "در حال عکاسی محصول...",
            color = Color.Black,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    } else {
        // A null content description marks the icon as decorative. The cost, for example 5, is
        // interpolated directly into the label text below.
        Icon(Icons.Default.AutoAwesome, null, tint = Color.Black)
        Spacer(Modifier.width(8.dp))
        Text(
            text = "تولید ($cost اعتبار Vidly)",
            color = Color.Black,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
