/*
 * Holds one image tool entry: display text, icon, destination route, and a flag defaulting to not
 * featured.
 */
package com.example.vidly.ui.dashboard.image

import androidx.compose.ui.graphics.vector.ImageVector

data class ImageFeatureTool(
    val id: String,
    val title: String,
    val subtitle: String,
    val icon: ImageVector,
    val route: String,
    val isFeatured: Boolean = false
)
