/*
 * Provides a white download icon composable; StyleTransferScreenIcons reuses it as saveIcon and
 * defines share and red delete icons inline, none with a content description.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun StyleTransferScreenLambda1() {
    Icon(
        Icons.Default.Download,
        contentDescription = null,
        tint = Color.White
    )
}

/** The result card's save, share and delete icons. */
internal object StyleTransferScreenIcons {
    /**
     * This delegates instead of repeating the Icon call, so the save icon follows any change to
     * StyleTransferScreenLambda1.
     */
    @Composable
    fun saveIcon() = StyleTransferScreenLambda1()

    @Composable
    fun shareIcon() = Icon(Icons.Default.Share, contentDescription = null, tint = Color.White)

    @Composable
    fun deleteIcon() = Icon(Icons.Default.Delete, contentDescription = null, tint = Color.Red)
}
