/*
 * Pairs a title with prompt text as an immutable value that can be copied with changes.
 */
package com.example.vidly.ui.dashboard.video.tools

data class MotionPromptSample(
    val title: String,
    val prompt: String
)
