/*
 * One stroke: its Offset points, a width, and an eraser flag that defaults to false.
 */
package com.example.vidly.ui.dashboard.image.viewmodel

import androidx.compose.ui.geometry.Offset

data class PathWrapper(
    val points: List<Offset>,
    val strokeWidth: Float,
    val isEraser: Boolean = false
)
