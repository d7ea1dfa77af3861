/*
 * Holds the download and share icon lambdas for the image quality screen as singleton properties,
 * so the same instances are reused instead of rebuilt. They match the edit screen's versions:
 * white tint, default size and no content description.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Singleton holding the shared composable lambdas of ImageQualityScreen.
 */
internal object `ComposableSingletons$ImageQualityScreenKt` {
    internal val downloadIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Download,
            contentDescription = null,
            tint = Color.White
        )
    }
    internal val shareIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Share,
            contentDescription = null,
            tint = Color.White
        )
    }
}
