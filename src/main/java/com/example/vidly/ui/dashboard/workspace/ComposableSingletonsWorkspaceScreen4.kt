/*
 * Draws the Material download icon at 20 dp in gray with a fixed content description. It is kept
 * as a top-level lambda so callers can pass it into any composable slot.
 */
package com.example.vidly.ui.dashboard.workspace

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal val workspaceDownloadIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Download,
        contentDescription = "ذخیره",
        modifier = Modifier.size(20.dp),
        tint = Color.Gray,
    )
}
