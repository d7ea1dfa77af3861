/*
 * Draws a white "more" icon of three horizontal dots with no content description, and is called
 * like a function from composable code through its invoke operator.
 */
package com.example.vidly.ui.dashboard.video.tools

import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object VideoEditorScreenLambda1 {
    @Composable
    operator fun invoke() {
        Icon(imageVector = androidx.compose.material.icons.Icons.Default.MoreHoriz, contentDescription = null, tint = androidx.compose.ui.graphics.Color.White)
    }
}
