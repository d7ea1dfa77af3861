/*
 * Selecting a preset overwrites customAngle and customElevation with that preset's values, which
 * discards any earlier manual adjustments.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.runtime.MutableState

internal fun selectPreset(selectedPreset: MutableState<CameraAnglePreset>, preset: CameraAnglePreset, customAngle: MutableState<Float>, customElevation: MutableState<Float>) {
    selectedPreset.value = preset
    customAngle.value = preset.angle
    customElevation.value = preset.elevation
}
