/*
 * Draws a white play-arrow icon, exposed as playIcon, with no content description, so it is
 * treated as decorative.
 */
package com.example.vidly.ui.dashboard.video.tools

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Padding is applied before size, so the glyph keeps its full 16dp and the whole element takes
 * 24dp (16 plus 4 on each side).
 */
@Suppress("ktlint", "detekt", "lint")
internal val ViralEffectsScreenLambda3: @Composable () -> Unit = {
    Icon(
      Icons.Default.PlayArrow,
      contentDescription = null,
      modifier = Modifier.padding(4.dp).size(16.dp),
      tint = Color.White,
    )
}
