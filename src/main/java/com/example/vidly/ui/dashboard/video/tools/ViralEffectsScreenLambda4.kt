/*
 * Shows a bold 9sp Persian label meaning best seller, tinted PrimaryOrange, exposed as
 * bestSellerLabel.
 */
package com.example.vidly.ui.dashboard.video.tools

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The padding makes the label box the text width plus 12dp and the text height plus 4dp.
 */
@Suppress("ktlint", "detekt", "lint")
internal val ViralEffectsScreenLambda4: @Composable () -> Unit = {
    Text(
      "پرفروش",
      modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
      color = PrimaryOrange,
      fontSize = 9.sp,
      fontWeight = FontWeight.Bold,
    )
}
