/*
 * Draws a music note icon tinted VidlyPurple. The 8 dp padding on every side adds 16 dp to both
 * its measured width and height, so the icon sits inside a larger touch or layout area.
 */
package com.example.vidly.ui.dashboard.video.tools

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

internal object VideoEditorScreenLambda10 {
    @Composable
    operator fun invoke() {
        Icon(imageVector = androidx.compose.material.icons.Icons.Default.MusicNote, contentDescription = null, modifier = androidx.compose.ui.Modifier.padding(8.dp), tint = VidlyPurple)
    }
}
