/*
 * Shows the generated output file as an image filling all available space, loaded asynchronously
 * by Coil.
 */
package com.example.vidly.ui.dashboard.image.tools

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import java.io.File

// ─────────────────────────────────────────────────────────────
// مخاطب: Content تصویر خروجی AsyncImage
// ─────────────────────────────────────────────────────────────

internal class GeneratedImageContent(
    private val generatedFile: File
) {

    @Composable
    operator fun invoke(
        scope: ColumnScope
    ) {
        // Crop scales the image to cover the whole area and trims any overflow. The null
        // description gives accessibility services no label.
        AsyncImage(
            model = generatedFile,
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxSize()
        )
    }
}
