/*
 * Draws a search icon tinted PrimaryOrange, exposed as searchIcon; the null content description
 * makes accessibility services skip it.
 */
package com.example.vidly.ui.dashboard.video.tools

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Suppress("ktlint", "detekt", "lint")
internal val ViralEffectsScreenLambda2: @Composable () -> Unit = {
    Icon(Icons.Default.Search, null, tint = PrimaryOrange)
}
