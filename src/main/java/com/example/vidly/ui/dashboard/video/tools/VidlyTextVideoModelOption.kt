/*
 * Holds id, title, badge and an Int baseCredit, and every field must be supplied because none has
 * a default.
 */
package com.example.vidly.ui.dashboard.video.tools

data class VidlyTextVideoModelOption(
    val id: String,
    val title: String,
    val badge: String,
    val baseCredit: Int
)
