package com.example.vidly.ui.dashboard.music

/**
 * Input for music/voice generation.
 */
data class MusicInput(
    val idea: String,
    val musicFile: String?,
    val voiceFile: String?,
    val style: String,
    val duration: String,
    val quality: String,
    val mood: String
)
