/*
 * Holds three strings in title, category, prompt order, and equality compares all three.
 */
package com.example.vidly.ui.dashboard.image.tools

data class PopularPrompt(
    val title: String,
    val category: String,
    val prompt: String
)
