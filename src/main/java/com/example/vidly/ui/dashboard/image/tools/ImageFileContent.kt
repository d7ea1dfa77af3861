/*
 * Shows a generated image file, loaded asynchronously by Coil, filling all available space.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import java.io.File

@Composable
fun ColumnScope.ImageFileContent(
    generatedFile: File
) {

    // Crop keeps the aspect ratio and trims the overflow, so a 16:9 image in a square area loses
    // its sides.
    AsyncImage(
        model = generatedFile,
        contentDescription = null,
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Crop
    )
}
