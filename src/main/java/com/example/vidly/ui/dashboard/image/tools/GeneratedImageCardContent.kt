/*
 * Displays a generated image file inside a card's column.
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
fun ColumnScope.GeneratedImageCardContent(generatedFile: File) {
    // Coil loads the file asynchronously; Crop fills the whole area and trims any overflow, and
    // the null description marks the image as decorative.
    AsyncImage(
        model = generatedFile,
        contentDescription = null,
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Crop
    )
}
