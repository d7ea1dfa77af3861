package com.example.vidly.ui.components

import androidx.compose.runtime.Composable

/**
 * Opens the system picker for an audio file while show turns true; the picked file's uri, or
 * null when cancelled, goes to onSelect.
 */
@Composable
fun AudioPicker(show: Boolean, onSelect: (String?) -> Unit) {
    MediaPicker("audio", show, onSelect)
}
