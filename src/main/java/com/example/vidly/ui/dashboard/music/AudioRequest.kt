package com.example.vidly.ui.dashboard.music

/**
 * The body of the audio tools' generate call: the narration text or idea, the chosen voice, the
 * language code ("fa", "en", "ar") and the tool mode's id ("tts", "stt", "dubbing", "clone").
 */
data class AudioRequest(
    val prompt: String,
    val voice: String,
    val language: String,
    val mode: String
)
