/*
 * Draws the inside of the edit button. While isGenerating is true it shows a spinner with a
 * progress label; otherwise it shows an icon with a label that includes estimatedCost. The
 * RowScope receiver means it must be called inside a Row, such as a button's content slot, so the
 * pieces lay out horizontally.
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
fun RowScope.ImageEditButtonContent(
    isGenerating :Boolean,
    estimatedCost : Int,
) {

    if (isGenerating) {

        // It is 24dp to roughly match the icon slot it replaces, so the button does not jump in
        // size when the state flips.
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = Color.Black,
            strokeWidth = 2.dp
        )

        // This gap is 10dp, against 8dp in the idle branch.
        Spacer(Modifier.width(10.dp))

        Text(
            "در حال تغییر عکس با Vidly AI...",
            color = Color.Black,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )

    } else {

        // The icon has no content description because the text beside it already carries the
        // meaning.
        Icon(
            imageVector = Icons.Default.AutoAwesome,
            contentDescription = null,
            tint = Color.Black
        )

        Spacer(Modifier.width(8.dp))

        // The cost is interpolated directly, so an estimatedCost of 5 puts 5 inside the
        // parentheses.
        Text(
            "تغییر عکس ($estimatedCost اعتبار Vidly)",
            color = Color.Black,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }

}
