/*
 * Gson request body for text-to-audio; a caller that gives only text also sends the default voice,
 * language and format.
 */
package com.example.vidly.core.network.model

import com.google.gson.annotations.SerializedName

data class AudioRequest(
    @SerializedName("text") val text: String,
    @SerializedName("voice") val voice: String = "Ali",
    @SerializedName("language") val language: String = "fa",
    @SerializedName("format") val format: String = "mp3"
)
