/*
 * Draws the Material close icon with a fixed content description, tinted white; the tint replaces
 * the content color the icon would otherwise inherit.
 */
package com.example.vidly.ui.dashboard.workspace

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal val workspaceCloseIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "بستن",
        tint = Color.White,
    )
}
