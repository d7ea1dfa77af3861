/*
 * Opens the system content picker when open turns true. The chosen item is reported back as a URI
 * string, or null if the picker is cancelled.
 */
package com.example.vidly.ui.components

import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext

@Composable
fun MediaPicker(type: String, open: Boolean, onResult: (String?) -> Unit) {
    val ctx: Context = LocalContext.current
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        onResult(uri?.toString())
    }
    // The effect is keyed on open, so it runs only when the value changes. The caller must set
    // open back to false before the picker can open again.
    LaunchedEffect(open) {
        if (open) {
            when (type) {
                "image" -> launcher.launch("image/*")
                "video" -> launcher.launch("video/*")
                "audio" -> launcher.launch("audio/*")
                else -> launcher.launch("*/*")
            }
        }
    }
}
