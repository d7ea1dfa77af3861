/*
 * Shows a generated image file that fills its parent and is cropped to cover the space, with Coil
 * loading the File asynchronously. As a ColumnScope extension, it must be called inside a Column.
 */
package com.example.vidly.ui.dashboard.image

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import java.io.File

@Suppress("FunctionName")
@Composable
fun ColumnScope.PreviewImageContent(
    generatedFile: File
) {
    AsyncImage(
        model = generatedFile,
        contentDescription = null,
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Crop
    )
}
