/*
 * Holds a video generation reply parsed by Gson; every field may be null.
 */
package com.example.vidly.core.api

data class VeoResponse(
    val id: String?,
    val status: String?,
    val output: List<String>? = null,
    val generatedVideos: List<com.example.vidly.core.api.GeneratedVideo>? = null
)
