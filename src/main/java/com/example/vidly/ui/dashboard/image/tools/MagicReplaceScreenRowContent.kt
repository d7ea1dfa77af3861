/*
 * Fills a caller's Row with one of two states chosen by isGenerating: a small spinner with a
 * progress label, or an icon with a label that shows the selected model's cost. selectedModelState
 * is only read here, so the idle label recomposes whenever the caller changes the selected option.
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
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.MagicReplaceScreenRowContent(
    isGenerating: Boolean,
    selectedModelState: MutableState<InpaintModelOption>
) {
    if (isGenerating) {
        // A 24 dp black spinner with a 2 dp stroke, sized to sit in line with the 16 sp bold text
        // beside it.
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = Color.Black,
            strokeWidth = 2.dp
        )
        Spacer(Modifier.width(10.dp))
        Text(
            "در حال ویرایش ناحیه با Vidly AI...",
            color = Color.Black,
            fontWeight = FontWeight.Bold,
            fontSize = 16.sp
        )
    } else {
        // The null contentDescription marks the icon as decorative; the label next to it carries
        // the meaning.
        Icon(
            Icons.Default.AutoAwesome,
            contentDescription = null,
            tint = Color.Black
        )
        Spacer(Modifier.width(8.dp))
        // The cost is interpolated into the label, so an option whose cost is 5 shows 5 inside the
        // parentheses.
        Text(
            "ویرایش ناحیه (${selectedModelState.value.cost} اعتبار Vidly)",
            color = Color.Black,
            fontWeight = FontWeight.Bold,
            fontSize = 16.sp
        )
    }
}
