package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Stateless, so it can fill an icon slot from any caller.
 */
@Composable
internal fun ComposableSingletonsPortraitScreen1() {
        // A null content description keeps screen readers from announcing this icon, and the white
        // tint ignores the theme.
        Icon(
            imageVector = Icons.Filled.Download,
            contentDescription = null,
            tint = Color.White
        )
    }
