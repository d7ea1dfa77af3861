/*
 * Holds one model option with its id, title, credit cost and description.
 */
package com.example.vidly.ui.dashboard.music

data class MusicModelOption(
    val id: String,
    val titleFa: String,
    val costCredits: Int,
    val description: String
)
