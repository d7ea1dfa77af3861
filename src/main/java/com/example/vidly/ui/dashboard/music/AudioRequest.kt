package com.example.vidly.ui.dashboard.music

/**
 * The body of the audio tools' generate call: the narration text or idea, and the chosen voice.
 */
data class AudioRequest(
    val prompt: String,
    val voice: String
)
