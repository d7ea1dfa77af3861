package com.example.vidly.ui.dashboard.video.tools

/**
 * Unset fields default to cost 18, that model, and duration "8" as text.
 */
data class ViralEffectTemplate(
    val id: String,
    val title: String,
    val description: String,
    val category: String,
    val isPopular: Boolean = false,
    val cost: Int = 18,
    val model: String = "grok-imagine-video",
    val duration: String = "8"
)
