package com.example.vidly.ui.dashboard.image.tools

import com.example.vidly.R

/**
 * Component order is title, prompt, category, unlike PopularPrompt's title, category, prompt.
 * description and imageRes are what the sample card shows under and behind the title.
 */
data class PromptSampleItem(
    val title: String,
    val prompt: String,
    val category: String,
    val description: String = category,
    val imageRes: Int = R.drawable.ic_image_3d
)
