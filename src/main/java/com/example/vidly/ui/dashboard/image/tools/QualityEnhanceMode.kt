/*
 * Has the same shape as InpaintModelOption but is a distinct type with its own equality.
 */
package com.example.vidly.ui.dashboard.image.tools

data class QualityEnhanceMode(
    val id: String,
    val title: String,
    val badge: String,
    val description: String,
    val cost: Int
)
