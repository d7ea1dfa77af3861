/*
 * Holds three strings, and icon is kept as a String rather than a resource Int.
 */
package com.example.vidly.ui.dashboard.image.tools

data class ProductCategory(
    val id: String,
    val title: String,
    val icon: String
)
