package com.example.vidly.core.api

/**
 * One text part of a MusicContent entry.
 */
data class MusicPart(
    val text: String
)
