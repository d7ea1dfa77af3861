/*
 * Immutable clip record whose durationSec is an Int that defaults to 5 when omitted.
 */
package com.example.vidly.ui.dashboard.video.tools

data class TimelineClipItem(
    val id: String,
    val uri: String,
    val type: String,
    val title: String,
    val durationSec: Int = 5
)
