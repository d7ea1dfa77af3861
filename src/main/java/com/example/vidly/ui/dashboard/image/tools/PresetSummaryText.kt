/*
 * Builds a one-line summary from the selected preset's title and the current custom angle and
 * elevation, so it also shows slider edits made after a preset was picked.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun presetSummaryText(selectedPreset: MutableState<CameraAnglePreset>, customAngle: MutableState<Float>, customElevation: MutableState<Float>) {
    // toInt truncates toward zero, so 12.9 shows as 12° and -0.5 as 0°.
    Text(text = selectedPreset.value.title + " | زاویه: " + customAngle.value.toInt() + "° • ارتفاع: " + customElevation.value.toInt() + "°", modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp), color = CyanGlow, fontSize = 10.sp, fontWeight = FontWeight.Bold)
}
