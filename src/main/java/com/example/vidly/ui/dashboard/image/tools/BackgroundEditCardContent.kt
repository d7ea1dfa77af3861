/*
 * Shows a preview of one generated image file and four icon actions that all work on that same
 * file: save to the gallery with a toast, share, open the history screen, and delete. Saving,
 * sharing and deleting are passed to VidlyMediaManager with the "IMAGE" tag. Deleting also writes
 * IDLE into the caller's shared generationState, which the caller can observe to move away from
 * this result view. As a ColumnScope extension, the function can only be called from inside a
 * Column.
 */
package com.example.vidly.ui.dashboard.image.tools

import android.content.Context
import android.graphics.BitmapFactory
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.example.vidly.core.generation.GenerationState
import com.example.vidly.core.media.VidlyMediaManager
import java.io.File

/**
 * The caller supplies the file, the media manager, a Context for toasts, the NavController for
 * routing, and the mutable generation state that the delete action writes.
 */
@Composable
private fun ColumnScope.BackgroundEditCardContent(
    generatedFile: File,
    mediaManager: VidlyMediaManager,
    context: Context,
    navController: NavController,
    generationState: MutableState<GenerationState>
) {
    Column(
        modifier = Modifier.padding(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "✨ سوژه با پس‌زمینه شفاف (PNG) آماده شد",
            color = Color.Green,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold
        )

        Spacer(modifier = Modifier.height(10.dp))

        // Preview of the generated transparent image
        Card(
            modifier = Modifier.fillMaxWidth().height(260.dp),
            shape = RoundedCornerShape(18.dp)
        ) {
            // The decode is keyed on generatedFile, so the file is read from disk once and reused
            // across recompositions, and only a different File value triggers a new decode.
            // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
            val bitmap = remember(generatedFile) { BitmapFactory.decodeFile(generatedFile.absolutePath) }
            // When decoding fails, the card stays empty instead of throwing.
            if (bitmap != null) {
                // ContentScale.Fit keeps the whole image visible inside the fixed 260dp card
                // without cropping.
                Image(
                    bitmap = bitmap.asImageBitmap(),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit
                )
            }
        }

        Spacer(modifier = Modifier.height(14.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {

            // Each onClick lambda is remembered with its captured values as keys, so the same
            // lambda instance is reused until one of those keys changes.
            IconButton(
                onClick = remember(mediaManager, generatedFile, context) {
                    {
                        mediaManager.saveToGallery(generatedFile, "IMAGE")
                        // The toast is shown as soon as saveToGallery returns, without checking
                        // its result.
                        Toast.makeText(context, "فایل PNG شفاف ذخیره شد 🖼️", Toast.LENGTH_SHORT).show()
                    }
                }
            ) {
                Icon(Icons.Default.Save, null, tint = Color.White)
            }

            IconButton(
                onClick = remember(mediaManager, generatedFile) {
                    {
                        mediaManager.shareFile(generatedFile, "IMAGE")
                    }
                }
            ) {
                Icon(Icons.Default.Share, null, tint = Color.White)
            }

            IconButton(
                onClick = remember(navController) {
                    {
                        // Navigates to the route string "history" on the supplied controller.
                        navController.navigate("history")
                    }
                }
            ) {
                Icon(Icons.Default.History, null, tint = Color.White)
            }

            IconButton(
                onClick = remember(mediaManager, generatedFile) {
                    {
                        // The file is removed first, and then the state is reset to IDLE in the
                        // same click.
                        mediaManager.deleteMedia(generatedFile)
                        generationState.value = GenerationState.IDLE
                    }
                }
            ) {
                Icon(Icons.Default.Delete, null, tint = Color(0xFFFF5252))
            }
        }
    }
}
