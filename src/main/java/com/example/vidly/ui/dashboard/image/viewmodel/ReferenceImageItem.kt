/*
 * Immutable value holding a tag, a label and a URI kept as a string.
 */
package com.example.vidly.ui.dashboard.image.viewmodel

data class ReferenceImageItem(
    val tag: String,
    val label: String,
    val uri: String
)
