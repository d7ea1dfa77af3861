package com.example.vidly.ui.dashboard.video.tools

/**
 * Unset fields default to cost 18, that model, and duration "8" as text. costOverride (when
 * positive), modelUsed and resUsed set what the effect is priced at.
 */
data class ViralEffectTemplate(
    val id: String,
    val title: String,
    val description: String,
    val category: String,
    val isPopular: Boolean = false,
    val cost: Int = 18,
    val model: String = "grok-imagine-video",
    val duration: String = "8",
    val isFeatured: Boolean = false,
    val costOverride: Int = 0,
    val modelUsed: String? = null,
    val resUsed: String? = null
)
