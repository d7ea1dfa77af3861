/*
 * Draws a preset's title in PrimaryOrange when isSelected is true and in white otherwise, so the
 * caller decides which title is highlighted.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

@Composable
private fun presetTitleText(preset: CameraAnglePreset, isSelected: Boolean) {
    Text(text = preset.title, color = if (isSelected) PrimaryOrange else Color.White, fontSize = 11.sp)
}
