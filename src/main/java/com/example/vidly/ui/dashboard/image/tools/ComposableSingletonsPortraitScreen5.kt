/*
 * Draws a white close icon at a fixed 16 dp, below the usual 24 dp icon default, without a content
 * description.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun ComposableSingletonsPortraitScreen5() {
        // The size is set in this modifier and no parameter is exposed, so callers cannot resize
        // the icon.
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = Color.White
        )
    }
