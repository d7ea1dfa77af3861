/*
 * Shows grey 12sp Persian hint text that lists sample effect names, used as the search field
 * placeholder through searchPlaceholder.
 */
package com.example.vidly.ui.dashboard.video.tools

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

@Suppress("ktlint", "detekt", "lint")
internal val ViralEffectsScreenLambda1: @Composable () -> Unit = {
    Text(
      text = "جستجوی افکت: بیسبال، سازه، مغازه، دریفت، زامبی...",
      color = Color.Gray,
      fontSize = 12.sp,
    )
}
