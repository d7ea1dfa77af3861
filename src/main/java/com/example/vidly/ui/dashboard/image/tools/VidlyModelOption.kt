package com.example.vidly.ui.dashboard.image.tools

// Model option data
data class VidlyModelOption(
    val id: String,
    val title: String,
    val badge: String,
    val baseCredit: Int,
)
