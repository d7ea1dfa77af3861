package com.example.vidly.ui.dashboard.music

/**
 * Result of a music/audio generation request.
 */
data class MusicGenerationResult(
    val success: Boolean,
    val filePath: String?,
    val message: String
)
