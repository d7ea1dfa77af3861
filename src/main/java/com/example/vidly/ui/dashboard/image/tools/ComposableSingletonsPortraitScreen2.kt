package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Stateless, so it draws the same icon wherever it is placed as a slot.
 */
@Composable
internal fun ComposableSingletonsPortraitScreen2() {
        Icon(
            imageVector = Icons.Filled.Share,
            contentDescription = null,
            tint = Color.White
        )
    }
