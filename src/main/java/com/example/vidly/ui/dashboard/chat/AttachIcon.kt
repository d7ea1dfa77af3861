/*
 * Renders the attachment icon for the chat input, and its tint shows whether an image has been
 * picked.
 */
package com.example.vidly.ui.dashboard.chat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

/**
 * Because it implements a composable function type, an instance can be passed wherever a
 * composable lambda slot is expected, and it reads the shared state only when invoked.
 */
class AttachIcon(
    private val selectedImageUri: MutableState<String?>
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Icon(
            Icons.Default.AttachFile,
            contentDescription = "پیوست تصویر",
            tint = if (selectedImageUri.value != null)
                MaterialTheme.colorScheme.primary
            else
                Color.Gray
        )
    }
}
