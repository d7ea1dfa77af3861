/*
 * Describes a selectable tool: display text, an optional badge, its mode, a route string and a
 * Compose Color gradient.
 */
package com.example.vidly.core.generation.image

import androidx.compose.ui.graphics.Color

data class ImageTool(
    val id: String,
    val title: String,
    val subtitle: String,
    val badge: String? = null,
    val mode: ImageMode,
    val gradient: List<Color>,
    val route: String,
    val isSingleInstance: Boolean = false
)
