/*
 * Loads the generated image file asynchronously with Coil and shows it filling all available
 * space.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale

import coil.compose.AsyncImage

import java.io.File

class GeneratedImagePreview(private val generatedFile: File) {
    @Composable
    operator fun ColumnScope.invoke() {
        // Crop scales the image to cover both dimensions, so edges that don't fit the box's aspect
        // ratio are cut off.
        AsyncImage(
            model = generatedFile, contentDescription = null,
            modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop
        )
    }
}
