/*
 * Draws a black plus icon with 8 dp padding on all sides and no content description, and is called
 * as a parameterless composable through its invoke operator.
 */
package com.example.vidly.ui.dashboard.video.tools

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

internal object VideoEditorScreenLambda12 {
    @Composable
    operator fun invoke() {
        Icon(imageVector = androidx.compose.material.icons.Icons.Default.Add, contentDescription = null, modifier = androidx.compose.ui.Modifier.padding(8.dp), tint = androidx.compose.ui.graphics.Color.Black)
    }
}
