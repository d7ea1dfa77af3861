/*
 * Draws a small, light-gray close icon with its own content description, using the same vector as
 * the white close icon.
 */
package com.example.vidly.ui.dashboard.workspace

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The size modifier fixes the icon at 16 dp instead of Material's default 24 dp.
 */
internal val workspaceRemoveIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "حذف",
        modifier = Modifier.size(16.dp),
        tint = Color.LightGray,
    )
}
