/*
 * Draws a white close icon at 14dp with no content description, exposed as closeIcon.
 */
package com.example.vidly.ui.dashboard.video.tools

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Size is set with no padding, so the whole element is 14dp square, smaller than the 24dp play
 * icon.
 */
@Suppress("ktlint", "detekt", "lint")
internal val ViralEffectsScreenLambda5: @Composable () -> Unit = {
    Icon(
      Icons.Default.Close,
      null,
      modifier = Modifier.size(14.dp),
      tint = Color.White,
    )
}
