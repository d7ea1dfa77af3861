/*
 * One content entry in a GeminiMusicRequest, made of MusicPart items.
 */
package com.example.vidly.core.api

data class MusicContent(
    val parts: List<MusicPart>
)
