/*
 * Draws a small copy glyph whose tint follows the color of the message text around it.
 */
package com.example.vidly.ui.dashboard.chat

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun CopyIcon(
    textColor: Color
) {
    Icon(
        Icons.Default.ContentCopy,
        contentDescription = "Copy",
        modifier = Modifier.size(16.dp),
        tint = textColor.copy(alpha = 0.6f)
    )
}
