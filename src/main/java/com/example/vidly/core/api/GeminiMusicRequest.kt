/*
 * Request body for music generation: content entries, each made of parts.
 */
package com.example.vidly.core.api

data class GeminiMusicRequest(
    val contents: List<MusicContent>
)
