/*
 * Renders an integer count as a small bold orange label of the form count/3, with a little
 * horizontal and vertical padding.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ActiveImagesCountText(activeImagesCount: Int) {
    Text(
        "$activeImagesCount/3",
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
        color = PrimaryOrange,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold
    )
}
