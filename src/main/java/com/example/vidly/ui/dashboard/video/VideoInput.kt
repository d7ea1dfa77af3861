/*
 * Holds a video request: required idea, type and style strings, plus image, music and voice
 * strings that may be null.
 */
package com.example.vidly.ui.dashboard.video

data class VideoInput(
    val idea: String,
    val image: String?,
    val music: String?,
    val voice: String?,
    val type: String,
    val style: String
)
