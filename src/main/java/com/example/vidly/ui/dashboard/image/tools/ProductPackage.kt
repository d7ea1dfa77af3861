/*
 * Holds five strings, and category is plain text rather than a ProductCategory reference.
 */
package com.example.vidly.ui.dashboard.image.tools

data class ProductPackage(
    val id: String,
    val title: String,
    val description: String,
    val category: String,
    val badge: String
)
