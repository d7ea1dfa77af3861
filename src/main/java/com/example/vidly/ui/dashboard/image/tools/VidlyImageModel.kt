/*
 * costRange is free text while baseCredit is an Int, and nothing here ties the two together.
 */
package com.example.vidly.ui.dashboard.image.tools

data class VidlyImageModel(
    val id: String,
    val title: String,
    val badge: String,
    val description: String,
    val costRange: String,
    val baseCredit: Int
)
