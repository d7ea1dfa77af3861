/*
 * Video generation result with an optional uri and url, both null by default.
 */
package com.example.vidly.core.api

data class GeneratedVideo(
    val uri: String? = null,
    val url: String? = null
)
