package com.example.vidly.ui.dashboard.image.tools

/**
 * A camera angle to shift a photo to: horizontal (pan) and vertical (elevation) degrees, which the
 * sliders take over as angle and elevation when the preset is picked.
 */
data class CameraAnglePreset(
    val id: String,
    val label: String,
    val horizontalDeg: Int,
    val verticalDeg: Int,
    val icon: String = "🎥"
) {
    val title: String get() = label
    val angle: Float get() = horizontalDeg.toFloat()
    val elevation: Float get() = verticalDeg.toFloat()
}
