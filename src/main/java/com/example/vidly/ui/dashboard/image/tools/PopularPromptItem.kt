/*
 * Has the same fields as PopularPrompt but is a separate type, so instances of the two never
 * compare equal.
 */
package com.example.vidly.ui.dashboard.image.tools

data class PopularPromptItem(
    val title: String,
    val category: String,
    val prompt: String
)
