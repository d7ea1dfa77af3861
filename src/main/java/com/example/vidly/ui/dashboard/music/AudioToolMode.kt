package com.example.vidly.ui.dashboard.music

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Individual audio tool.
 */
data class AudioToolMode(
    val id: String,
    val title: String,
    val icon: ImageVector,
    val description: String,
    val baseCredit: Int = 4
)
