/*
 * Immutable option record that pairs an id, title and badge with an Int baseCredit.
 */
package com.example.vidly.ui.dashboard.video.tools

data class VidlyOmniModelOption(
    val id: String,
    val title: String,
    val badge: String,
    val baseCredit: Int
)
