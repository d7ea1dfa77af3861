/*
 * Draws a white history icon without a content description, so screen readers skip it and any
 * nearby label must carry its meaning.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun ComposableSingletonsPortraitScreen3() {
        Icon(
            imageVector = Icons.Filled.History,
            contentDescription = null,
            tint = Color.White
        )
    }
