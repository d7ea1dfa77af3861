/*
 * Holds the body of a video-generation request, with each field written under the JSON key in its
 * annotation. Only the prompt has to be given.
 */
package com.example.vidly.core.api

import com.google.gson.annotations.SerializedName

/**
 * Unset options describe a text-to-video job: duration 8, 480p, 9:16. Passing null drops a
 * default, and Gson leaves null fields out of its output unless configured otherwise.
 */
data class VidlyVideoRequest(
    @SerializedName("prompt")           val prompt: String,
    @SerializedName("mode")             val mode: String? = "text_to_video",
    @SerializedName("model")            val model: String? = "grok-imagine-video",
    @SerializedName("duration")         val duration: Int? = 8,
    @SerializedName("resolution")       val resolution: String? = "480p",
    @SerializedName("aspectRatio")      val aspectRatio: String? = "9:16",
    @SerializedName("referenceImages")  val referenceImages: List<String>? = null,
    @SerializedName("videoType")        val videoType: String? = null,
    @SerializedName("quality")          val quality: String? = null
)
