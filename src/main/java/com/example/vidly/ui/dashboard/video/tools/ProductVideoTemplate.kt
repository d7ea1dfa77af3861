/*
 * Immutable template record whose baseCost falls back to 104 when no value is passed.
 */
package com.example.vidly.ui.dashboard.video.tools

data class ProductVideoTemplate(
    val id: String,
    val title: String,
    val description: String,
    val baseCost: Int = 104
)
