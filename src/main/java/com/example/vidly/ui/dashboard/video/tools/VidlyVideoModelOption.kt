/*
 * One-line record of id, title, badge and Int baseCredit, whose generated equality compares all
 * four fields.
 */
package com.example.vidly.ui.dashboard.video.tools

data class VidlyVideoModelOption(val id: String, val title: String, val badge: String, val baseCredit: Int)
