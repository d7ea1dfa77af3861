/*
 * Draws a red delete icon without a content description, so its tint and whatever button or label
 * surrounds it are what signal its purpose.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun ComposableSingletonsPortraitScreen4() {
        Icon(
            imageVector = Icons.Filled.Delete,
            contentDescription = null,
            tint = Color.Red
        )
    }
