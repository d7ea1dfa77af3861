/*
 * Carries an audio generation request whose JSON keys are fixed by SerializedName, so renaming a
 * property keeps its wire name.
 */
package com.example.vidly.core.api

import com.google.gson.annotations.SerializedName

/**
 * Only prompt is required; the other fields fall back to the listed defaults, and text stays null.
 */
data class VidlyAudioRequest(
    @SerializedName("prompt")
    val prompt: String,
    @SerializedName("text")
    val text: String? = null,
    @SerializedName("voice")
    val voice: String? = "Ali",
    @SerializedName("language")
    val language: String? = "fa",
    @SerializedName("duration")
    val duration: String? = "30",
    @SerializedName("model")
    val model: String? = "vidly-audio-1",
    @SerializedName("mode")
    val mode: String? = "tts",
    @SerializedName("format")
    val format: String? = "mp3"
)
