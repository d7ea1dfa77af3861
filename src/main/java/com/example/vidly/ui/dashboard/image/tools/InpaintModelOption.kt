/*
 * Holds an id, display strings and an Int cost, with value equality and copy from the data class.
 */
package com.example.vidly.ui.dashboard.image.tools

data class InpaintModelOption(
    val id: String,
    val title: String,
    val badge: String,
    val description: String,
    val cost: Int
)
