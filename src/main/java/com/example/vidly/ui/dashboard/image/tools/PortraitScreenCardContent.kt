/*
 * Builds the body of the result card shown after a portrait generation finishes: a heading, a
 * fixed-size preview of the generated file, and a row of four icon buttons that act on that same
 * file. The main function returns a lambda for a caller to place inside its own card, and the
 * preview content comes from the second function here. The delete button is the only one that
 * writes to the generation state the caller hands in.
 */
package com.example.vidly.ui.dashboard.image.tools

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.example.vidly.core.generation.GenerationState
import com.example.vidly.core.media.VidlyMediaManager
import java.io.File

// Card content shown once the portrait layers have been generated: preview plus save, share, history and delete actions.
@Composable
internal fun PortraitScreenCardContent(
    generatedFile: File,
    mediaManager: VidlyMediaManager,
    context: Context,
    navController: NavController,
    generationState: MutableState<GenerationState>
): @Composable ColumnScope.() -> Unit {
    // Nothing runs until the caller invokes the returned lambda in a ColumnScope, and the captured
    // file, manager, context, controller and state are only used later, when a button is clicked.
    return {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "✨ لایه‌های تصویر با موفقیت جدا شدند",
                color = Color.Green,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold
            )

            Spacer(Modifier.height(10.dp))

            // The preview is held at full width and 260 dp tall, so the image inside must fit that
            // box. Its content is built once per composition from the file passed in.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(260.dp),
                shape = RoundedCornerShape(18.dp),
                content = PortraitScreenImageContent(generatedFile)
            )

            Spacer(Modifier.height(14.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // Saving and the toast run in the same click. The toast follows the save call at
                // once and does not depend on any value returned by it.
                IconButton(
                    onClick = {
                        mediaManager.saveToGallery(generatedFile, "IMAGE")
                        Toast.makeText(context, "لایه‌ها ذخیره شدند 🖼️", Toast.LENGTH_SHORT).show()
                    },
                    content = { ComposableSingletonsPortraitScreen1() }
                )
                IconButton(
                    onClick = {
                        mediaManager.shareFile(generatedFile, "IMAGE")
                    },
                    content = { ComposableSingletonsPortraitScreen2() }
                )
                // Only navigates to the "history" route. The file and the generation state are
                // left unchanged.
                IconButton(
                    onClick = {
                        navController.navigate("history")
                    },
                    content = { ComposableSingletonsPortraitScreen3() }
                )
                // Deletes the media first, then sets the shared state back to IDLE. This is the
                // one action here that ends the current result.
                IconButton(
                    onClick = {
                        mediaManager.deleteMedia(generatedFile)
                        generationState.value = GenerationState.IDLE
                    },
                    content = { ComposableSingletonsPortraitScreen4() }
                )
            }
        }
    }
}

/** The preview card's content: the generated layers image, whole. */
internal fun PortraitScreenImageContent(generatedFile: File): @Composable ColumnScope.() -> Unit = {
    GeneratedImagePreview(generatedFile)
}
