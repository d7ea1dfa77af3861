package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun StyleTransferScreenLambda1() {
    // This icon is decorative and has no content description, so screen readers skip it.
    Icon(
        Icons.Default.Download,
        contentDescription = null,
        tint = Color.White
    )
}
