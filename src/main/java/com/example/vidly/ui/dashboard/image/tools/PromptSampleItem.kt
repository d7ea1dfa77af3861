package com.example.vidly.ui.dashboard.image.tools

/**
 * Component order is title, prompt, category, unlike PopularPrompt's title, category, prompt.
 */
data class PromptSampleItem(
    val title: String,
    val prompt: String,
    val category: String
)
