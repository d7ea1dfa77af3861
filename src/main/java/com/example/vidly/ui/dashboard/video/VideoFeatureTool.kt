/*
 * Describes one tool entry with its id, text, icon and route string; it is not featured unless
 * isFeatured is set.
 */
package com.example.vidly.ui.dashboard.video

import androidx.compose.ui.graphics.vector.ImageVector

data class VideoFeatureTool(
    val id: String,
    val title: String,
    val subtitle: String,
    val icon: ImageVector,
    val route: String,
    val isFeatured: Boolean = false
)
