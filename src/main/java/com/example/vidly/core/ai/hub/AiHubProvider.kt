/*
 * Describes one AI chat provider: labels, logo, colour, optional app package and web address.
 */
package com.example.vidly.core.ai.hub

import androidx.compose.ui.graphics.Color

data class AiHubProvider(
    val name: String,
    val displayName: String,
    val logoRes: Int,
    val brandColor: Color,
    val appPackage: String?,
    val webUrl: String
)
